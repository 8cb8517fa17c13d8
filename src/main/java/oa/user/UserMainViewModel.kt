/*
 * Holds one UserMainBean reference, fixed when the view model is built.
 */
package oa.user

class UserMainViewModel(val userMainBean: UserMainBean)
