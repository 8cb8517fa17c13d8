/*
 * Holds one lab class-opening record as mutable properties whose defaults are 0, 0L or an empty
 * string, so a new instance has no null fields. The top-level functions below read and assign a
 * subset of these properties directly, with no checks. Only id and roomId get a getter without a
 * matching setter.
 */
package lab.fragment.startClass

class LabStartClassBean {
    var id = 0
    var actually = 0
    /**
     * addTime, inputTime and openTime are typed Long, while the other numeric fields are Int.
     */
    var addTime: Long = 0
    var coursesId = 0
    var coursesName: String = ""
    var days = ""
    var devStatus: String = ""
    var inputTime: Long = 0
    var openTime: Long = 0
    var labContent: String = ""
    var weekday = 0
    /**
     * roomId is a String even though id and coursesId are Int.
     */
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

// 开课界面按 Java 方式读写这些字段
fun LabStartClassBean.getId() = id
fun LabStartClassBean.getRoomId() = roomId
fun LabStartClassBean.getLabContent() = labContent
fun LabStartClassBean.setLabContent(value: String) { labContent = value }
fun LabStartClassBean.getActually() = actually
fun LabStartClassBean.setActually(value: Int) { actually = value }
fun LabStartClassBean.getTodd() = todd
fun LabStartClassBean.setTodd(value: Int) { todd = value }
fun LabStartClassBean.getUseGoods() = useGoods
fun LabStartClassBean.setUseGoods(value: String) { useGoods = value }
fun LabStartClassBean.getDevStatus() = devStatus
fun LabStartClassBean.setDevStatus(value: String) { devStatus = value }
fun LabStartClassBean.getRemark1() = remark1
fun LabStartClassBean.setRemark1(value: String) { remark1 = value }
fun LabStartClassBean.getGroupNum() = groupNum
fun LabStartClassBean.setGroupNum(value: Int) { groupNum = value }
