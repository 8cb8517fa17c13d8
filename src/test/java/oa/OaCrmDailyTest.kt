/*
 * Drives the work-log screens against a stubbed server and checks both the request parameters the
 * app sends and what the views then show. Each test registers replies with server.reply before the
 * tap or menu entry that triggers the call, then reads the recorded request through sent, sends or
 * request. The shared log JSON feeds the list, edit and detail checks, so its counts (3 items, 2
 * done, 1 unfinished), workId 90 and its nested completed, problem and plan lists recur across the
 * tests. Tests that start on the personal list call myLogs first, because it stubs and reads both
 * calls that screen makes on opening.
 */
package oa

import android.view.View
import android.widget.EditText
import android.widget.ListView
import oa.fragment.OaMainFragment
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test

/** Work logs (O48-O52). */
class OaCrmDailyTest : CrmSteps() {
    /**
     * One work log shared by the tests: workId 90 is what delete, edit and comment requests must
     * carry, and the counts 3, 2 and 1 are what o48 expects in the row and o50 in the edit fields.
     */
    private val log = """{"workId":90,"userName":"张三","deptName":"销售部","fillDate":1700000000000,"finishTime":0,"workItems":3,"itemsDone":2,"itemsUnfinished":1,"unfCause":"缺料","experience":"多沟通","workNum":1,
        "completeList":[{"matters":"拜访客户","results":"已签约"}],"workQuestionList":[{"difficultQuestions":"报价高","workaround":"申请折扣"}],"workTomPlanList":[{"specificPlans":"写方案","tomTarget":"完成初稿"}]}"""

    /**
     * An empty rows argument produces an empty rows array, which o49 uses to start from a list
     * with no logs; the Experience stub gives the one manager remark o48 expects on screen.
     */
    private fun myLogs(rows: String = log) {
        server.reply("/work/selectWork", """{"rows":[$rows]}""").reply("/work/Experience", """{"rows":[{"experience":"多总结","userId":1,"userName":"王总"}]}""")
        open("30 工作日志")
        request("/work/selectWork")
        request("/work/Experience")
    }

    /** Fills the open item dialog's two fields and confirms. */
    private fun fillItem(first: Int, second: Int, confirm: Int, a: String, b: String) {
        dialog().findViewById<EditText>(first).setText(a)
        dialog().findViewById<EditText>(second).setText(b)
        dialog().findViewById<View>(confirm).performClick()
        // Runs after the confirm click so the caller's next check sees the dialog's result.
        idle()
    }

    @Test
    fun o48MyWorkLogsByDateAndDelete() {
        myLogs()
        // Expects the first list query to carry userId 7 and paging with pageIndex 1 and pageSize
        // 10, joined into the string "7 1 10".
        assertEquals("7 1 10", "${sent("/work/selectWork", "queryParam")["userId"]} ${sent("/work/selectWork", "paging")["pageIndex"]} ${sent("/work/selectWork", "paging")["pageSize"]}")
        assertEquals(" 王总: 多总结", shown(R.id.boss_experience_log_personal))
        // Row 0 shows the shared log's name, its workItems, itemsDone and itemsUnfinished counts
        // (3 2 1) and a comment label built from workNum 1.
        assertEquals("张三 3 2 1 有1条评论", listOf(R.id.oa_daily_display_list_name_log_personal, R.id.oa_daily_display_list_workItems_log_personal, R.id.oa_daily_display_list_itemsDone_log_personal, R.id.oa_daily_display_list_itemsUnfinished_log_personal, R.id.oa_daily_display_list_comment_log_personal).joinToString(" ") { row(0, it) })
        tap(R.id.oa_daily_display_list_select_time)
        val q = JSONObject(sends("/work/selectWork") { pickNow() }.params["queryParam"]!!)
        // The date filter starts at midnight of the date shown on the selector, e.g. a shown date
        // D is sent as "D 00:00:00".
        assertEquals(shown(R.id.oa_daily_display_list_select_time) + " 00:00:00", q["fillDateStartTime"])
        tapIn(0, R.id.del_log_personal)
        server.reply("/work/deleteWork", "")
        tapText("确定")
        // Delete sends only the workId, taken from the shared log, inside the work parameter.
        assertEquals("""{"workId":90}""", request("/work/deleteWork").params["work"])
        assertEquals("删除成功", message())
        // Confirming the success message is expected to reload the personal list.
        sends("/work/selectWork") { tapText("确定") }
    }

