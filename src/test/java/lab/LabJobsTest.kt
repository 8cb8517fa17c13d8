/*
 * Drives the lab app's main activity under Robolectric against a scripted fake server, with one
 * test per user flow: starting, ending and opening rooms by scan or face, room lists and room
 * actions, reservations, fault and violation reports, messages, balances and top-up. Each test
 * queues canned replies with server.reply, acts through the UI, then asserts on the parameters of
 * the request the app sent and on the toast, dialog or screen that follows. Replies are queued
 * before the action that triggers their request, and sends and request read back what was sent.
 * The private helpers at the end build the home screen from "code name [url]" menu strings, tap
 * menu cells, return scanner and gallery results, and read list rows through their adapters.
 */
package lab

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.AbsListView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import base.bean.main.Tenant
import base.bean.main.User
import com.seul8660.ysl.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import lab.fragment.balance.BalanceMainFragment
import lab.fragment.balance.BalanceRechargeFragment
import com.base.views.XWebView
import com.lxj.xpopup.core.BasePopupView
import lab.fragment.lab.LabMainFragment
import lab.fragment.repair.RepairReviewsMainFragment
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import support.AppTest
import java.io.File
import java.util.Base64

class LabJobsTest : AppTest() {
    /**
     * Narrowed to LabMainActivity so tests can read curFragment; each test assigns it through
     * start, either directly or through home and open.
     */
    override lateinit var act: LabMainActivity

    /**
     * Signs in without the home helper so the menu reply can carry index counts, a dialog notice
     * and menus. In this reply menu 1 lands under the first heading, menu 5 under the lab heading,
     * and the entry with a permUrl under the last heading.
     */
    @Test
    fun l0HomeShowsCountsNoticeAndMenuGrid() {
        signIn()
        server.reply("/zxs/getdata/getMenu", """{"appIndexVO":{"roomcount":3,"reservingcount":1,"usingcount":2,"timeunitcountStr":"5小时",
            "listNotice":[{"isdlg":true,"noticecontent":"实验室消毒"}],"listNewsImg":[]},
            "menus":[{"permName":"实验记录","permValue":"app:menus:1"},{"permName":"实验室列表","permValue":"app:menus:5"},{"permName":"校历","permValue":"x:9","permUrl":"http://web/cal"}]}""")
        act = start(LabMainActivity::class.java)
        assertEquals("m1", request("/zxs/getdata/getMenu").params["memberId"])
        // The four counters show roomcount, reservingcount, usingcount and timeunitcountStr in
        // that order, so 3, 1 and 2 are followed by the string exactly as sent.
        assertEquals("3 1 2 5小时", listOf(R.id.piano_room_free_count, R.id.piano_record_order_count, R.id.piano_record_up_count, R.id.piano_balance_count).joinToString(" ") { shown(it) })
        assertEquals("实验室消毒", (screen().findViewById<ViewGroup>(R.id.noticeView).getChildAt(0) as TextView).text)
        assertEquals(listOf("我的应用", "实验记录", "实验室应用", "实验室列表", "其他", "校历"),
            all(screen().findViewById(R.id.layout_menus)).filterIsInstance<TextView>().map { it.text.toString() })
    }

    /**
     * A resCode of 3601 on the start request makes the app poll P1023. A P1023 resCode of 0 ends
     * the poll and toasts its resMsg.
     */
    @Test
    fun l1StartByScanPollsUntilDeviceAnswers() {
        home()
        server.reply("/zxs/optdata/P1011", """{"resCode":3601,"executetimesplit":1,"executecount":3,"assignId":"A1","usingmark":7}""")
            .reply("/zxs/getdata/P1023", """{"resCode":0,"resMsg":"实验已开始"}""")
        scan(R.id.piano_up, "ROOM-1")
        val use = JSONObject(request("/zxs/optdata/P1011").params["usePnRoom"]!!)
        // The scanned text goes out as ewmcontent next to the signed-in membercode, with
        // assignType 12 for starting and isforce false on the first try.
        assertEquals("ROOM-1 S001 12 false", "${use["ewmcontent"]} ${use["membercode"]} ${use["assignType"]} ${use["isforce"]}")
        // qsd is built from the P1011 reply: usingmark 7 and assignId A1 come from that reply, and
        // assignType 12 is the start type.
        assertEquals("""{"usingmark":7,"assignType":12,"assignId":"A1"}""", request("/zxs/getdata/P1023").params["qsd"])
        assertEquals("实验已开始", toast())
    }

    /**
     * Ending uses P1012 with assignType 13. Here resCode 1 also leads to the P1023 poll, and that
     * poll carries 13 instead of the start type.
     */
    @Test
    fun l2EndByScan() {
        home()
        server.reply("/zxs/optdata/P1012", """{"resCode":1,"assignId":"A2","usingmark":8}""")
            .reply("/zxs/getdata/P1023", """{"resCode":0,"resMsg":"已退结"}""")
        scan(R.id.piano_down, "ROOM-2")
        val fin = JSONObject(request("/zxs/optdata/P1012").params["finishUsePnRoomIssue"]!!)
        assertEquals("ROOM-2 S001 13", "${fin["ewmcontent"]} ${fin["membercode"]} ${fin["assignType"]}")
        assertEquals("""{"usingmark":8,"assignType":13,"assignId":"A2"}""", request("/zxs/getdata/P1023").params["qsd"])
        assertEquals("已退结", toast())
    }

    /**
     * With the tenant's facedatamodule flag on, the face button offers a choice. The end choice
     * asks for confirmation before P3027 goes out with only the membercode, and the reply's resMsg
     * is toasted.
     */
    @Test
    fun l3EndByFace() {
        home { facedatamodule = true }
        tap(R.id.piano_face)
        tapText("下琴")
        server.reply("/zxs/optdata/P3027", """{"resMsg":"退结成功"}""")
        tapText("确定")
        assertEquals("""{"membercode":"S001"}""", request("/zxs/optdata/P3027").params["faceLowerRoom"])
        assertEquals("退结成功", toast())
    }

    /**
     * P1013 answers with plain text instead of JSON, and that text is toasted unchanged; the open
     * request uses assignType 10.
     */
    @Test
    fun l4OpenRoomByScan() {
        home()
        server.reply("/zxs/optdata/P1013", "门已打开")
        scan(R.id.piano_open, "ROOM-3")
        val open = JSONObject(request("/zxs/optdata/P1013").params["usePnRoomOpenDoorIssue"]!!)
        assertEquals("ROOM-3 S001 10", "${open["ewmcontent"]} ${open["membercode"]} ${open["assignType"]}")
        assertEquals("门已打开", toast())
    }

