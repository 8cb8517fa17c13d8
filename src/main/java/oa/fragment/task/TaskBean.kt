/*
 * Holds one task's fields as mutable properties with non-null defaults, so an instance can be
 * created empty and then filled field by field.
 */
package oa.fragment.task

import base.bean.user.Param

import java.util.ArrayList

class TaskBean {
    var isFinish: Boolean = false
    var id: Int = 0
    var taskRankId: Int = 0
    var addPersonId: Int = 0
    var addTime: Long = 0
    var startTime: Long = 0
    var endTime: Long = 0
    var finishTime: Long = 0
    var taskName: String = ""
    var taskTypeName = ""
    var taskRankName = ""
    var addPersonName = ""
    var taskSn = ""
    var processId = ""
    var taskTypeId = 0
    /**
     * Starts as an empty list rather than null, so readers can iterate it without a null check.
     */
    var taskUpMan = ArrayList<Param>()
    var isAppointed = false //是否经办,true,管理节点
    var isAdvice = false //是否下一节点已给出下一个节点意见
    var progress = 0
    var phaseName = ""
    var parentName = ""
    var taskDesc = ""
}
