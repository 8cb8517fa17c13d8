/*
 * Holds one user's profile fields as strings, each defaulting to empty.
 */
package oa.fragment.user

class OaUserBean {
    var userId = ""
    var userName = ""
    var sex = ""
    var realName = ""
    var professionName = ""
    var deptName = ""
    var phone = ""
}