    /**
     * The start choice first lists the member's rooms from P1001_4 under the face-use title.
     * Tapping a room sends P1011 with that pnRoomId, assignType 32 and terminaltype 5. After a
     * 3602 reply, the poll that follows carries assignType 12.
     */
    @Test
    fun l5StartByFaceOnPickedRoom() {
        home { facedatamodule = true }
        server.reply("/zxs/getlist/P1001_4", """[{"pnRoomId":"R9","roomname":"化学实验室","musicalTypeName":"通风橱"}]""")
        tap(R.id.piano_face)
        tapText("上琴")
        val query = JSONObject(request("/zxs/getlist/P1001_4").params["queryParam"]!!)
        assertEquals("S001", query["memberCode"])
        assertEquals("扫脸使用", shown(R.id.title_text))
        assertEquals("化学实验室", row(0, R.id.name, R.id.gridView))
        server.reply("/zxs/optdata/P1011", """{"resCode":3602,"executetimesplit":1,"executecount":1,"assignId":"A5","usingmark":5}""")
            .reply("/zxs/getdata/P1023", """{"resCode":0,"resMsg":"实验已开始"}""")
        clickRow(0, R.id.gridView)
        val use = JSONObject(request("/zxs/optdata/P1011").params["usePnRoom"]!!)
        assertEquals("R9 32 5", "${use["pnRoomId"]} ${use["assignType"]} ${use["terminaltype"]}")
        assertEquals("""{"usingmark":5,"assignType":12,"assignId":"A5"}""", request("/zxs/getdata/P1023").params["qsd"])
        assertEquals("实验已开始", toast())
    }

    @Test
    fun l6MachineCardMenusScanAndJump() {
        // Menu 29 starts the scanner as soon as it opens, so the result is handed back without
        // tapping a button. The scanned device code goes out in M3002 jumpAssigning with
        // assigntype 26.
        open("29 管理界面")
        server.reply("/zxs/optdata/M3002", "已跳转管理界面")
        scanned("DEV-29")
        assertEquals("""{"ewmcontent":"DEV-29","membercode":"S001","assigntype":26}""", request("/zxs/optdata/M3002").params["jumpAssigning"])
        assertEquals("已跳转管理界面", toast())
    }

    /**
     * Menu 12 asks for confirmation before acting on every room. The request carries no room
     * fields and assigntype 8, and an empty reply still shows the fixed success toast.
     */
    @Test
    fun l7ActionOnAllRoomsAfterConfirm() {
        open("12 应急开门")
        assertEquals("确定打开所有实验室？", all(dialog().window!!.decorView).filterIsInstance<TextView>()[0].text)
        server.reply("/zxs/optdata/10017", "")
        tapText("确定")
        assertEquals("""{"membercode":"S001","assigntype":8}""", request("/zxs/optdata/10017").params["openDoor"])
        assertEquals("执行成功", toast())
    }

    /**
     * The list starts with areaId 0 and an empty roomname. The second column shows statusname for
     * a free room but membername for an occupied one.
     */
    @Test
    fun l8LabListFiltersByStatusAndArea() {
        server.reply("/zxs/getlist/P1001_1", """{"rows":[{"pnRoomId":"R1","roomname":"物理实验室","statusname":"空闲","hname":"A栋"},
            {"pnRoomId":"R2","roomname":"化学实验室","statusname":"实验中","membername":"李四","hname":"B栋"}]}""")
        open("5 实验室列表")
        assertEquals("""{"areaId":0,"roomname":""}""", request("/zxs/getlist/P1001_1").params["queryParam"])
        assertEquals("实验室列表", shown(R.id.title_text))
        assertEquals("物理实验室 空闲, 化学实验室 李四", (0..1).joinToString { row(it, R.id.name, R.id.gridView) + " " + row(it, R.id.type, R.id.gridView) })
        tap(R.id.select_type)
        // Picking the third status option filters the loaded rows locally down to the one match,
        // and the label shows that status with its count of 1.
        pick(2)
        assertEquals("实验中 1", shown(R.id.select_type))
        assertEquals(listOf("化学实验室"), (0 until list(R.id.gridView).adapter.count).map { row(it, R.id.name, R.id.gridView) })
        // Choosing an area loads the tree from treeArea, then reloads the list with areaId 4 and
        // shows the path under the root entry.
        server.reply("/zxs/getlist/treeArea", """{"rows":[{"areaId":4,"areaname":"东校区","children":[]}]}""")
        tap(R.id.select_area)
        request("/zxs/getlist/treeArea")
        assertEquals("""{"areaId":4,"roomname":""}""", sends("/zxs/getlist/P1001_1") { pick(0) }.params["queryParam"])
        assertEquals("所有区域/东校区", shown(R.id.select_area))
    }

    /**
     * Menu 11 lists rooms. A confirmed row click sends openDoor with that room's pnRoomId and
     * roomname plus assigntype 7.
     */
    @Test
    fun l9ActionOnOneRoomAfterConfirm() {
        server.reply("/zxs/getlist/P1001_1", """{"rows":[{"pnRoomId":"R1","roomname":"物理实验室","statusname":"空闲"}]}""")
        open("11 一键开门")
        request("/zxs/getlist/P1001_1")
        assertEquals("一键开门", shown(R.id.title_text))
        clickRow(0, R.id.gridView)
        server.reply("/zxs/optdata/10017", "")
        tapText("确定")
        assertEquals("""{"membercode":"S001","pnRoomId":"R1","roomname":"物理实验室","assigntype":7}""", request("/zxs/optdata/10017").params["openDoor"])
        assertEquals("执行成功", toast())
    }

    /**
     * Each list screen must keep the assigntype of the menu that opened it. After menu 11 is
     * opened and left, menu 33 must send 34 instead of 7 and show its own title.
     */
    @Test
    fun fanMenuActsWithItsOwnTypeNotTheLastMenus() {
        server.reply("/zxs/getlist/P1001_1", """{"rows":[{"pnRoomId":"R1","roomname":"物理实验室","statusname":"空闲"}]}""")
        home("11 一键开门", "33 风扇开")
        sends("/zxs/getlist/P1001_1") { menu("一键开门") }
        tap(R.id.title_back)
        sends("/zxs/getlist/P1001_1") { menu("风扇开") }
        assertEquals("开风扇", shown(R.id.title_text))
        clickRow(0, R.id.gridView)
        server.reply("/zxs/optdata/10017", "")
        tapText("确定")
        assertEquals(34, JSONObject(request("/zxs/optdata/10017").params["openDoor"]!!)["assigntype"])
    }

