/*
 * Robolectric tests that drive the approval, application, message, task, project and focus-issue
 * screens through helpers inherited from OaWorkSteps, against a fake server reached as server.
 * Each test queues a canned reply for a path with server.reply or replyError before the UI action
 * that asks for it, then reads back the recorded request parameters and the rendered rows, texts,
 * toasts and dialogs. Request bodies are compared as exact JSON strings, so key order and value
 * types are part of the contract: user ids go out as quoted strings such as "7", while picked ids
 * such as 9 or 30 go out as numbers. Several flows chain pickers, so each later request carries
 * ids chosen in an earlier step.
 */
package oa

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.SeekBar
import oa.fragment.task.OaTaskDetailFragment
import org.json.JSONObject
import main.main.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** OA jobs O15-O28: approvals, messages, tasks, projects and focus issues. */
class OaWorkFlowJobsTest : OaWorkSteps() {
    /**
     * Checks the inbox query for the current user: isApprove true, isFinish false, department and
     * role included, sorted by task start time descending. The business-type picker shows one
     * entry ahead of the served list, so pick(1) yields the first served type.
     */
    @Test
    fun o15ApprovalInboxPendingAndByType() {
        inbox()
        val q = sent("/act/listHiTaskInst", "queryParam")
        assertEquals("zhangsan 7 true false 研发部 1", "${q["assignee"]} ${q["userId"]} ${q["isApprove"]} ${q["isFinish"]} ${q["deptName"]} ${q["principalRole"]}")
        assertEquals("""[{"sortField":"t.START_TIME_","sortOrder":"desc"}]""", server.last("/act/listHiTaskInst").params["sort"])
        assertEquals("报销 张三的报销-部门审批 开始时间：2024-05-02 00:00:00", rowOf(0, R.id.approve_type, R.id.approve_content, R.id.approve_date))
        server.reply("/act/listBusinessType", """["报销","请假"]""")
        sends("/act/listBusinessType") { tap(R.id.select_type) }
        // The served list is ["报销","请假"], and index 1 maps to its first element. Picking it
        // re-queries the inbox with businessType set.
        assertEquals("报销", JSONObject(sends("/act/listHiTaskInst") { pick(1) }.params["queryParam"]!!)["businessType"])
    }

    /**
     * Covers opening an approval, the prior-step history, the cost-detail dialog, a refusal
     * blocked for lack of a reason, and a pass that posts approvalVo.
     */
    @Test
    fun o16ApproveAfterHistoryAndCostDetail() {
        inbox()
        server.reply("/act/getAllPreviousTask", """[{"name":"提交申请","assignee":"李四","endTime":${date("2024-05-02")},"isApplyTask":true}]""")
        clickRow(0)
        // History is loaded by processId alone, taken from the clicked row.
        assertEquals("""{"processId":"P1"}""", request("/act/getAllPreviousTask").params["procInstRecordVo"])
        assertEquals("审批事项：部门审批\n金额:12.5", shown(R.id.approve_title))
        assertEquals("提交申请 李四 2024-05-02 00:00:00 提交了申请", rowOf(0, R.id.approve_content, R.id.approve_name, R.id.approve_date))
        server.reply("/fin/fee", """[{"sn":"FYBX01","amount":"12.5","time":${date("2024-05-01")},"costTypeName":"差旅","memo":"出差"}]""")
        tap(R.id.approve_btn_detail)
        assertEquals("""{"sn":"FYBX01","tenantId":"t1"}""", request("/fin/fee").params["fee"])
        // The dialog lays out label and value pairs. The first 8 texts cover amount, time, cost
        // type and memo, with the amount kept as the string "12.5".
        assertEquals(listOf("金额：", "12.5", "时间：", "2024-05-01 00:00:00", "费用类型：", "差旅", "备注：", "出差"), dialogTexts().take(8))
        dialog().findViewById<View>(R.id.detail_btn).performClick()
        // Refusing with an empty reason only raises a toast. The next request checked is
        // /act/complete, which comes from the pass.
        tap(R.id.approve_btn_refuse)
        assertEquals("请填写拒绝理由", toast())
        server.reply("/act/complete", "")
        tap(R.id.approve_btn_pass)
        // A pass sends isApproval true with an empty reason. It carries processId and executionId
        // from the row, and the amount as a string.
        assertEquals("""{"processId":"P1","userId":7,"assignee":"zhangsan","isApproval":true,"reason":"","executionId":"E1","tenantId":"t1","amount":"12.5"}""",
            request("/act/complete").params["approvalVo"])
        assertEquals("提交成功", dialogTexts()[0])
        // Confirming the success dialog triggers a fresh inbox load.
        sends("/act/listHiTaskInst") { tapText("确定") }
    }

