package oa.fragment.project

/**
 * Holds one phase record, built from the rows of /project/listPhase. endTime is shown as a date,
 * and finishTime 0 marks an unfinished phase.
 */
class ProjectPhaseBean {

    var id: Int = 0

    var projId: Int = 0
    var projName: String = ""
    var phaseManageId: Int = 0
    var phaseManageName: String = ""
    var phaseName: String = ""
    var startTime: Long = 0
    var endTime: Long = 0
    var finishTime: Long = 0
    var addTime: Long = 0
    var addPersonId: Int = 0
    var addPersonName: String = ""
}