    /**
     * An empty url in the mourl reply toasts that video is unavailable and starts nothing. A
     * non-empty url starts VideoControlActivity.
     */
    @Test
    fun l10VideoOfRoomOpensItsPlayer() {
        server.reply("/zxs/getlist/P1001_1", """{"rows":[{"pnRoomId":"R1","roomname":"物理实验室","statusname":"空闲"}]}""")
        open("24 视频监控")
        request("/zxs/getlist/P1001_1")
        server.reply("/zxs/getdata/mourl", """{"url":"","isNewMonitor":false}""")
        clickRow(0, R.id.gridView)
        assertEquals("R1", request("/zxs/getdata/mourl").params["pnRoomId"])
        assertEquals("该房间视频监控不可用", toast())
        server.reply("/zxs/getdata/mourl", """{"url":"http://cam/r1","isNewMonitor":false,"isVoice":true}""")
        sends("/zxs/getdata/mourl") { clickRow(0, R.id.gridView) }
        val started = shadowOf(act).nextStartedActivity
        assertEquals(VideoControlActivity::class.java.name, started.component!!.className)
        // The player is built from the same intent the app started, so its title and loaded page
        // come from what the list passed along.
        val player = Robolectric.buildActivity(VideoControlActivity::class.java, started).setup().get()
        assertEquals("物理实验室", player.text(R.id.title_text))
        assertEquals("http://cam/r1", shadowOf(player.findViewById<XWebView>(R.id.xWebView).webView).lastLoadedUrl)
    }

    /**
     * Current records come from P1007, and history comes from P1008 on the second tab; both
     * queries send membercode and memberId. status 1 shows as in use, usedcount 1 as yes, and a
     * history timelong of 45 as 45 minutes.
     */
    @Test
    fun l11UsageRecordsCurrentAndHistory() {
        server.reply("/zxs/getlist/P1007", """{"rows":[{"pnRoomname":"物理实验室","pnRoomId":"R1","status":1,"maxtimelong":60,"usedcount":1}]}""")
        open("1 实验记录")
        assertEquals("""{"membercode":"S001","memberId":"m1"}""", request("/zxs/getlist/P1007").params["queryParam"])
        assertEquals("物理实验室 使用中 是", listOf(R.id.piano_record_name, R.id.piano_record_status, R.id.piano_record_value_4).joinToString(" ") { row(0, it) })
        server.reply("/zxs/getlist/P1008", """{"rows":[{"pnRoomname":"化学实验室","pnRoomId":"R2","timelong":45}]}""")
        assertEquals("""{"membercode":"S001","memberId":"m1"}""", sends("/zxs/getlist/P1008") { tab(1) }.params["queryParam"])
        assertEquals("化学实验室 已结束 45分钟", listOf(R.id.piano_record_name, R.id.piano_record_status, R.id.piano_record_value_4).joinToString(" ") { row(0, it) })
    }

    /**
     * reservestatus 1 shows as a successful reservation with its 30-minute length. Tapping a row
     * and confirming sends P3009 with that reserveId, toasts the msg and reloads P1009.
     */
    @Test
    fun l12MyReservationsAndCancel() {
        server.reply("/zxs/getlist/P1009", """{"rows":[{"reserveId":"V1","pnRoomname":"物理实验室","pnRoomId":"R1","reservestatus":1,"reservetimelong":30}]}""")
        open("2 预约记录")
        assertEquals("""{"reserveStart":"","reserveEnd":"","membercode":"S001"}""", request("/zxs/getlist/P1009").params["queryParam"])
        assertEquals("物理实验室 预约成功 30分钟", listOf(R.id.piano_record_name, R.id.piano_record_value_3, R.id.piano_record_value_4).joinToString(" ") { row(0, it) })
        clickRow(0)
        server.reply("/zxs/optdata/P3009", """{"msg":"取消成功"}""")
        sends("/zxs/getlist/P1009") { tapText("确定") }
        assertEquals("V1", server.last("/zxs/optdata/P3009").params["reserveId"])
        assertEquals("取消成功", toast())
        // The second tab queries P1009_1 by memberId, and isfinish 3 shows as cancelled.
        server.reply("/zxs/getlist/P1009_1", """{"rows":[{"pnRoomname":"化学实验室","isfinish":3}]}""")
        assertEquals("m1", JSONObject(sends("/zxs/getlist/P1009_1") { tab(1) }.params["queryParam"]!!)["memberId"])
        assertEquals("化学实验室 取消预约", row(0, R.id.piano_record_name) + " " + row(0, R.id.piano_record_status))
    }

    /**
     * The date confirmed in the picker is read back from its label. It must reappear as
     * dateTimeStart in the room and device queries and as reservetimespot in the order.
     */
    @Test
    fun l13ReserveLabWithTeacherAndDevice() {
        home()
        tap(R.id.piano_order)
        tap(R.id.select_date)
        dialog().findViewById<View>(R.id.confirm).performClick()
        val date = shown(R.id.select_date)
        server.reply("/zxs/getlist/L1009_3", """[{"labRoomId":"L7","roomname":"物理实验室","minutePerUnit":60}]""").reply("/zxs/getlist/P1009_4", "[]")
        tap(R.id.bt_order)
        assertEquals(date, JSONObject(request("/zxs/getlist/L1009_3").params["queryParam"]!!)["dateTimeStart"])
        // Clicking a room loads P1009_4 for its labRoomId L7, sent as pnRoomId, with an empty
        // equmark because no device is chosen yet.
        item(0).performClick()
        assertEquals("""{"dateTimeStart":"$date","pnRoomId":"L7","equmark":""}""", request("/zxs/getlist/P1009_4").params["queryParam"])
        tap(R.id.room_project_type)
        pick(0)
        listOf(R.id.room_project_count to "3", R.id.room_project_phone to "138", R.id.room_project_name to "光学", R.id.room_project_desc to "激光器").forEach { (id, t) -> type(id, t) }
        tap(R.id.room_project_teacher)
        type(R.id.search_text, "王")
        server.reply("/zxs/getlist/10006", """{"rows":[{"memberId":"T1","membercode":"T001","membername":"王老师"}],"total":1}""")
        // Searching for the teacher sends member query 10006. The picked teacher goes into
        // teachers with memberId T1 as teacherCode and the membername as teacherName.
        sends("/zxs/getlist/10006") { tap(R.id.room_btn_order) }
        item(0).performClick()
        tap(R.id.btn_confirm)
        server.reply("/zxs/getlist/L1024", """{"rows":[{"equId":"E1","equname":"显微镜"}]}""")
        assertEquals("""{"roomId":"L7"}""", sends("/zxs/getlist/L1024") { tap(R.id.room_device) }.params["queryParam"])
        // Devices come from L1024 by roomId and are picked in an XPopup, so popup() is searched
        // instead of the screen. The protocol row is tapped before ordering, and the reply code 1
        // brings up the success dialog.
        item(0, popup()).performClick()
        popup().findViewById<View>(R.id.btn_confirm).performClick()
        tap(R.id.order_protocols_layout)
        server.reply("/zxs/optdata/P1009", """{"code":1}""")
        tap(R.id.room_btn_order)
        val order = JSONObject(request("/zxs/optdata/P1009").params["reservePnRoom"]!!)
        // The first project type option appears in projTypleNmaes. reservetimelong is 30 here even
        // though the room reports minutePerUnit 60.
        assertEquals("L7 毕业论文（设计） 王老师 显微镜 $date 30", listOf("pnRoomId", "projTypleNmaes", "teacher", "devNames", "reservetimespot", "reservetimelong").joinToString(" ") { "${order[it]}" })
        assertEquals("""[{"teacherName":"王老师","teacherCode":"T1"}]""", order.getJSONArray("teachers").toString())
        assertEquals("预约成功", all(dialog().window!!.decorView).filterIsInstance<TextView>()[0].text)
    }

