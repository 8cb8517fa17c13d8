/*
 * Covers review and approval menus, where a list item opens a detail screen whose buttons post a
 * decision and usually reload the list. Tests check refusal paths and required-field toasts before
 * the success path, and compare the exact status codes sent. Where a decision and its reload share
 * one tap, sends waits for the reload and server.last reads the decision that was already sent.
 */
package piano

import android.view.View
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test

/** Member reviews (19/22), reservation approvals (48), unlock card (56), leave request and approval (58/57). */
class PianoMenuReviewTest : PianoMenuSteps() {

    @Test
    fun p39HeadTeacherApprovesAndRefuses() {
        server.reply("/zxs/getlist/10006", """{"rows":[{"memberId":"M7","membercode":"S007","membername":"王五","classname":"三班","memberstatustypeId":92}]}""")
        open("19 班主任审核")
        // The head-teacher list is filtered on memberstatustypeId "92", sent as a string.
        assertEquals("""{"memberstatustypeId":"92"}""", request("/zxs/getlist/10006").params["queryParam"])
        assertEquals("班主任审核 王五 三班", shown(R.id.title_text) + " " + row(0, R.id.member_name) + " " + row(0, R.id.member_desc))
        clickRow(0)
        assertEquals("M7 S007", shown(R.id.member_id) + " " + shown(R.id.member_code))
        server.reply("/zxs/optdata/M3000", "已拒绝")
        // Refusing reloads the list; sends waits for that reload, so the M3000 call has already
        // finished and is read with server.last.
        sends("/zxs/getlist/10006") { tap(R.id.refuse) }
        assertEquals("""{"memberId":"M7","memberstatustypeId":"164"}""", server.last("/zxs/optdata/M3000").params["member"])
        assertEquals("已拒绝", toast())
        clickRow(0)
        server.reply("/zxs/optdata/M3000", "已通过")
        tap(R.id.confirm)
        // Refusal sends status "164" and approval "162" for the same member M7.
        assertEquals("""{"memberId":"M7","memberstatustypeId":"162"}""", request("/zxs/optdata/M3000").params["member"])
    }

    @Test
    fun p40ReservationApprovalRefusalNeedsReason() {
        // approvalType "2" routes the menu to the plain reservation list P3033 instead of the
        // process flow.
        server.reply("/zxs/getdata/getApprovalUrl", """{"approvalType":"2"}""")
            .reply("/zxs/getlist/P3033", """{"rows":[{"reserveId":"V1","pnRoomname":"101","pnRoomId":"R1","membername":"李四","reservetimespot":0,"reservetimelong":60}],"total":1}""")
        open("48 预约审批")
        assertEquals("""{"principalRole":0}""", request("/zxs/getlist/P3033").params["queryParam"])
        assertEquals("101 李四 60", listOf(R.id.piano_record_name, R.id.piano_record_value_1, R.id.piano_record_value_3).joinToString(" ") { itemText(0, it) })
        tapItem(0)
        tap(R.id.approve_btn_refuse)
        // Refusal needs a reason; without one, only the toast appears.
        assertEquals("请填写拒绝理由", toast())
        type(R.id.approve_content, "时间冲突")
        server.reply("/zxs/optdata/P4033", "")
        tap(R.id.approve_btn_refuse)
        // Refusal sends reservestatus -1 with the signed-in member m1 and 张三 as approver and the
        // typed reason as memo.
        assertEquals("""{"reserveId":"V1","reservestatus":-1,"AddMemberId":"m1","AddMemberName":"张三","memo":"时间冲突"}""", request("/zxs/optdata/P4033").params["pnRoomReserving"])
        assertEquals("提交成功", dialogText())
    }

