/*
 * Drives the piano repair and violation-report menus through the steps in `PianoMenuSteps`. Each
 * test queues the list or action reply, opens a menu entry by its label, and checks the
 * `queryParam` the list sent. It then fills in or taps the form and checks the JSON object sent
 * under `pnRepair` or `pnRuleLess`, followed by the toast or dialog text. Each list uses its own
 * status filter, sent sometimes as a string and sometimes as a number, and the assertions compare
 * those exact JSON strings.
 */
package piano

import android.view.View
import android.widget.EditText
import piano.fragment.repair.RepairReviewsDetailFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import piano.fragment.repair.RepairReviewsMainFragment

/** Repairs (list, request, review, deal) and violation reports (request, list, review). */
class PianoMenuRepairTest : PianoMenuSteps() {

    @Test
    fun p32MyRepairsEditAndDelete() {
        server.reply("/zxs/getlist/P1021", """{"rows":[{"pnRepairId":"P1","reason":"琴键坏","memo":"C4不响","roomname":"101","linkman":"138","imgurl":"/up/1.jpg","applytime":0}]}""")
        open("3 报修记录")
        // The user's own repair list asks for status "0" as a string, along with member m1.
        assertEquals("""{"status":"0","memberId":"m1"}""", request("/zxs/getlist/P1021").params["queryParam"])
        assertEquals("琴键坏 101", row(0, R.id.title) + " " + row(0, R.id.room))
        rowView(0).findViewById<View>(R.id.modify).performClick()
        idle()
        assertEquals("101 138", shown(R.id.repair_request_room) + " " + shown(R.id.repair_request_reporter))
        type(R.id.repair_request_title, "琴键松")
        server.reply("/zxs/optdata/P3021", "")
        tap(R.id.repair_request_submit)
        val repair = sent("/zxs/optdata/P3021", "pnRepair")
        // Only the title was edited; the id, memo, room and image path are all carried over from
        // the row into the update.
        assertEquals("P1 琴键松 C4不响 101 /up/1.jpg", "${repair["pnRepairId"]} ${repair["reason"]} ${repair["memo"]} ${repair["roomname"]} ${repair["imgurl"]}")
        assertEquals("报修修改成功", dialogText())
        // Confirming the success dialog makes the list reload, and `sends` waits for that reload.
        sends("/zxs/getlist/P1021") { tapText("确定") }
        server.reply("/zxs/optdata/P3021_1", "")
        // Deleting a row sends `P3021_1` with the row's `repairId`, then reloads the list.
        sends("/zxs/getlist/P1021") { rowView(0).findViewById<View>(R.id.del).performClick() }
        assertEquals("P1", server.last("/zxs/optdata/P3021_1").params["repairId"])
        // The third list tab filters on status "4,5".
        assertEquals("""{"status":"4,5","memberId":"m1"}""", sends("/zxs/getlist/P1021") { tab(2) }.params["queryParam"])
    }

    @Test
    fun p33RepairRequestWithPhoto() {
        open("6 故障报修")
        tap(R.id.repair_request_submit)
        assertEquals("请填写报修问题", toast())
        type(R.id.repair_request_title, "琴键坏")
        type(R.id.repair_request_room, "101")
        type(R.id.repair_request_reporter, "138")
        tap(R.id.repair_request_submit)
        assertEquals("请先上传图片", toast())
        // After the picture is added, the upload's path, /up/1.jpg, is sent as `imgurl`.
        photo()
        server.reply("/zxs/optdata/P1021", "")
        tap(R.id.repair_request_submit)
        val repair = sent("/zxs/optdata/P1021", "pnRepair")
        assertEquals("琴键坏 101 138 /up/1.jpg", "${repair["reason"]} ${repair["roomname"]} ${repair["linkman"]} ${repair["imgurl"]}")
        assertEquals("报修成功", dialogText())
    }