    @Test
    fun l14ReserveInstrumentAsksForProjectType() {
        // Menu 101 queries L1009_3 filtered by equtypename and lists workstations. Setting the
        // date on the detail screen loads P1009_4. Ordering without a project type only toasts, so
        // P1009 is never sent.
        server.reply("/zxs/getlist/L1009_3", """[{"labRoomId":"L8","roomname":"工位3","hname":"C栋","minutePerUnit":60}]""")
        open("101 预约仪器")
        assertEquals("工位控制器", JSONObject(request("/zxs/getlist/L1009_3").params["queryParam"]!!)["equtypename"])
        assertEquals("预约仪器 工位3", shown(R.id.title_text) + " " + (item(0) as ViewGroup).findViewById<TextView>(R.id.text).text)
        item(0).performClick()
        idle()
        assertEquals("工位3", shown(R.id.room_name))
        tap(R.id.room_date)
        server.reply("/zxs/getlist/P1009_4", "[]")
        sends("/zxs/getlist/P1009_4") { dialog().findViewById<View>(R.id.confirm).performClick() }
        tap(R.id.room_btn_order)
        assertEquals("请选择项目实验类型", toast())
        assertEquals(null, server.last("/zxs/optdata/P1009"))
    }

    /**
     * The approval list query holds only empty date bounds. Refusing with an empty remark toasts a
     * prompt and sends nothing. Confirming with a remark sends P1009_3 as plain params with
     * reserveId, status 1 and that remark.
     */
    @Test
    fun l15ApproveReservation() {
        server.reply("/zxs/getlist/P1009_6", """{"rows":[{"reserveId":"V3","pnRoomname":"物理实验室","membername":"李四","applyProj":"光学"}],"total":1}""")
        open("35 预约审批")
        assertEquals("""{"reserveStart":"","reserveEnd":""}""", request("/zxs/getlist/P1009_6").params["queryParam"])
        assertEquals("李四", (item(0) as ViewGroup).findViewById<TextView>(R.id.piano_record_value_5).text)
        item(0).performClick()
        idle()
        assertEquals("物理实验室 光学", shown(R.id.room_name) + " " + shown(R.id.order_project_name))
        tap(R.id.bt_confirm)
        dialog().findViewById<View>(R.id.refuse).performClick()
        assertEquals("请输入拒绝说明", toast())
        dialog().findViewById<EditText>(R.id.desc).setText("同意")
        server.reply("/zxs/optdata/P1009_3", "")
        dialog().findViewById<View>(R.id.confirm).performClick()
        val sent = request("/zxs/optdata/P1009_3").params
        assertEquals("V3 1 同意", "${sent["reserveId"]} ${sent["status"]} ${sent["remark"]}")
        assertEquals("审批成功", toast())
    }

    /**
     * Checks run in a fixed order: a missing title is reported first. Once title, phone and room
     * are filled, the missing image is reported. The upload reply's path becomes imgurl in the
     * P1021 body.
     */
    @Test
    fun l16ReportFaultWithRoomAndPhoto() {
        open("6 故障报修")
        tap(R.id.repair_request_submit)
        assertEquals("请填写报修问题", toast())
        type(R.id.repair_request_title, "灯不亮")
        type(R.id.repair_request_reporter, "138")
        pickRoom()
        tap(R.id.repair_request_submit)
        assertEquals("请先上传图片", toast())
        photo()
        server.reply("/zxs/optdata/P1021", "")
        tap(R.id.repair_request_submit)
        val repair = JSONObject(request("/zxs/optdata/P1021").params["pnRepair"]!!)
        assertEquals("灯不亮 物理实验室 138 /up/1.jpg", "${repair["reason"]} ${repair["roomname"]} ${repair["linkman"]} ${repair["imgurl"]}")
        assertEquals("报修成功", all(dialog().window!!.decorView).filterIsInstance<TextView>()[0].text)
    }

    /**
     * The own-report list queries status as the string "0" together with memberId. Modify reopens
     * the form filled from the row. Saving sends P3021 with the edited reason and the same
     * pnRepairId and imgurl. Delete sends P3021_1 with repairId and reloads the list.
     */
    @Test
    fun l17MyFaultReportsEditAndDelete() {
        server.reply("/zxs/getlist/P1021", """{"rows":[{"pnRepairId":"P1","reason":"灯不亮","roomname":"物理实验室","linkman":"138","imgurl":"/up/1.jpg"}]}""")
        open("3 报修记录")
        assertEquals("""{"status":"0","memberId":"m1"}""", request("/zxs/getlist/P1021").params["queryParam"])
        assertEquals("灯不亮", row(0, R.id.title))
        rowView(0).findViewById<View>(R.id.modify).performClick()
        idle()
        assertEquals("物理实验室", shown(R.id.repair_request_room))
        type(R.id.repair_request_title, "灯闪烁")
        server.reply("/zxs/optdata/P3021", "")
        tap(R.id.repair_request_submit)
        val repair = JSONObject(request("/zxs/optdata/P3021").params["pnRepair"]!!)
        assertEquals("P1 灯闪烁 /up/1.jpg", "${repair["pnRepairId"]} ${repair["reason"]} ${repair["imgurl"]}")
        tapText("确定")
        server.reply("/zxs/optdata/P3021_1", "")
        sends("/zxs/getlist/P1021") { rowView(0).findViewById<View>(R.id.del).performClick() }
        assertEquals("P1", server.last("/zxs/optdata/P3021_1").params["repairId"])
    }

    /**
     * The pending list queries status as the number 0. The audit dialog rejects an empty note and
     * then sends status 1 with checkmemo. After 500 ms the screen returns to the repair list
     * fragment.
     */
    @Test
    fun l18ReviewFaultReport() {
        server.reply("/zxs/getlist/P1021", """{"rows":[{"pnRepairId":"P2","reason":"漏水","roomname":"化学实验室"}]}""")
        open("20 报修审核")
        assertEquals("""{"status":0}""", request("/zxs/getlist/P1021").params["queryParam"])
        clickRow(0)
        assertEquals("漏水 化学实验室", shown(R.id.repair_request_title) + " " + shown(R.id.repair_request_room))
        tap(R.id.repair_request_submit)
        dialog().findViewById<View>(R.id.confirm).performClick()
        assertEquals("请输入审核说明", toast())
        dialog().findViewById<EditText>(R.id.desc).setText("属实")
        server.reply("/zxs/optdata/P3021_2", "审核成功")
        dialog().findViewById<View>(R.id.confirm).performClick()
        assertEquals("""{"pnRepairId":"P2","checkmemo":"属实","status":1}""", request("/zxs/optdata/P3021_2").params["pnRepair"])
        assertEquals("审核成功", toast())
        idle(500)
        assertEquals(RepairReviewsMainFragment::class.java, act.curFragment!!.javaClass)
    }