    @Test
    fun o17MyApplicationsWithWaitingStep() {
        home()
        server.reply("/act/listHiTaskInst", """{"total":1,"rows":[{"procInstId":"P2","procInstName":"差旅报销","startTime":${date("2024-05-02")},"businessType":"",
            "detail":{"api":"fin/fee","sn":"LFBX02"}}]}""")
        tap(R.id.oa_main_request)
        assertEquals(false, sent("/act/listHiTaskInst", "queryParam")["isApprove"])
        assertEquals("差旅报销 开始时间：2024-05-02 00:00:00", "${row(0, R.id.approve_content)} ${row(0, R.id.approve_date)}")
        server.reply("/act/getTaskInfo", """[{"name":"部门审批","assignee":"王五","endTime":0}]""")
        clickRow(0)
        assertEquals("""{"procInstId":"P2"}""", request("/act/getTaskInfo").params["taskVo"])
        assertEquals("申请事项：差旅报销", shown(R.id.approve_title))
        // An endTime of 0 renders as a step still waiting for approval instead of a timestamp.
        assertEquals("部门审批 王五 等待审批", rowOf(0, R.id.approve_content, R.id.approve_name, R.id.approve_date))
        server.reply("/fin/fee", """[{"sn":"LFBX02","address":"上海","amount":12.5,"tool":"高铁","reason":"开会","memo":""}]""")
        sends("/fin/fee") { tap(R.id.approve_btn_detail) }
        // Here the numeric amount 12.5 is shown as 12.50, while the string amount in o16 appeared
        // unchanged. This record's travel fields (place, transport, reason) appear before the
        // memo.
        assertEquals(listOf("地点：", "上海", "金额：", "12.50", "交通工具：", "高铁", "事由：", "开会", "备注："), dialogTexts().take(9))
    }

    @Test
    fun o18MessagesAndNotices() {
        home()
        server.reply("/zxs/fmsgList", """{"rows":[{"msgContent":"请交周报","addTime":"2024-05-02 10:00","sendName":"李四","isRead":false}]}""")
        tap(R.id.oa_main_notice)
        val msg = request("/zxs/fmsgList")
        // receiveId is sent as the string "7". Paging starts at page 1 with 20 rows.
        assertEquals("""{"tenantId":"t1","receiveId":"7"} {"pageIndex":1,"pageSize":20}""", "${msg.params["queryParam"]} ${msg.params["paging"]}")
        assertEquals("请交周报 2024-05-02 10:00 李四", rowOf(0, R.id.msg_content, R.id.msg_date, R.id.msg_name))
        // The unread marker is visible because the row has isRead false.
        assertEquals(View.VISIBLE, item(0).findViewById<View>(R.id.msg_read).visibility)
        server.reply("/com/notices_1", """{"rows":[{"noticeContent":"五一放假","addTime":"2024-04-28","addPersonName":"办公室"}]}""")
        // Taps the second tab: child 1 of the tab strip, which is the first child of tabLayout.
        // Its request carries medias 1.
        val notices = sends("/com/notices_1") { (screen().findViewById<ViewGroup>(R.id.tabLayout).getChildAt(0) as ViewGroup).getChildAt(1).performClick() }
        assertEquals("""{"tenantId":"t1","medias":1}""", notices.params["queryParam"])
        assertEquals("五一放假 2024-04-28 办公室", rowOf(0, R.id.notice_content, R.id.notice_date, R.id.notice_name))
    }

