/*
 * Holds a project's fields, some of which the phase list reads. canSelect decides whether tapping
 * a phase selects it and closes the list.
 */
package oa.fragment.project

class ProjectBean {

    var id: Int = 0
    var projSn: String = ""
    var parentId: Int = 0
    var projName: String = ""
    var projTypeId: Int = 0
    var projTypeName: String = ""
    var parentName: String = ""
    var projManageId: Int = 0
    var projManageName: String = ""
    var projTagName: String = ""
    var addPersonId: Int = 0
    var addPersonName: String = ""
    var projAreaId: Int = 0
    var startTime: Long = 0
    var endTime: Long = 0

    var canSelect = false
}