    /**
     * The maintenance list queries status "1". Receiving sends P3021_3 with the signed-in member's
     * name, and after 500 ms the list reloads. The second tab lists status "3", and feedback sends
     * status 4 with the typed solutions.
     */
    @Test
    fun l19ReceiveAndFinishRepair() {
        server.reply("/zxs/getlist/P1021", """{"rows":[{"pnRepairId":"P3","reason":"断电","roomname":"物理实验室"}]}""")
        open("21 报修维护")
        assertEquals("""{"status":"1"}""", request("/zxs/getlist/P1021").params["queryParam"])
        clickRow(0)
        server.reply("/zxs/optdata/P3021_3", "接收成功")
        tap(R.id.repair_request_submit)
        assertEquals("""{"pnRepairId":"P3","membername":"张三"}""", request("/zxs/optdata/P3021_3").params["pnRepair"])
        assertEquals("接收成功", toast())
        sends("/zxs/getlist/P1021") { idle(500) }
        assertEquals("""{"status":"3"}""", sends("/zxs/getlist/P1021") { tab(1) }.params["queryParam"])
        clickRow(0)
        tap(R.id.repair_request_submit)
        dialog().findViewById<EditText>(R.id.desc).setText("已换保险丝")
        server.reply("/zxs/optdata/P3021_4", "反馈成功")
        dialog().findViewById<View>(R.id.confirm).performClick()
        assertEquals("""{"pnRepairId":"P3","solutions":"已换保险丝","status":4}""", request("/zxs/optdata/P3021_4").params["pnRepair"])
        assertEquals("反馈成功", toast())
    }

    /**
     * With only a title filled, the missing room is reported first. The report goes to P1022 and
     * carries phone where fault reports carry linkman.
     */
    @Test
    fun l20ReportViolationWithRoomAndPhoto() {
        open("15 违规举报")
        type(R.id.repair_request_title, "吸烟")
        tap(R.id.repair_request_submit)
        assertEquals("请选择房间", toast())
        pickRoom()
        type(R.id.repair_request_reporter, "139")
        photo()
        server.reply("/zxs/optdata/P1022", "")
        tap(R.id.repair_request_submit)
        val report = JSONObject(request("/zxs/optdata/P1022").params["pnRuleLess"]!!)
        assertEquals("吸烟 物理实验室 139 /up/1.jpg", "${report["reason"]} ${report["roomname"]} ${report["phone"]} ${report["imgurl"]}")
        assertEquals("举报成功", all(dialog().window!!.decorView).filterIsInstance<TextView>()[0].text)
    }

    /**
     * Follows the same edit-and-delete flow as fault reports, on P1022, P3022 and P3022_1. The
     * edited content field is sent as memo, and the delete key is pnRuleLessId.
     */
    @Test
    fun l21MyViolationReportsEditAndDelete() {
        server.reply("/zxs/getlist/P1022", """{"rows":[{"pnRulelessId":"U1","reason":"吸烟","roomname":"物理实验室","phone":"139","imgurl":"/up/2.jpg"}]}""")
        open("17 举报列表")
        assertEquals("""{"status":0,"memberId":"m1"}""", request("/zxs/getlist/P1022").params["queryParam"])
        rowView(0).findViewById<View>(R.id.modify).performClick()
        idle()
        type(R.id.repair_request_content, "走廊吸烟")
        server.reply("/zxs/optdata/P3022", "")
        tap(R.id.repair_request_submit)
        val report = JSONObject(request("/zxs/optdata/P3022").params["pnRuleLess"]!!)
        assertEquals("U1 走廊吸烟 139 /up/2.jpg", "${report["pnRulelessId"]} ${report["memo"]} ${report["phone"]} ${report["imgurl"]}")
        tapText("确定")
        server.reply("/zxs/optdata/P3022_1", "")
        sends("/zxs/getlist/P1022") { rowView(0).findViewById<View>(R.id.del).performClick() }
        assertEquals("U1", server.last("/zxs/optdata/P3022_1").params["pnRuleLessId"])
    }

    /**
     * The refuse button sends P3022_2 with status 2 and the typed checkmemo, and the plain-text
     * reply is toasted.
     */
    @Test
    fun l22ReviewViolationReport() {
        server.reply("/zxs/getlist/P1022", """{"rows":[{"pnRulelessId":"U2","reason":"吸烟","roomname":"物理实验室","phone":"139"}]}""")
        open("23 举报审核")
        assertEquals("""{"status":0}""", request("/zxs/getlist/P1022").params["queryParam"])
        clickRow(0)
        assertEquals("吸烟 139", shown(R.id.repair_request_title) + " " + shown(R.id.repair_request_reporter))
        tap(R.id.repair_request_submit)
        dialog().findViewById<EditText>(R.id.desc).setText("证据不足")
        server.reply("/zxs/optdata/P3022_2", "已驳回")
        dialog().findViewById<View>(R.id.refuse).performClick()
        assertEquals("""{"pnRulelessId":"U2","checkmemo":"证据不足","status":2}""", request("/zxs/optdata/P3022_2").params["pnRuleLess"])
        assertEquals("已驳回", toast())
    }

    /**
     * The list queries memberstatustypeId "92". Refusing sends "164" and approving sends "162" for
     * the tapped member, and each plain-text reply is toasted.
     */
    @Test
    fun l23HeadTeacherRefusesAndApprovesMember() {
        server.reply("/zxs/getlist/10006", """{"rows":[{"memberId":"M7","membercode":"S007","membername":"赵六","classname":"一班","memberstatustypeId":92}]}""")
        open("19 班主任审核")
        assertEquals("""{"memberstatustypeId":"92"}""", request("/zxs/getlist/10006").params["queryParam"])
        assertEquals("班主任审核 赵六 一班", shown(R.id.title_text) + " " + row(0, R.id.member_name) + " " + row(0, R.id.member_desc))
        clickRow(0)
        assertEquals("赵六 M7 S007", shown(R.id.member_name) + " " + shown(R.id.member_id) + " " + shown(R.id.member_code))
        server.reply("/zxs/optdata/M3000", "已拒绝")
        tap(R.id.refuse)
        assertEquals("""{"memberId":"M7","memberstatustypeId":"164"}""", request("/zxs/optdata/M3000").params["member"])
        assertEquals("已拒绝", toast())
        clickRow(0)
        server.reply("/zxs/optdata/M3000", "审核通过")
        tap(R.id.confirm)
        assertEquals("""{"memberId":"M7","memberstatustypeId":"162"}""", request("/zxs/optdata/M3000").params["member"])
        assertEquals("审核通过", toast())
    }