    @Test
    fun p34RepairReviewed() {
        server.reply("/zxs/getlist/P1021", """{"rows":[{"pnRepairId":"P2","reason":"漏水","roomname":"102","linkman":"139","applytime":0}]}""")
        open("20 报修审核")
        // The review list sends status 0 as a number, with no member id.
        assertEquals("""{"status":0}""", request("/zxs/getlist/P1021").params["queryParam"])
        clickRow(0)
        assertEquals("漏水 102", shown(R.id.repair_request_title) + " " + shown(R.id.repair_request_room))
        tap(R.id.repair_request_submit)
        // Confirming with an empty note is refused with a toast, and nothing is sent.
        dialog().findViewById<View>(R.id.confirm).performClick()
        assertEquals("请输入审核说明", toast())
        dialog().findViewById<EditText>(R.id.desc).setText("属实")
        server.reply("/zxs/optdata/P3021_2", "审核成功")
        dialog().findViewById<View>(R.id.confirm).performClick()
        // Approval sends the row id, the note and status 1.
        assertEquals("""{"pnRepairId":"P2","checkmemo":"属实","status":1}""", request("/zxs/optdata/P3021_2").params["pnRepair"])
        assertEquals("审核成功", toast())
        idle(600)
        // About 600 ms after success, the screen returns to the review list fragment.
        assertEquals(RepairReviewsMainFragment::class.java, act.curFragment!!.javaClass)
    }

    @Test
    fun p35RepairReceivedAndFinished() {
        server.reply("/zxs/getlist/P1021", """{"rows":[{"pnRepairId":"P3","reason":"断电","roomname":"103","applytime":0}]}""")
        open("21 报修维护")
        // The maintenance list starts on status "1" as a string.
        assertEquals("""{"status":"1"}""", request("/zxs/getlist/P1021").params["queryParam"])
        clickRow(0)
        server.reply("/zxs/optdata/P3021_3", "接收成功")
        tap(R.id.repair_request_submit)
        // Receiving a repair sends the row id and the signed-in member's name.
        assertEquals("""{"pnRepairId":"P3","membername":"张三"}""", request("/zxs/optdata/P3021_3").params["pnRepair"])
        assertEquals("接收成功", toast())
        // After the receive succeeds, the list reloads on its own after the delay.
        sends("/zxs/getlist/P1021") { idle(600) }
        // The second tab lists status "3".
        assertEquals("""{"status":"3"}""", sends("/zxs/getlist/P1021") { tab(1) }.params["queryParam"])
        clickRow(0)
        tap(R.id.repair_request_submit)
        dialog().findViewById<EditText>(R.id.desc).setText("换了保险丝")
        server.reply("/zxs/optdata/P3021_4", "反馈成功")
        dialog().findViewById<View>(R.id.confirm).performClick()
        // Sending the fix report carries the note as `solutions` with status 4.
        assertEquals("""{"pnRepairId":"P3","solutions":"换了保险丝","status":4}""", request("/zxs/optdata/P3021_4").params["pnRepair"])
        assertEquals("反馈成功", toast())
    }

    @Test
    fun p36ViolationReportWithPhoto() {
        open("15 违规举报")
        type(R.id.repair_request_title, "吸烟")
        tap(R.id.repair_request_submit)
        // With only the title filled in, the missing room number is reported first.
        assertEquals("请填写琴房号码", toast())
        type(R.id.repair_request_room, "104")
        type(R.id.repair_request_reporter, "137")
        photo()
        server.reply("/zxs/optdata/P1022", "")
        tap(R.id.repair_request_submit)
        val report = sent("/zxs/optdata/P1022", "pnRuleLess")
        // Violation reports send the contact as `phone`, where repairs use `linkman`.
        assertEquals("吸烟 104 137 /up/1.jpg", "${report["reason"]} ${report["roomname"]} ${report["phone"]} ${report["imgurl"]}")
        assertEquals("举报成功", dialogText())
    }

