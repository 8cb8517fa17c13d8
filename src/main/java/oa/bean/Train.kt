/*
 * Mutable training record with all fields defaulted; attendance is held both as a flag and as a
 * separate Long time.
 */
package oa.bean

class Train {
    var id = 0
    var trainSn = ""
    var trainTitle = ""
    var trainContent = ""
    var trainMemo = ""
    var trainMaster = ""
    var trainTime = 0L
    var isAttend = false
    var trainDeptName = ""
    var attendTime = 0L
    var addTime = 0L
    var addPersonName = ""
    var addPersonId = 0
}
