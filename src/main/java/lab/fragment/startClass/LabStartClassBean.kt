package lab.fragment.startClass

class LabStartClassBean {
    var id = 0
    var actually = 0
    var addTime: Long = 0
    var coursesId = 0
    var coursesName: String = ""
    var days = ""
    var devStatus: String = ""
    var inputTime: Long = 0
    var openTime: Long = 0
    var labContent: String = ""
    var weekday = 0
    var roomId: String = ""
    var roomName = ""
    var useCourseId = ""
    var useCourseName = ""
    var useCourseType = 0
    var teacherId = ""
    var techaerName = ""
    var todd = 0
    var schId = ""
    var useGoods: String = ""
    var remark1: String = ""
    var groupNum = 0
}