    @Test
    fun o19TaskListLevelFilterAndDetail() {
        tasks()
        // The task list query asks for tasks distributed to and appointed to person "7".
        assertEquals("""{"personId":"7","tenantId":"t1","isDistribute":true,"isAppointed":true}""", server.last("/project/getPersonTask").params["taskQueVo"])
        assertEquals("紧急 写接口 40% 张三 截止日期：2024-05-10 00:00:00", rowOf(0, R.id.level, R.id.content, R.id.progress, R.id.name, R.id.date))
        server.reply("/project/listParam", """{"rows":[{"id":2,"infoName":"紧急"}]}""")
        sends("/project/listParam") { tap(R.id.select_level) }
        // As with other pickers, index 1 is the first served level, so the query carries
        // taskRankId 2 and its name.
        val q = JSONObject(sends("/project/getPersonTask") { pick(1) }.params["taskQueVo"]!!)
        assertEquals("2 紧急", "${q["taskRankId"]} ${q["taskRankName"]}")
        clickRow(0)
        assertEquals("写接口 用户模块 派发人员：张三 任务时间：2024-05-01 00:00:00 - 2024-05-10 00:00:00 任务等级：紧急 完成情况：40%",
            shownOf(R.id.task_content, R.id.task_desc, R.id.task_builder, R.id.task_date, R.id.task_level, R.id.task_progress))
    }

    @Test
    fun o20TaskLogsAddDeleteAndFinish() {
        tasks()
        clickRow(0)
        server.reply("/project/listTaskLog", """{"rows":[{"id":1,"logDesc":"建表","progress":20,"addPersonName":"张三","addTime":${date("2024-05-03")}}]}""")
        // The logs screen is keyed by the task's taskSn, not its numeric id.
        tap(R.id.task_btn_logs)
        assertEquals("""{"tenantId":"t1","taskSn":"T31"}""", request("/project/listTaskLog").params["queryParam"])
        assertEquals("写接口 40% 建表 20% 添加人：张三", "${shown(R.id.logs_title)} ${shown(R.id.logs_seek_progress)} ${row(0, R.id.content)} ${row(0, R.id.progress)} ${row(0, R.id.name)}")
        tap(R.id.logs_btn_commit)
        // A commit with empty log text is stopped by a toast before any request.
        assertEquals("请填写日志内容", toast())
        type(R.id.logs_content, "完成接口")
        // Setting the SeekBar directly to 60 is what makes the addLog body carry progress 60.
        screen().findViewById<SeekBar>(R.id.logs_seek).progress = 60
        server.reply("/project/addLog", "已添加")
        // A successful addLog is followed by a reload of the log list.
        sends("/project/listTaskLog") { tap(R.id.logs_btn_commit) }
        assertEquals("""{"logDesc":"完成接口","tenantId":"t1","addPersonId":"7","taskSn":"T31","addPersonName":"张三","progress":60}""", server.last("/project/addLog").params["taskLogVo"])
        // Deletion needs the confirm dialog. The request sends the log id with doDelete true.
        tapIn(0, R.id.del)
        server.reply("/project/removeTaskLog", "已删除")
        tapText("确定")
        assertEquals("""{"id":1,"doDelete":true}""", request("/project/removeTaskLog").params["taskLogVo"])
        tap(R.id.logs_btn_finish)
        // Registers the flow that finish looks up, naming taskName and taskRankName as its form
        // fields. completeTask must then carry taskVo with id 31, and a startVo whose parameter
        // list has exactly those two fields with the task's values.
        deploy("申请完成任务", "taskName", "taskRankName")
        server.reply("/project/completeTask", "已提交审批")
        tapText("确定")
        val done = request("/project/completeTask")
        assertEquals("""{"id":31}""", done.params["taskVo"])
        assertEquals(setOf("taskName=写接口", "taskRankName=紧急"), paramList(JSONObject(done.params["startVo"]!!)))
        assertEquals("已提交审批", dialogTexts()[0])
        tapText("确定")
        // After the result dialog is confirmed, the task detail fragment is still current.
        assertEquals(OaTaskDetailFragment::class.java, act.curFragment!!.javaClass)
    }

