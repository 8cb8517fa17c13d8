/*
 * Holds one task log entry: id, text, progress, name and a long date, all zero or empty until set.
 */
package oa.fragment.task

class TaskLogBean {
    var id: Int = 0
    var content: String = ""
    var progress: Int = 0
    var name: String = ""
    var date: Long = 0
}