    @Test
    fun o49WriteWorkLogFromLastPlan() {
        myLogs("")
        tap(R.id.title_func)
        assertEquals("是否填充最近的工作计划？", message())
        server.reply("/work/selectWorkLatest", """{"rows":[$log]}""")
        // Accepting the prompt asks for pageIndex 1 with pageSize 1, so only one latest log is
        // fetched.
        assertEquals("1 1", sends("/work/selectWorkLatest") { tapText("确认") }.params["paging"].let { JSONObject(it!!).let { p -> "${p["pageIndex"]} ${p["pageSize"]}" } })
        // The fetched log's plan entry (specificPlans, tomTarget) fills the first row of today's
        // work list.
        assertEquals("写方案 完成初稿", listRow(R.id.work_today, 0, R.id.oa_daily_log_event) + " " + listRow(R.id.work_today, 0, R.id.oa_daily_log_situation))
        tap(R.id.daily_work_submit)
        assertEquals("请选择工作事项", message())
        tapText("确定")
        // Submitting without counts is rejected first; the pickers then set all items to 3 and
        // done items to 2, the values checked in the saved payload.
        tap(R.id.select_work_all)
        pick(3)
        tap(R.id.select_work_done)
        pick(2)
        tap(R.id.daily_work_issue_add)
        fillItem(R.id.work_event_problem, R.id.work_situation_problem, R.id.confirm_problem, "缺料", "催供应商")
        type(R.id.daily_work_summary_content, "顺利")
        server.reply("/work/saveWork", "")
        tap(R.id.daily_work_submit)
        val work = sent("/work/saveWork", "work")
        // Expects the picked counts 3 and 2 plus userId 7, department 销售部 with deptId 3 and the
        // typed summary in the saved work object.
        assertEquals("3 2 7 销售部 3 顺利", listOf("workItems", "itemsDone", "userId", "deptName", "deptId", "experience").joinToString(" ") { "${work[it]}" })
        // The pre-filled plan row is saved as the first completed matter, and the problem added
        // through the dialog is saved as the first question.
        assertEquals("写方案 缺料", work.getJSONArray("completeList").getJSONObject(0)["matters"].toString() + " " + work.getJSONArray("workQuestionList").getJSONObject(0)["difficultQuestions"])
        sends("/work/selectWork") { tapText("确定") }
        // Both preference entries are expected empty after a successful save; concatenating them
        // means a leftover value in either fails the check.
        assertEquals("", act.getSharedPreferences("todayEventDatas", 0).getString("todayEventDatas", "") + act.getSharedPreferences("selectWorkAll", 0).getString("selectWorkAll", ""))
    }

    @Test
    fun o50EditWorkLog() {
        myLogs()
        tapIn(0, R.id.edit_log_personal)
        // The edit screen is pre-filled from the shared log: counts 3, 2 and 1, the unfinished
        // cause and the experience text.
        assertEquals("3 2 1 缺料 多沟通", listOf(R.id.daily_work_all_edit, R.id.daily_work_done_edit, R.id.daily_work_undone_edit, R.id.daily_work_undone_reason_edit, R.id.daily_work_summary_content_deit).joinToString(" ") { shown(it) })
        assertEquals("拜访客户", listRow(R.id.work_listView_today_edit, 0, R.id.oa_daily_log_event))
        tap(R.id.daily_work_done_edit_ll)
        pick(3)
        tap(R.id.daily_work_plan_add_edit)
        fillItem(R.id.work_event_plan, R.id.work_situation_plan, R.id.confirm_plan, "复盘", "周五前")
        server.reply("/work/editwork", "")
        tap(R.id.daily_work_submit_save_edit)
        val work = sent("/work/editwork", "work")
        // Expects workId 90 kept, done count raised to 3 by the picker, finishTime sent as null,
        // and the plan list grown from the log's one entry to two with the added plan.
        assertEquals("90 3 3 true 2", "${work["workId"]} ${work["workItems"]} ${work["itemsDone"]} ${work.isNull("finishTime")} ${work.getJSONArray("workTomPlanList").length()}")
        assertEquals("保存成功", message())
        sends("/work/selectWork") { tapText("确定") }
    }