    /**
     * Opening messages loads only 10022; notices from 10018 are not requested until the first tab
     * is selected. Clicking a message sends 70022_1 with its msgId and shows its text.
     */
    @Test
    fun l24MessagesNoticesAndNews() {
        server.reply("/zxs/getlist/10022", """{"rows":[{"msgId":"9","msgcontent":"明天停课","addtime":0,"isreaded":false}]}""")
        open("4 我的消息")
        request("/zxs/getlist/10022")
        assertEquals(null, server.last("/zxs/getlist/10018"))
        assertEquals("明天停课", row(0, R.id.msg_text))
        clickRow(0)
        assertEquals("9", request("/zxs/optdata/70022_1").params["msgId"])
        assertEquals("明天停课", shown(R.id.text))
        tap(R.id.title_back)
        server.reply("/zxs/getlist/10018", """{"rows":[{"noticecontent":"实验室消毒","addusername":"教务处","addtime":0}]}""")
        assertEquals("""{"medias":"1"}""", sends("/zxs/getlist/10018") { tab(0) }.params["queryParam"])
        assertEquals("发布人：教务处", row(0, R.id.notice_type))
        server.reply("/zxs/getlist/10021", """{"rows":[{"newsId":5,"contenttitle":"校运会","newstypename":"体育","addtime":0}]}""")
        assertEquals("""{"ischeck":"1"}""", sends("/zxs/getlist/10021") { tab(1) }.params["queryParam"])
        // News detail from getdata 10021 is rendered through loadDataWithBaseURL, not through a
        // URL load.
        server.reply("/zxs/getdata/10021", """{"contenttext":"<p>开幕</p>"}""")
        clickRow(0)
        assertEquals("5", request("/zxs/getdata/10021").params["newsId"])
        assertEquals("<p>开幕</p>", shadowOf(screen().findViewById<XWebView>(R.id.xWebView).webView).lastLoadDataWithBaseURL.data)
    }

    /**
     * Deleting a message sends msgIds as a JSON array and reloads 10022_1. Publishing needs at
     * least one class.
     */
    @Test
    fun l25PublishMessageToChosenClasses() {
        server.reply("/zxs/getlist/10022_1", """{"rows":[{"msgId":"9","msgcontent":"明天停课","addtime":0}]}""")
        open("10 消息发布")
        request("/zxs/getlist/10022_1")
        server.reply("/zxs/optdata/70022", "")
        sends("/zxs/getlist/10022_1") { rowView(0).findViewById<View>(R.id.del).performClick() }
        assertEquals("""["9"]""", server.last("/zxs/optdata/70022").params["msgIds"])
        tap(R.id.title_add)
        tap(R.id.message_submit_submit)
        assertEquals("请选择发布班级", toast())
        // Classes from 10003_1 appear as checkboxes, the label counts the checked ones, and their
        // ids go out as acceptpersonvalues.
        server.reply("/zxs/getlist/10003_1", """[{"id":"C1","label":"一班"},{"id":"C2","label":"二班"}]""")
        sends("/zxs/getlist/10003_1") { tap(R.id.message_submit_class_layout) }
        all(screen().findViewById(R.id.layout)).filterIsInstance<CheckBox>().first { it.text == "二班" }.performClick()
        tap(R.id.confirm)
        assertEquals("已选择1个班级", shown(R.id.message_submit_class_text))
        type(R.id.message_submit_content, "周五实验取消")
        server.reply("/zxs/optdata/10022", "")
        tap(R.id.message_submit_submit)
        assertEquals("""{"msgcontent":"周五实验取消","acceptpersonvalues":["C2"]}""", request("/zxs/optdata/10022").params["message"])
        assertEquals("发布成功", all(dialog().window!!.decorView).filterIsInstance<TextView>()[0].text)
    }

    /**
     * The monitor shows allRoom, usingRoom and freeRoom plus the three counts from PI100_2.
     * Tapping the in-use count lists P1007 filtered by status 1, with the user in the fifth value
     * column.
     */
    @Test
    fun l26UsageMonitorAndRoomsInUse() {
        server.reply("/zxs/getdata/PI100_2", """{"allRoom":10,"usingRoom":4,"freeRoom":5,"reservRoom":1,"other":0,"todayUseCount":7,"todayReserveCount":3,"oldUseCount":90}""")
        open("9 用户监控")
        request("/zxs/getdata/PI100_2")
        assertEquals("10 4 5 7 3 90", listOf(R.id.room_all, R.id.room_use, R.id.room_free, R.id.count_use, R.id.count_order, R.id.count_history).joinToString(" ") { shown(it) })
        server.reply("/zxs/getlist/P1007", """{"rows":[{"pnRoomname":"物理实验室","status":1,"membername":"李四"}]}""")
        tap(R.id.room_use)
        assertEquals("""{"status":1}""", request("/zxs/getlist/P1007").params["queryParam"])
        assertEquals("物理实验室 李四", row(0, R.id.piano_record_name) + " " + row(0, R.id.piano_record_value_5))
    }

    /**
     * Both date bounds default to today, and openType is 0. The row's submit opens a dialog that
     * requires content.
     */
    @Test
    fun l27CourseOpeningRecordsClass() {
        server.reply("/zxs/getlist/courseInfo", """{"rows":[{"id":12,"coursesName":"大学物理","useCourseName":"光学实验","roomName":"物理实验室","roomId":"L7"}],"total":1}""")
        open("100 课程开课")
        val today = shown(R.id.select_date_start)
        assertEquals("""{"openType":0,"addTimeStart":"$today","addTimeEnd":"$today"}""", request("/zxs/getlist/courseInfo").params["queryParam"])
        assertEquals("大学物理", (item(0) as ViewGroup).findViewById<TextView>(R.id.class_content_1).text)
        item(0).findViewById<View>(R.id.class_submit).performClick()
        tapText("确定")
        assertEquals("实验内容为必填项", toast())
        listOf(R.id.class_content_1 to "折射", R.id.class_content_2 to "28", R.id.class_content_3 to "30", R.id.class_content_4 to "棱镜", R.id.class_content_7 to "2")
            .forEach { (id, t) -> dialog().findViewById<EditText>(id).setText(t) }
        server.reply("/zxs/optdata/courseInput", "")
        tapText("确定")
        val course = JSONObject(request("/zxs/optdata/courseInput").params["courseOpenInfo"]!!)
        // The dialog fields map to labContent, actually, todd, useGoods and groupNum, sent with
        // the row id 12.
        assertEquals("12 折射 28 30 棱镜 2", "${course["id"]} ${course["labContent"]} ${course["actually"]} ${course["todd"]} ${course["useGoods"]} ${course["groupNum"]}")
        assertEquals("保存成功", all(dialog().window!!.decorView).filterIsInstance<TextView>()[0].text)
    }

