/*
 * Holds one attendance record, with its check state as an Int flag.
 */
package oa.bean

class Attend {
    var attendDate:Long = 0

    var attendStatusName = ""
    //是否已打卡，1是
    var isCheck = 0

    var realName = ""

    var recordSn = ""

    var spotTitle = ""

    var clockTime:Long = 0
}