    @Test
    fun p40ProcessApprovalSubmitsFollowUpStep() {
        // approvalType "1" with a url routes the list to that flow server's listHiTaskInst.
        server.reply("/zxs/getdata/getApprovalUrl", """{"approvalType":"1","url":"${server.url()}/flow/"}""")
            .reply("/flow/act/listHiTaskInst", """{"rows":[{"procInstName":"琴房预约","name":"审批","procInstId":"PI1","executionId":"E1","category":"approve/reserve",
                "paramList":[{"paramName":"reserveId","paramDesc":"预约","paramValue":"V9"}]}],"total":1}""")
        open("48 预约审批")
        val query = JSONObject(request("/flow/act/listHiTaskInst").params["queryParam"]!!)
        assertEquals("t1 false", "${query["tenantId"]} ${query["isFinish"]}")
        // The item joins procInstName and name: 琴房预约-审批.
        assertEquals("琴房预约-审批", itemText(0, R.id.approve_content))
        tapItem(0)
        // The title lists the task name, then each parameter as paramDesc:paramValue.
        assertEquals("审批事项：审批\n预约:V9", shown(R.id.approve_title))
        // The task category approve/reserve is posted to /zxs/approve/reserve; its reply names
        // approve/next, so a second call goes there.
        server.reply("/zxs/approve/reserve", """{"isAgree":2,"category":"approve/next","reason":"名额已满"}""").reply("/zxs/approve/next", "")
        tap(R.id.approve_btn_pass)
        val vo = JSONObject(request("/zxs/approve/reserve").params["approvalVo"]!!)
        assertEquals("PI1 E1 true V9", "${vo["processId"]} ${vo["executionId"]} ${vo["isApproval"]} ${vo["reserveId"]}")
        // The follow-up step carries isApproval false, while the first carried true with reserveId
        // V9.
        assertEquals(false, JSONObject(request("/zxs/approve/next").params["approvalVo"]!!)["isApproval"])
        assertEquals("名额已满", dialogText())
    }

    @Test
    fun p43CardLockedAndUnlocked() {
        // Status 165 is shown as 锁定.
        server.reply("/zxs/getlist/10006", """{"rows":[{"memberId":"M8","membercode":"S008","membername":"赵六","classname":"二班","memberstatustypeId":165}]}""")
        open("56 解锁卡")
        assertEquals("""{"membercode":"","membername":""}""", request("/zxs/getlist/10006").params["queryParam"])
        assertEquals("赵六 锁定", itemText(0, R.id.card_name) + " " + itemText(0, R.id.card_status))
        type(R.id.piano_card_name, "赵")
        assertEquals("""{"membercode":"","membername":"赵"}""", sends("/zxs/getlist/10006") { tap(R.id.piano_card_search) }.params["queryParam"])
        tapItem(0)
        assertEquals("S008 解卡", shown(R.id.card_memberCode) + " " + shown(R.id.card_unlock))
        tap(R.id.card_unlock)
        assertEquals("确认解卡？", dialogText())
        server.reply("/zxs/optdata/30006", "")
        tapText("确定")
        // Unlocking sends status 93, after which the button offers 锁卡 instead.
        assertEquals("""{"memberId":"M8","membercode":"S008","memberstatustypeId":93}""", request("/zxs/optdata/30006").params["member"])
        assertEquals("锁卡", shown(R.id.card_unlock))
    }

