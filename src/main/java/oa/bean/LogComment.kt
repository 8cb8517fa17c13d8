/*
 * Holds one comment: its id, author name and id, creation time and text.
 */
package oa.bean

class LogComment {
    var commentsId = 0
    var userName = ""
    var createDate = 0L
    var content = ""
    var userId = 0
}