    @Test
    fun o51ReadLogAndComment() {
        myLogs()
        // Two comments: one by user 1 and one by user 7, the id the other requests send as the
        // current user.
        server.reply("/wokcomments/selectWorkComments", """[{"commentsId":1,"userName":"王总","content":"不错","createDate":0,"userId":1},{"commentsId":2,"userName":"张三","content":"收到","createDate":0,"userId":7}]""")
        // Opening a log's detail requests its comments with only the workId.
        assertEquals("""{"workId":90}""", sends("/wokcomments/selectWorkComments") { tapIn(0, R.id.content_log_personal) }.params["comments"])
        // The regex drops every space-delimited middle token from the time line, so "A x B"
        // becomes "A B" and the check does not depend on the formatted date.
        assertEquals("张三 工作总结 报价高 写方案", shown(R.id.toay_work_time_check).replace(Regex(" \\S+ "), " ") + " " + listRow(R.id.work_listView_today_problem_check, 0, R.id.oa_daily_log_problem) + " " + listRow(R.id.work_listView_tomorrow_check, 0, R.id.oa_daily_log_plan))
        // Only the comment by user 7 shows a delete button; the one by user 1 has it hidden.
        assertEquals("王总 不错 ${View.GONE} ${View.VISIBLE}", row(0, R.id.comment_title_log) + " " + row(0, R.id.comment_content_log) + " " + item(0).findViewById<View>(R.id.comment_del_log).visibility + " " + item(1).findViewById<View>(R.id.comment_del_log).visibility)
        tap(R.id.comment_text_log_check)
        popup().findViewById<EditText>(R.id.comment_editText).setText("同意")
        server.reply("/wokcomments/savecomments", """{"commentsId":3,"userName":"张三","content":"同意","createDate":0,"userId":7}""")
        popup().findViewById<View>(R.id.comment_send).performClick()
        assertEquals("90 同意 7", sent("/wokcomments/savecomments", "comment").let { "${it["workId"]} ${it["content"]} ${it["userId"]}" })
        // The saved comment from the reply is appended as row 2 after the two loaded comments.
        assertEquals("同意", row(2, R.id.comment_content_log))
        tapIn(1, R.id.comment_del_log)
        server.reply("/wokcomments/deleteWorkComments", "删除成功")
        tapText("确认")
        assertEquals("""{"commentsId":2}""", request("/wokcomments/deleteWorkComments").params["comments"])
        // After deleting comment 2 the toast shows the server's text, and the adapter drops from
        // three comments to two.
        assertEquals("删除成功 2", toast() + " " + (all(screen()).filterIsInstance<androidx.recyclerview.widget.RecyclerView>().first().adapter!!.itemCount))
    }