    /**
     * A menu with a permUrl opens a WebView inside the menus layout on that page. No request is
     * made beyond the menu load.
     */
    @Test
    fun l28WebMenuLoadsItsPage() {
        open("32 学校统计 http://web/stat")
        assertEquals("学校统计", shown(R.id.title_text))
        val web = all(screen().findViewById(R.id.menus_cloud_layout)).filterIsInstance<WebView>().first()
        assertEquals("http://web/stat", shadowOf(web).lastLoadedUrl)
        assertEquals(listOf("/zxs/getdata/getMenu"), server.requests().map { it.path })
    }

    /**
     * A menu code with no screen toasts that it is not open yet and leaves the home fragment on
     * top.
     */
    @Test
    fun menusWithoutScreenAreNotOpen() {
        open("56 解锁卡")
        assertEquals("暂未开放", toast())
        assertEquals(LabMainFragment::class.java, act.curFragment!!.javaClass)
    }

    /**
     * Without the online top-up flag the submit button stays hidden. Tapping an entry loads P1014
     * by its balancetypename and memberId, and a record with timeValue 10 shows as +10.0.
     */
    @Test
    fun l29TimeBalanceAndItsRecords() {
        home()
        server.reply("/zxs/getlist/P1014_2", """[{"timeType":"实验计时","timeValue":12}]""")
        tap(R.id.piano_balance)
        assertEquals("m1", request("/zxs/getlist/P1014_2").params["memberId"])
        val entry = screen().findViewById<ViewGroup>(R.id.balance_main_layout).getChildAt(0)
        assertEquals("实验计时 12", entry.findViewById<TextView>(R.id.name).text.toString() + " " + entry.findViewById<TextView>(R.id.value).text)
        assertEquals(View.GONE, screen().findViewById<View>(R.id.submit).visibility)
        server.reply("/zxs/getlist/P1014", """{"rows":[{"balancetypename":"实验计时","recordMemo":"已支付","timemoney":5,"timeValue":10}]}""")
        entry.performClick()
        idle()
        assertEquals("实验计时 m1", JSONObject(request("/zxs/getlist/P1014").params["queryParam"]!!).run { "${get("balancetypename")} ${get("memberId")}" })
        assertEquals("已支付 +10.0", row(0, R.id.type) + " " + row(0, R.id.balance))
    }

    /**
     * The rate comes from 10016_1, asked for money 1, so pnTimeUnit 2 reads as one yuan to two
     * time units. An empty amount is refused, and 10 goes out as totalfee "10" in M1001.
     */
    @Test
    fun l30TopUpStaysUnpaidUntilWeChatAnswers() {
        home { onlinetopupmodule = true }
        server.reply("/zxs/getlist/P1014_2", "[]").reply("/zxs/getdata/10016_1", """{"pnTimeUnit":2}""")
        tap(R.id.piano_balance)
        tap(R.id.submit)
        assertEquals("1", request("/zxs/getdata/10016_1").params["money"])
        assertEquals("注意：1元 = 2计时", shown(R.id.desc))
        tap(R.id.submit)
        assertEquals("充值计时不能为空", toast())
        type(R.id.balance, "10")
        server.reply("/zxs/getdata/M1001", """{"prepayid":"wx1","noncestr":"n","timestamp":"1","sign":"s"}""")
        tap(R.id.submit)
        assertEquals("10", JSONObject(request("/zxs/getdata/M1001").params["unifiedorder"]!!)["totalfee"])
        // Robolectric has no WeChat app installed, so the recharge screen stays. Only the ERR_OK
        // callback to WXPayEntryActivity reloads balances and returns to the balance screen.
        assertEquals("请先安装微信", toast())
        assertEquals(BalanceRechargeFragment::class.java, act.curFragment!!.javaClass)
        val wx = Robolectric.buildActivity(WXPayEntryActivity::class.java).create().get()
        sends("/zxs/getlist/P1014_2") { wx.onResp(PayResp().apply { errCode = BaseResp.ErrCode.ERR_OK }) }
        assertEquals("支付成功", toast())
        assertEquals(BalanceMainFragment::class.java, act.curFragment!!.javaClass)
    }

    /**
     * Each P1011 reply decides the next request. 3502 asks whether to force, and confirming
     * resends with isforce true and the reply's timelong 30. 3501 asks about the special rule, and
     * declining resends useModel 1 with specialruleId 6. 3503 lists devices, and picking one
     * resends its devicemark with useModel 0. 3505 only toasts, so no poll starts.
     */
    @Test
    fun p1011ResCodesAskForceModelOrDeviceBeforeStarting() {
        home()
        server.reply("/zxs/optdata/P1011", """{"resCode":3502,"resMsg":"有人在用，是否强制使用？","timelong":30}""")
        scan(R.id.piano_up, "ROOM-1")
        request("/zxs/optdata/P1011")
        server.reply("/zxs/optdata/P1011", """{"resCode":3501,"resMsg":"是否按特殊规则使用？","specialruleId":6}""")
        val forced = JSONObject(sends("/zxs/optdata/P1011") { tapText("确定") }.params["usePnRoom"]!!)
        assertEquals("true 30", "${forced["isforce"]} ${forced["timelong"]}")
        server.reply("/zxs/optdata/P1011", """{"resCode":3503,"equDervices":[{"devicemark":11,"devicename":"示波器"}]}""")
        val model = JSONObject(sends("/zxs/optdata/P1011") { tapText("否") }.params["usePnRoom"]!!)
        assertEquals("false 1 6", "${model["isforce"]} ${model["useModel"]} ${model["specialruleId"]}")
        server.reply("/zxs/optdata/P1011", """{"resCode":3505,"resMsg":"计时余额不足"}""")
        val device = JSONObject(sends("/zxs/optdata/P1011") { pick(0) }.params["usePnRoom"]!!)
        assertEquals("11 0", "${device["epainoDevicemark"]} ${device["useModel"]}")
        assertEquals("计时余额不足", toast())
        assertEquals(null, server.last("/zxs/getdata/P1023"))
    }

    /**
     * A P1023 resCode of 1 keeps the poll going. One poll follows the start reply and three more
     * arrive 2000 ms apart, and then the timeout toast shows.
     */
    @Test
    fun p1023PollsWhileDeviceWorksThenTimesOut() {
        home()
        server.reply("/zxs/optdata/P1011", """{"resCode":3601,"executetimesplit":2,"executecount":1,"assignId":"A1","usingmark":7}""")
            .reply("/zxs/getdata/P1023", """{"resCode":1}""")
        scan(R.id.piano_up, "ROOM-1")
        request("/zxs/getdata/P1023")
        repeat(3) { sends("/zxs/getdata/P1023") { idle(2000) } }
        assertEquals("响应超时，请确认设备状态", toast())
        // Another 5000 ms adds no poll, so four remain in total.
        idle(5000)
        assertEquals(4, server.requests().count { it.path == "/zxs/getdata/P1023" })
    }

