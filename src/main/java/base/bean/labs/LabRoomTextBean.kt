/*
 * Serializable holder for a teacher's name, phone and self-introduction, a count string, a teacher
 * code and a list of User entries.
 */
package base.bean.labs

import base.bean.user.User

import java.io.Serializable

class LabRoomTextBean : Serializable {
    private val serialVersionUID: Long = 8L
    var count: String = ""//剩余除湿仪数量
    var phone: String = ""//老师电话号
    var name: String = ""//老师的名字
    var teacher: String = ""
    var desc: String = ""//老师自我介绍
    var teachers: ArrayList<User> = ArrayList()//老师列表
    var teacherCode = 0
}
