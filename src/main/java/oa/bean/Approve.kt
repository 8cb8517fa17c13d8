/*
 * Holds one approval record: its task and process identifiers, its times and status flags, and any
 * meeting-room booking data. Free-form values stay as Ason structures.
 */
package oa.bean

import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray

class Approve {

    var id = ""
    var procDefId = ""
    var taskDefKey = ""
    var procInstId = ""
    var procInstName = ""
    var executionId = ""
    var assignee = ""
    var deleteReason = ""
    var category = ""
    /**
     * These times are held as Long values, not Date objects.
     */
    var claimTime: Long = 0  //Date
    var name = ""
    var duration = 0
    var endTime: Long = 0   //Date
    var businessType = "" //业务类型

    /**
     * Parameters stay as raw Ason objects, not typed fields.
     */
    var paramList = AsonArray<Ason>()

    var startTime: Long = 0

    var reservetimelong = 0

    var reservetimespot: Long = 0  //预订-开始时间

    var reserveId = ""   //预订-预订id

    //  会议室id
    var pnRoomId = ""  //会议室

    var membername = ""   //预订-创建人

    var pnRoomname = ""  //预订-主题
    var isFinish = false //是否完成审批

    var cancel = false //是否回退

    /**
     * Business details are an untyped Ason object.
     */
    var detail = Ason()   //业务详情
}