    @Test
    fun o52ManagerQueryFilledInAndDepartment() {
        // The head reply with state 1 lets the query screen open; the upload rows give one entry
        // with state 1 and one with state 0.
        server.reply("/work/head", """{"rows":[{"state":1}]}""").reply("/work/selectWork", """{"rows":[$log]}""").reply("/work/Experience", """{"rows":[]}""")
            .reply("/work/upload", """{"rows":[{"realName":"张三","state":1},{"realName":"李四","state":0}]}""")
        open("31 工作日志查询")
        // Expects the permission check to send userId 7 and the list query to carry enable true in
        // paging.
        assertEquals("7 true", "${sent("/work/head", "queryParam")["userId"]} ${sent("/work/selectWork", "paging")["enable"]}")
        request("/work/upload")
        // The upload entries are counted by state, giving one filled-in and one not filled-in.
        assertEquals("已填报人数: 1 未填报人数: 1", shown(R.id.oa_daily_display_list_filled_in) + " " + shown(R.id.oa_daily_display_list_filled_in_no))
        tap(R.id.oa_daily_display_list_filled_in_ll)
        // The dialog lists each group's count in parentheses and each name followed by a newline.
        assertEquals("已填报 (1) 张三\n 未填报 (1) 李四\n", listOf(R.id.filled_in_count_text, R.id.filled_in_name_list, R.id.filled_in_no_count_text, R.id.filled_in_no_name_list).joinToString(" ") { dialog().findViewById<android.widget.TextView>(it).text })
        dialog().findViewById<View>(R.id.confirm_filled_in).performClick()
        server.reply("/com/tenantDept_1", """[{"id":1,"name":"总部","children":[{"id":3,"name":"销售部","children":[]}]}]""")
        sends("/com/tenantDept_1") { tap(R.id.oa_daily_display_list_select_department) }
        pick(0)
        // The first pick opens the top-level entry and the second selects its only child, 销售部,
        // whose name goes into the list query.
        assertEquals("销售部", JSONObject(sends("/work/selectWork") { pick(0) }.params["queryParam"]!!)["deptName"])
        // The child's id 3 is also sent as deptId in the upload query.
        assertEquals(3, sent("/work/upload", "queryParam")["deptId"])
        server.reply("/wokcomments/selectWorkComments", "[]")
        val list = screen().findViewById<ListView>(R.id.oa_daily_display_list_listView)
        // Clicking list row 0 opens the log detail and requests its comments.
        sends("/wokcomments/selectWorkComments") { list.performItemClick(list.adapter.getView(0, null, list), 0, 0); idle() }
        // The detail shows the log's 3 work items and first completed matter, and the
        // empty-comments view is visible because the comments reply is an empty array.
        assertEquals("3 拜访客户 ${View.VISIBLE}", shown(R.id.daily_work_all) + " " + listRow(R.id.work_listView_today, 0, R.id.oa_daily_log_event) + " " + screen().findViewById<View>(R.id.empty_log).visibility)
    }

    @Test
    fun workLogQueryPermissionAndPaging() {
        // A head reply with no rows leads to the permission message, and confirming it returns to
        // the main fragment.
        server.reply("/work/head", """{"rows":[]}""")
        open("31 工作日志查询")
        request("/work/head")
        assertEquals("没有权限查看", message())
        sends("/zxs/getData/OaManager") { tapText("确定") }
        assertEquals(OaMainFragment::class.java, act.curFragment!!.javaClass)
        server.reply("/work/head", """{"rows":[{"state":2}]}""").reply("/work/selectWork", """{"rows":[$log]}""").reply("/work/upload", """{"rows":[]}""").reply("/work/Experience", """{"rows":[]}""")
        sends("/work/selectWork") { menu("工作日志查询") }
        // With state 2 the department selector is hidden and the query uses the user's own
        // department name.
        assertEquals("销售部 ${View.GONE}", "${sent("/work/selectWork", "queryParam")["deptName"]} ${screen().findViewById<View>(R.id.oa_daily_display_list_select_department_ll).visibility}")
        // Pulling up loads the next page, index 2.
        assertEquals(2, JSONObject(sends("/work/selectWork") { pullUp(R.id.refreshLayout) }.params["paging"]!!)["pageIndex"])
        type(R.id.oa_daily_display_list_search, "张")
        // A search restarts paging at index 1.
        assertEquals(1, JSONObject(sends("/work/selectWork") { enter(R.id.oa_daily_display_list_search) }.params["paging"]!!)["pageIndex"])
        // The list holds a single entry after the search, so the searched page replaces the
        // earlier rows instead of adding to them.
        assertEquals(1, screen().findViewById<ListView>(R.id.oa_daily_display_list_listView).adapter.count)
    }
}