    @Test
    fun p44LeaveRequestedAndDeleted() {
        server.reply("/zxs/getlist/memberLeave", """{"rows":[{"id":3,"leaveMemo":"回家","leaveTime":0,"day":1.0,"leaveStatus":0}]}""")
        open("58 请假")
        assertEquals("""{"isFinish":false,"leaveTimeStart":""}""", request("/zxs/getlist/memberLeave").params["queryParam"])
        // leaveStatus 0 reads 未审核 in one's own list.
        assertEquals("回家 未审核", itemText(0, R.id.leave_memo) + " " + itemText(0, R.id.leave_approve_status))
        tap(R.id.title_func)
        tap(R.id.leave_submit)
        // Submitting checks the time first, then the description.
        assertEquals("请选择请假时间", toast())
        tap(R.id.select_date_start)
        // Confirming the date dialog unchanged keeps its preset date.
        dialog().findViewById<View>(R.id.confirm).performClick()
        server.reply("/zxs/getlist/getDays", """{"rows":[{"name":"半天","value":"0.5"},{"name":"一天","value":"1"}]}""")
        tap(R.id.select_date_long)
        request("/zxs/getlist/getDays")
        // Position 1 of the day options is 一天, whose value "1" is sent as day.
        pick(1)
        tap(R.id.leave_submit)
        assertEquals("请填写请假说明", toast())
        type(R.id.leave_desc, "看病")
        server.reply("/zxs/optdata/saveLeave", "提交成功")
        tap(R.id.leave_submit)
        // leaveTime is whatever the start field shows, so the test holds on any date.
        assertEquals("""{"leaveTime":"${shown(R.id.select_date_start)}","leaveMemo":"看病","day":"1"}""", request("/zxs/optdata/saveLeave").params["leave"])
        sends("/zxs/getlist/memberLeave") { tapText("确定") }
        item(0).findViewById<View>(R.id.del).performClick()
        server.reply("/zxs/optdata/deleteLeave", "删除成功")
        tapText("确定")
        // Deleting needs a confirmation, then sends the leave id 3 as a string.
        assertEquals("3", request("/zxs/optdata/deleteLeave").params["id"])
        assertEquals("删除成功", toast())
    }

    @Test
    fun p45LeaveApproved() {
        server.reply("/zxs/getlist/allLeave", """{"rows":[{"id":4,"membername":"李四","membercode":"S004","leaveMemo":"比赛","leaveTime":0,"day":2.0,"leaveStatus":0}]}""")
        open("57 请假审批")
        assertEquals(false, JSONObject(request("/zxs/getlist/allLeave").params["queryParam"]!!)["isFinish"])
        // The same leaveStatus 0 reads 等待审核 in the approval list.
        assertEquals("比赛 等待审核", itemText(0, R.id.leave_memo) + " " + itemText(0, R.id.leave_approve_status))
        item(0).findViewById<View>(R.id.content).performClick()
        idle()
        assertEquals("李四 S004", shown(R.id.leave_member_name) + " " + shown(R.id.leave_member_code))
        tap(R.id.leave_approve)
        dialog().findViewById<View>(R.id.confirm).performClick()
        // The approval dialog refuses an empty remark with a toast.
        assertEquals("请输入审核说明", toast())
        dialog().findViewById<android.widget.EditText>(R.id.desc).setText("同意")
        server.reply("/zxs/optdata/approvedLeave", "审批成功")
        dialog().findViewById<View>(R.id.confirm).performClick()
        // Approval sends leaveStatus 1, the remark and id 4.
        assertEquals("""{"leaveStatus":1,"approvedMemo":"同意","id":4}""", request("/zxs/optdata/approvedLeave").params["leave"])
        assertEquals("审批成功", dialogText())
        sends("/zxs/getlist/allLeave") { tapText("确定") }
    }

    /**
     * A 500 error shows its message and leaves the list empty; a 303 error shows the
     * session-expired toast and starts LoginActivity.
     */
    @Test
    fun jsonApiErrorsShowMessageOrSignOut() {
        server.replyError("/zxs/getlist/memberLeave", 500, "无权查看")
        open("58 请假")
        request("/zxs/getlist/memberLeave")
        assertEquals("无权查看", toast())
        assertEquals(0, all(screen()).filterIsInstance<androidx.recyclerview.widget.RecyclerView>().first().adapter!!.itemCount)
        server.replyError("/zxs/getlist/memberLeave", 303, "")
        // The 303 reply is only hit on the reload that tab 1 triggers.
        sends("/zxs/getlist/memberLeave") { tab(1) }
        assertEquals("登录失效，请重新登录", toast())
        assertEquals(main.main.LoginActivity::class.java.name, org.robolectric.Shadows.shadowOf(act).nextStartedActivity.component!!.className)
    }
}
