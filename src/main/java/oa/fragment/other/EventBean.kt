/*
 * Mutable holder for one event record, with public fields defaulting to zero, empty strings or
 * false; no method reads or checks them.
 */
package oa.fragment.other

class EventBean {
    var id: Int = 0
    var eventSn: String = ""
    var eventName: String = ""
    var userId: String = ""
    var userName: String = ""
    var eventTypeId: Int = 0
    var eventTypeName: String = ""
    var startTime: Long = 0
    var endTime: Long = 0
    var timeValue: Double = 0.toDouble()
    var minTimeValue: Double = 0.toDouble()
    var maxTimeValue: Double = 0.toDouble()
    var isReturnCost: Boolean = false
    var isDeductCost: Boolean = false
    var isAddCost: Boolean = false
    var addPersonId: Int = 0
    var addPersonName: String = ""
    var processId = ""
    /**
     * Starts at -1 rather than 0, so an unset value differs from a check state of 0.
     */
    var isCheck: Int = -1
    var memo1 = ""
    var memo2 = ""
    var checkTime: Long = 0
}