    @Test
    fun p37MyReportsEditAndDelete() {
        server.reply("/zxs/getlist/P1022", """{"rows":[{"pnRulelessId":"U1","reason":"吸烟","roomname":"104","phone":"137","imgurl":"/up/2.jpg","addtime":0}]}""")
        open("17 举报列表")
        // The user's own report list sends status 0 as a number, with member m1.
        assertEquals("""{"status":0,"memberId":"m1"}""", request("/zxs/getlist/P1022").params["queryParam"])
        rowView(0).findViewById<View>(R.id.modify).performClick()
        idle()
        // The `repair_request_content` field is what the update sends as `memo`.
        type(R.id.repair_request_content, "走廊吸烟")
        server.reply("/zxs/optdata/P3022", "")
        tap(R.id.repair_request_submit)
        val report = sent("/zxs/optdata/P3022", "pnRuleLess")
        assertEquals("U1 走廊吸烟 137 /up/2.jpg", "${report["pnRulelessId"]} ${report["memo"]} ${report["phone"]} ${report["imgurl"]}")
        assertEquals("举报修改成功", dialogText())
        sends("/zxs/getlist/P1022") { tapText("确定") }
        server.reply("/zxs/optdata/P3022_1", "")
        sends("/zxs/getlist/P1022") { rowView(0).findViewById<View>(R.id.del).performClick() }
        // Deleting sends the row id under the parameter name `pnRuleLessId`.
        assertEquals("U1", server.last("/zxs/optdata/P3022_1").params["pnRuleLessId"])
    }

    @Test
    fun p38ReportReviewRefused() {
        server.reply("/zxs/getlist/P1022", """{"rows":[{"pnRulelessId":"U2","reason":"吸烟","roomname":"104","phone":"137","addtime":0}]}""")
        open("23 举报审核")
        assertEquals("""{"status":0}""", request("/zxs/getlist/P1022").params["queryParam"])
        clickRow(0)
        assertEquals("吸烟 137", shown(R.id.repair_request_title) + " " + shown(R.id.repair_request_reporter))
        tap(R.id.repair_request_submit)
        dialog().findViewById<EditText>(R.id.desc).setText("证据不足")
        server.reply("/zxs/optdata/P3022_2", "已驳回")
        dialog().findViewById<View>(R.id.refuse).performClick()
        // Refusing goes through the dialog's refuse button and sends status 2 with the note.
        assertEquals("""{"pnRulelessId":"U2","checkmemo":"证据不足","status":2}""", request("/zxs/optdata/P3022_2").params["pnRuleLess"])
        assertEquals("已驳回", toast())
    }

    @Test
    fun formApiErrorsKeepTheFormOrSignOut() {
        server.reply("/zxs/getlist/P1021", """{"rows":[{"pnRepairId":"P2","reason":"漏水","roomname":"102","applytime":0}]}""")
        open("20 报修审核")
        request("/zxs/getlist/P1021")
        clickRow(0)
        tap(R.id.repair_request_submit)
        dialog().findViewById<EditText>(R.id.desc).setText("属实")
        server.replyError("/zxs/optdata/P3021_2", 500, "已被审核")
        dialog().findViewById<View>(R.id.confirm).performClick()
        request("/zxs/optdata/P3021_2")
        assertEquals("已被审核", toast())
        idle(600)
        // Even after the 600 ms wait, the failed review stays on the detail fragment instead of
        // returning to the list.
        assertEquals(RepairReviewsDetailFragment::class.java, act.curFragment!!.javaClass)
        server.replyError("/zxs/getlist/P1021", 302, "")
        // Going back reloads the list, which this time gets the 302 reply.
        sends("/zxs/getlist/P1021") { tap(R.id.title_back) }
        assertEquals("令牌失效，请重新进入", toast())
        assertEquals(null, base.bean.main.User.get().tenant)
    }
}
