/*
 * Mutable notice record; unlike the other beans, its add time is a String, not a Long.
 */
package oa.bean

class Notice {
    var addTime = ""
    var noticeContent = ""
    var addPersonName = ""
    var addPersonId = 0
    var isDlg = false
    var msgId = ""
    var receiveName = ""
    var msgContent = ""
    var sendName = ""
    var isRead = false
}
