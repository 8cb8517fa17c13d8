/*
 * Holds a user's name, department, position and join time as mutable fields.
 */
package oa.user

class UserMainBean {
    var userName: String = ""
    var deptName: String = ""
    var positionName: String = ""
    var jobinTime: Long = 0
}