    @Test
    fun o21AddPeopleToTask() {
        tasks()
        clickRow(0)
        tap(R.id.task_btn_builder)
        // The labels start as shown: a completer is filled and the lead is empty.
        assertEquals("写接口 完成人：李四 负责人：", "${shown(R.id.task_name)} ${shown(R.id.task_complete)} ${shown(R.id.task_charge)}")
        tap(R.id.task_next)
        // Validation runs in order: person type first, then person.
        assertEquals("请先选择人员分类", toast())
        tap(R.id.select_type)
        pick(0)
        tap(R.id.task_next)
        assertEquals("请选择人员", toast())
        pickStaff(R.id.select_person)
        assertEquals("李四", shown(R.id.select_person))
        server.reply("/project/addTaskPerson", """[{"inCharge":true,"id":9,"personName":"李四"},{"inCharge":false,"id":10,"personName":"王五"}]""")
        tap(R.id.task_next)
        // Type index 0 sends inCharge false. personId is the picked staff id as a string, inside a
        // one-element array.
        assertEquals("""[{"taskSn":"T31","personName":"李四","personId":"9","tenantId":"t1","inCharge":false}]""", request("/project/addTaskPerson").params["taskPersonVos"])
        // After adding, both labels are refreshed from the list the server returns, not from the
        // request.
        assertEquals("添加成功 完成人：李四 负责人：王五", "${toast()} ${shown(R.id.task_complete)} ${shown(R.id.task_charge)}")
    }

    @Test
    fun o22CreateTaskInProjectPhase() {
        tasks()
        // Task creation is a cascade: parent project, then phase, then parent task. Each picker's
        // request uses the ids chosen in the step before it.
        tap(R.id.title_func)
        tap(R.id.proj_next)
        assertEquals("请选择项目", toast())
        server.reply("/project/listProjectNoTree", """{"total":1,"rows":[{"id":5,"projName":"OA系统","addPersonId":7,"projManageId":7}]}""")
        sends("/project/listProjectNoTree") { tap(R.id.select_parent_project) }
        clickRow(0)
        server.reply("/project/listPhase", """{"total":1,"rows":[{"id":8,"projId":5,"phaseName":"开发"}]}""")
        // The phase query carries the chosen project's id 5 and name.
        assertEquals("""{"projId":5,"projName":"OA系统","tenantId":"t1"}""", sends("/project/listPhase") { tap(R.id.select_project_phase) }.params["queryParam"])
        clickRow(0)
        server.reply("/project/listTask", """{"total":1,"rows":[{"id":30,"taskName":"设计"}]}""")
        // The parent-task query combines project 5 and phase 8.
        assertEquals("""{"tenantId":"t1","projId":5,"phaseId":8}""", sends("/project/listTask") { tap(R.id.select_parent_task) }.params["queryParam"])
        clickRow(0)
        server.reply("/project/listParam", """{"rows":[{"id":2,"infoName":"紧急"}]}""")
        sends("/project/listParam") { tap(R.id.select_level) }
        pick(1)
        pickDates()
        type(R.id.task_name, "写接口")
        type(R.id.task_content, "用户模块")
        // pickDates leaves start and end on the same value, so both startTime and endTime in the
        // body equal this shown start.
        val now = shown(R.id.select_date_start)
        server.reply("/project/addTask", """{"id":31,"taskSn":"T31","taskName":"写接口"}""")
        tap(R.id.proj_next)
        assertEquals("""{"taskName":"写接口","taskRankId":2,"taskRankName":"紧急","taskDesc":"用户模块","startTime":"$now","endTime":"$now","addPersonName":"张三",""" +
            """"addPersonId":"7","phaseId":8,"phaseName":"开发","tenantId":"t1","parentId":30,"parentName":"设计"}""", request("/project/addTask").params["taskVo"])
        // On success the flow moves on to the add-person fragment, prefilled with the new task's
        // name.
        assertEquals("任务添加成功 OaTaskAddPersonFragment 写接口", "${toast()} ${act.curFragment!!.javaClass.simpleName} ${shown(R.id.task_name)}")
    }

