package piano.fragment.askForLeave

/**
 * 请假使用的实体
 */
class LeaveBean {
    var id: Int = 0
    var memberId: String = ""
    var membername: String = ""
    var membercode: String = ""
    var addTime: Long = 0
    var leaveStatus: Int = 0              // 0 待审核 1 通过 2 拒绝
    var leaveTime: Long = 0              // 请假时间点
    /**
     * Shown with Double.toString on the detail screen, so a whole day reads as "1.0", not "1".
     */
    var day : Double = 0.0                 // 请假天数
    var leaveMemo: String = ""            // 请假说明
    var isApprove: Boolean = false        // 是否经过审核
    var approvedMemo: String = ""         // 审核说明
    var isFinish: Boolean = false         // 为 false 时详情页不显示审核说明
    var phone: String = ""                // 电话
}