    /**
     * A 500 envelope toasts its message for both list and operation requests. A 302 envelope
     * toasts that the token expired and clears the user's tenant.
     */
    @Test
    fun envelopeErrorCodesToastOrSignOut() {
        server.replyError("/zxs/getlist/P1009_6", 500, "无权审批")
        open("35 预约审批")
        request("/zxs/getlist/P1009_6")
        assertEquals("无权审批", toast())
        tap(R.id.title_back)
        server.replyError("/zxs/optdata/P1011", 500, "设备离线")
        scan(R.id.piano_up, "ROOM-1")
        request("/zxs/optdata/P1011")
        assertEquals("设备离线", toast())
        server.replyError("/zxs/optdata/P1013", 302, "")
        scan(R.id.piano_open, "ROOM-2")
        request("/zxs/optdata/P1013")
        assertEquals("令牌失效，请重新进入", toast())
        assertNull(User.get().tenant)
    }

    // --- shared steps: the lab home with its menus, scans, the screen on top, dialogs and lists ---

    private fun home(vararg menus: String, tenant: Tenant.() -> Unit = {}) {
        // Signs in with the given tenant flags, then starts LabMainActivity on a menu reply built
        // from the strings, with an empty index block.
        signIn(tenant)
        // Camera and storage permissions are granted before the activity starts, so the scan and
        // gallery steps in the tests do not stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        // Each string is split on spaces and an empty string is appended, so the third slot always
        // exists. For example, "5 实验室列表" becomes permValue app:menus:5 with permUrl "", while a
        // third word becomes the permUrl.
        val items = menus.joinToString(",") { val m = it.split(" ") + ""; """{"permName":"${m[1]}","permValue":"app:menus:${m[0]}","permUrl":"${m[2]}"}""" }
        server.reply("/zxs/getdata/getMenu", """{"appIndexVO":{},"menus":[$items]}""")
        act = start(LabMainActivity::class.java)
        request("/zxs/getdata/getMenu")
    }

    /** Opens the home screen with one menu entry ("5 实验室列表") and taps it. */
    private fun open(menu: String, tenant: Tenant.() -> Unit = {}) {
        // Passes the whole string to home so the menu's code and any URL reach the reply, then
        // taps the menu by its second word, the name.
        home(menu, tenant = tenant)
        menu(menu.split(" ")[1])
    }

    /** Taps the entry [name] of the home screen's menu grid. */
    private fun menu(name: String) {
        // The home fragment is looked up by type among the activity's fragments. The click goes to
        // the parent cell of the first label with that exact text, and idle lets the opened screen
        // settle.
        val home = act.supportFragmentManager.fragments.first { it is LabMainFragment }.requireView()
        (all(home.findViewById(R.id.layout_menus)).first { it is TextView && it.text == name }.parent as View).performClick()
        idle()
    }

    /** Taps a scan button and hands the scanner's result back to the request the app made. */
    private fun scan(button: Int, code: String) {
        // The button starts the scanner, and scanned returns the code under the extra
        // codedContent.
        tap(button)
        scanned(code)
    }

    /**
     * Used alone for flows where the scanner opens without a button press, such as menu 29.
     */
    private fun scanned(code: String) = answer(Intent().putExtra("codedContent", code))

    /** Hands [data] back as the result of the last activity the app started for a result. */
    private fun answer(data: Intent) = answer(act, data)

    /** Picks a photo from the gallery for the image button; the app uploads it (the server answers /up/1.jpg). */
    private fun photo() {
        // The image button offers a chooser, and the gallery option is taken. The PNG constant is
        // written to a cache file and returned as a file URI.
        tap(R.id.repair_request_image)
        tapText("从相册选择")
        val png = File(act.cacheDir, "pick.png").apply { writeBytes(Base64.getDecoder().decode(PNG)) }
        server.reply("/zxs/optdata/90004", "/up/1.jpg")
        answer(Intent().setData(Uri.fromFile(png)))
        // The upload to 90004 must carry exactly one part named file, and its reply path becomes
        // the form's imgurl.
        assertEquals(1, request("/zxs/optdata/90004").files["file"]!!.size)
    }

    /** Picks the room on the lab list the form opens; the list sends it back over EventBus. */
    private fun pickRoom() {
        // The room list reply is queued first because tapping the room field loads P1001_1
        // straight away. Clicking the first row selects that room for the form.
        server.reply("/zxs/getlist/P1001_1", """{"rows":[{"pnRoomId":"R1","roomname":"物理实验室","statusname":"空闲"}]}""")
        sends("/zxs/getlist/P1001_1") { tap(R.id.repair_request_room) }
        clickRow(0, R.id.gridView)
    }

    /**
     * Looks the list up in the current screen on every call, so it follows whichever fragment is
     * on top.
     */
    private fun list(id: Int) = screen().findViewById<AbsListView>(id)

    /**
     * Builds a fresh row view from the adapter with no view to reuse, so rows can be read even if
     * the list was never laid out; listId defaults to listView.
     */
    private fun row(pos: Int, id: Int, listId: Int = R.id.listView) = list(listId).let { it.adapter.getView(pos, null, it) }.findViewById<TextView>(id).text.toString()

    /**
     * Returns the same kind of fresh row view as row, but whole, so buttons inside it such as
     * modify and del can be clicked.
     */
    private fun rowView(pos: Int) = list(R.id.listView).let { it.adapter.getView(pos, null, it) }

    /**
     * performItemClick with a null view and id 0 reaches the list's item listener with only the
     * position. idle then lets the resulting screen or dialog appear.
     */
    private fun clickRow(pos: Int, listId: Int = R.id.listView) {
        list(listId).performItemClick(null, pos, 0)
        idle()
    }

    /**
     * Takes the last XPopup view under the window's decor view; the device picker and its confirm
     * button are looked up there.
     */
    private fun popup(): View = all(act.window.decorView).last { it is BasePopupView }

    /**
     * Treats the tab layout's first child as the container of the tab views, so pos 0 is the first
     * tab; idle lets its list load.
     */
    private fun tab(pos: Int) {
        (screen().findViewById<ViewGroup>(R.id.tabLayout).getChildAt(0) as ViewGroup).getChildAt(pos).performClick()
        idle()
    }

    /**
     * Swaps the argument order of the two-argument item helper and defaults the root to the
     * current screen.
     */
    private fun item(pos: Int, root: View = screen()) = item(root, pos)
}
