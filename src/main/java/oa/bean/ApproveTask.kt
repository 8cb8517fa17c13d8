/*
 * Holds one step of an approval process: its task, assignee, timing and pass state. Its duration
 * is a String, not a number.
 */
package oa.bean

class ApproveTask {
    var id = 0

    var taskKey = ""

    var name = ""

    var assignee = ""

    var isApplyTask = false

    var processKey = ""

    var proInstId = ""

    var isPass = false

    var startTime:Long = 0

    var endTime:Long = 0

    var deleteReason = ""

    var duration = ""

    var tenantId = 0

    var x = 0

    var y = 0
}