    @Test
    fun o23TaskValuationOfFinishedTask() {
        // The extra row fields mark the task finished and attached to a process.
        tasks(""""processId":"P9","finishTime":${date("2024-05-09")},"isFinish":true""")
        clickRow(0)
        assertEquals("完成情况：已完成", shown(R.id.task_progress))
        // A finished task hides the log and add-person buttons, and shows its progress as
        // completed. The valuation button stays reachable.
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.task_btn_logs, R.id.task_btn_builder).map { screen().findViewById<View>(it).visibility })
        tap(R.id.task_btn_valuation)
        assertEquals("写接口", shown(R.id.valuation_title))
    }

    @Test
    fun o24ProjectsAllByTypeAndMineBySearch() {
        projects("15 项目", "16 我的项目")
        assertEquals("""{"tenantId":"t1"}""", server.last("/project/listProjectNoTree").params["queryParam"])
        assertEquals("OA系统 2024-12-31 00:00:00 李四 信息化", rowOf(0, R.id.name, R.id.date, R.id.person, R.id.parent))
        server.reply("/project/listParam", """{"rows":[{"id":3,"typeName":"软件"}]}""")
        // Project types come from listParam with infoTypeId 2. Picking index 1 then filters by the
        // first served type, id 3, and its name.
        assertEquals("""{"tenantId":"t1","infoTypeId":2}""", sends("/project/listParam") { tap(R.id.select_type) }.params["queryParam"])
        assertEquals("""{"tenantId":"t1","projTypeId":3,"projTypeName":"软件"}""", sends("/project/listProjectNoTree") { pick(1) }.params["queryParam"])
        tap(R.id.title_back)
        // The mine filter swaps the type filter for projManageId "7".
        assertEquals("""{"tenantId":"t1","projManageId":"7"}""", sends("/project/listProjectNoTree") { menu("我的项目") }.params["queryParam"])
        type(R.id.search_text, "OA")
        val search = sends("/project/listProjectNoTree") { enter(R.id.search_text) }
        // A search keeps projManageId and adds projName. It also resets paging to pageIndex 1.
        assertEquals("""{"tenantId":"t1","projManageId":"7","projName":"OA"} 1""", "${search.params["queryParam"]} ${JSONObject(search.params["paging"]!!)["pageIndex"]}")
    }

    @Test
    fun o25ProjectPhasesAndNewPhase() {
        projects("15 项目")
        server.reply("/project/listPhase", """{"total":1,"rows":[{"id":8,"projId":5,"phaseName":"开发","endTime":${date("2024-06-30")},"finishTime":0}]}""")
        clickRow(0)
        assertEquals("""{"projId":5,"projName":"OA系统","tenantId":"t1"}""", request("/project/listPhase").params["queryParam"])
        // A finishTime of 0 renders as not finished. The end date is shown without a time.
        assertEquals("开发 未完成 2024-06-30", rowOf(0, R.id.name, R.id.status, R.id.date))
        tap(R.id.title_func)
        // Validation order here is phase name first, then manager.
        tap(R.id.phase__next)
        assertEquals("请填写阶段名称", toast())
        type(R.id.phase_name, "测试")
        tap(R.id.phase__next)
        assertEquals("请选择阶段负责人", toast())
        pickStaff(R.id.select_person)
        pickDates()
        val now = shown(R.id.select_date_start)
        server.reply("/project/addPhase", "添加成功")
        sends("/project/listPhase") { tap(R.id.phase__next) }
        // The manager id from the staff pick goes out as the number 9, while addPersonId stays the
        // string "7". A successful add reloads the phase list.
        assertEquals("""{"phaseName":"测试","phaseManageId":9,"phaseManageName":"李四","projId":5,"projName":"OA系统","startTime":"$now","endTime":"$now",""" +
            """"addPersonName":"张三","addPersonId":"7","tenantId":"t1"}""", server.last("/project/addPhase").params["phaseVo"])
        assertEquals("添加成功", toast())
    }

    @Test
    fun o26CreateSubProjectThenAddItsPhase() {
        projects("15 项目")
        tap(R.id.title_func)
        // Validation order is project name first, then manager.
        tap(R.id.proj_next)
        assertEquals("请输入项目名称", toast())
        type(R.id.proj_name, "CRM系统")
        tap(R.id.proj_next)
        assertEquals("请选择负责人", toast())
        pickStaff(R.id.select_person)
        type(R.id.proj_content, "客户管理")
        pickDates()
        val now = shown(R.id.select_date_start)
        // The parent picker reuses the project list reply already queued by projects().
        sends("/project/listProjectNoTree") { tap(R.id.select_parent) }
        clickRow(0)
        server.reply("/project/addProject", """{"id":6,"projName":"CRM系统"}""")
        tap(R.id.proj_next)
        // The picked parent, id 5 and its name, is embedded next to the manager and the shared
        // start and end values.
        assertEquals("""{"projName":"CRM系统","projManageId":9,"projManageName":"李四","parentId":5,"parentName":"OA系统","startTime":"$now","endTime":"$now",""" +
            """"tenantId":"t1","addPersonId":"7","addPersonName":"张三"}""", request("/project/addProject").params["projectVo"])
        // After creation the screen switches to adding a phase, shown by the title.
        assertEquals("添加成功 增加阶段", "${toast()} ${shown(R.id.title_text)}")
    }

    @Test
    fun o27FocusIssuesListedAndPosted() {
        issues()
        // Issues are listed for the tenant only, sorted by add_time descending.
        assertEquals("""{"tenantId":"t1"} [{"sortField":"add_time","sortOrder":"desc"}]""", server.last("/project/listIssue").let { "${it.params["queryParam"]} ${it.params["sort"]}" })
        assertEquals("李四 服务器慢 2 2024-05-02 00:00:00", rowOf(0, R.id.issue_title, R.id.issue_content, R.id.issue_count, R.id.issue_date))
        tap(R.id.title_func)
        // Submitting empty content is stopped by a toast before any request.
        tap(R.id.issue_btn_submit)
        assertEquals("请输入焦点内容", toast())
        type(R.id.issue_content, "打印机坏了")
        server.reply("/project/addIssue", "发布成功")
        tap(R.id.issue_btn_submit)
        assertEquals("""{"addPersonId":"7","addPersonName":"张三","issueContent":"打印机坏了","tenantId":"t1"}""", request("/project/addIssue").params["issueVo"])
        assertEquals("发布成功", dialogTexts()[0])
        // Confirming the publish dialog reloads the issue list.
        sends("/project/listIssue") { tapText("确定") }
    }

    @Test
    fun o28IssueCommentsVotesAndOwnDelete() {
        issues()
        server.reply("/project/listComment", """[{"id":3,"discussSn":"C3","addPersonId":9,"addPersonName":"李四","discussContent":"重启试试","addTime":${date("2024-05-03")}}]""")
        clickRow(0)
        // Comments are loaded by the issue's issueSn.
        assertEquals("""{"tenantId":"t1","issueSn":"I1"}""", request("/project/listComment").params["queryParam"])
        assertEquals("服务器慢 李四 重启试试", "${shown(R.id.issue_content)} ${row(0, R.id.comment_title)} ${row(0, R.id.comment_content)}")
        server.reply("/project/addUpOrDown", """{"discussUps":[{"addPersonId":7,"addPersonName":"张三"}],"discussDowns":[]}""")
        tapIn(0, R.id.comment_agree)
        // Agreeing sends upDown 0 keyed by the comment's discussSn. The agree names shown come
        // from discussUps in the reply.
        assertEquals("""{"discussSn":"C3","upDown":0,"addPersonName":"张三","addPersonId":"7","tenantId":"t1"}""", request("/project/addUpOrDown").params["discussUpdownVo"])
        assertEquals("张三", row(0, R.id.comment_agree_name))
        tap(R.id.comment_text)
        popup().findViewById<EditText>(R.id.comment_editText).setText("已解决")
        server.reply("/project/addComment", """{"id":4,"addPersonId":7,"addPersonName":"张三","discussContent":"已解决"}""")
        popup().findViewById<View>(R.id.comment_send).performClick()
        assertEquals("""{"issueSn":"I1","addPersonId":"7","addPersonName":"张三","discussContent":"已解决","tenantId":"t1"}""", request("/project/addComment").params["discussVo"])
        // A new own comment (addPersonId 7, the current user) goes to row 0 with its delete button
        // visible.
        assertEquals("已解决" to View.VISIBLE, row(0, R.id.comment_content) to item(0).findViewById<View>(R.id.comment_del).visibility)
        server.reply("/project/removeComment", "已删除")
        tapIn(0, R.id.comment_del)
        assertEquals("""{"id":4,"doDelete":true}""", request("/project/removeComment").params["discussVo"])
        // Deletion needs no confirm dialog here. Afterwards, the earlier comment from another user
        // is back at row 0.
        assertEquals("已删除 重启试试", "${toast()} ${row(0, R.id.comment_content)}")
    }

    @Test
    fun approvalWithNextStepPostsToItsCategoryAndShowsItsReason() {
        inbox()
        server.reply("/act/getAllPreviousTask", "[]")
        clickRow(0)
        type(R.id.approve_content, "超标")
        // reply returns the server, so two replies are queued in one chain before the refusal.
        server.reply("/act/complete", """{"isAgree":2,"category":"fin/feeCheck","reason":"超出预算"}""").reply("/fin/feeCheck", "")
        tap(R.id.approve_btn_refuse)
        val next = JSONObject(request("/fin/feeCheck").params["approvalVo"]!!)
        assertEquals("false 超出预算 P1 E1", "${next["isApproval"]} ${next["reason"]} ${next["processId"]} ${next["executionId"]}")
        assertEquals("false 超标", JSONObject(server.last("/act/complete").params["approvalVo"]!!).let { "${it["isApproval"]} ${it["reason"]}" })
        assertEquals("超出预算", dialogTexts()[0])
    }

    @Test
    fun envelopeErrorKeepsScreenAndExpiredLoginSignsOut() {
        home()
        server.replyError("/project/getPersonTask", 500, "数据库忙")
        tap(R.id.oa_main_task)
        request("/project/getPersonTask")
        assertEquals("数据库忙 OaTaskMainFragment", "${toast()} ${act.curFragment!!.javaClass.simpleName}")
        tap(R.id.title_back)
        server.replyError("/com/tenantUser_7", 302, "")
        tap(R.id.oa_user)
        request("/com/tenantUser_7")
        assertEquals("登录失效，请重新登录", toast())
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun managerButtonsOnlyForProjectAndTaskLeads() {
        server.reply("/project/listPhase", """{"total":0,"rows":[]}""")
        projects("15 项目", lead = 8)
        clickRow(0)
        tap(R.id.title_func)
        assertEquals("无此权限 OaProjectStepFragment", "${toast()} ${act.curFragment!!.javaClass.simpleName}")
        tap(R.id.title_back)
        tap(R.id.title_back)
        server.reply("/project/getPersonTask", """{"total":1,"rows":[{"id":32,"taskName":"测试","addPersonId":8,"processId":"","isFinish":false,"taskPeople":[]}]}""")
        sends("/project/getPersonTask") { tap(R.id.oa_main_task) }
        clickRow(0)
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.task_btn_builder, R.id.task_btn_valuation).map { screen().findViewById<View>(it).visibility })
    }
}
