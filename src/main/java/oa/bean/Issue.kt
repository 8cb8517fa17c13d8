/*
 * Mutable data holder for one issue, with defaults on all fields but one, so an instance can be
 * filled field by field.
 */
package oa.bean

class Issue {
    var id = 0
    var issueName = ""
    var issueTypeId = 0
    var issueTypeName = ""
    var addTime = 0L
    var addPersonId = 0
    var addPersonName = ""
    var deadLine = 0L
    var issueContent = ""
    var issueSounce = ""
    var relateLink = ""
    var processId = ""
    var finishTime = 0L
    var isHot = false
    var isTop = false
    /**
     * This has no default, so reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var issueAttaches: Array<String>
    var issueSn = ""
    var isCheck = 0
    var countComment = 0
}
