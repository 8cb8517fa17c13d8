/*
 * Drives the piano home screen end to end under Robolectric. Each test signs in, queues canned
 * JSON replies on the fake server for the paths the next tap will hit, performs the taps, and then
 * checks two things: the parameters the app sent and what it shows or toasts. Requests are read
 * back by path through sent, sends and server.last, so a reply must be queued before the action
 * that fires it. An unanswered path only yields the fake server's own error toast. The numbered
 * tests follow jobs P1-P13; the rest cover scan reply codes, status polling, queue states and
 * error envelopes.
 */
package piano

import android.app.NotificationManager
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import base.bean.main.User
import com.base.utils.XSPUtils
import com.base.views.XWebView
import com.seul8660.ysl.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelpay.PayResp
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import piano.fragment.balance.BalanceMainFragment
import piano.fragment.balance.BalanceRechargeFragment
import piano.fragment.piano.PianoMainFragment
import piano.fragment.piano.PianoOrderRecordFragment

/** Piano jobs P1-P13 from the home screen (dashboard, scans, face, booking, queue, balance, top-up, push), and the rules they rest on. */
class PianoHomeJobsTest : PianoHomeSteps() {

    @Test
    fun p1HomeShowsCountsNoticeAndMenuGrid() {
        signIn()
        server.reply("/zxs/getdata/getMenu", """{"appIndexVO":{"roomcount":3,"reservingcount":1,"usingcount":2,"timeunitcount":5,"timeunitcountStr":"",
            "listNotice":[{"isdlg":true,"noticecontent":"琴房消毒"},{"isdlg":false,"noticecontent":"隐藏"}],"listNewsImg":[{"showImgname":"/n.png","newsId":5}]},
            "menus":[{"permName":"上琴记录","permValue":"app:menus:1"},{"permName":"琴房列表","permValue":"app:menus:5"},{"permName":"校历","permValue":"x:9","permUrl":"http://web/cal"}]}""")
        act = start(PianoMainActivity::class.java)
        assertEquals("m1", sent("/zxs/getdata/getMenu").params["memberId"])
        // The four dashboard counts come straight from appIndexVO in this order: roomcount 3,
        // reservingcount 1, usingcount 2, timeunitcount 5. Joining them gives "3 1 2 5".
        assertEquals("3 1 2 5", listOf(R.id.piano_room_free_count, R.id.piano_record_order_count, R.id.piano_record_up_count, R.id.piano_balance_count).joinToString(" ") { shown(it) })
        // Only notices with isdlg true reach the flipper, so "隐藏" (isdlg false) must not appear.
        assertEquals(listOf("琴房消毒"), all(screen().findViewById(R.id.noticeView)).filterIsInstance<TextView>().map { it.text.toString() })
        // A heading text precedes each menu group: the two app:menus entries fall under 我的应用 and
        // 琴房应用, and the x:9 entry with a permUrl falls under 其他.
        assertEquals(listOf("我的应用", "上琴记录", "琴房应用", "琴房列表", "其他", "校历"),
            all(screen().findViewById(R.id.layout_menus)).filterIsInstance<TextView>().map { it.text.toString() })
        // A second start against a 500 reply shows the envelope message as a toast. The free-room
        // count still reads 3, so a failed reload leaves the earlier values on screen.
        server.replyError("/zxs/getdata/getMenu", 500, "网络繁忙")
        act = start(PianoMainActivity::class.java)
        sent("/zxs/getdata/getMenu")
        assertEquals("网络繁忙 3", toast() + " " + shown(R.id.piano_room_free_count))
    }

    @Test
    fun p2NewsFromBannerAndNoticeFromFlipper() {
        signIn()
        server.reply("/zxs/getdata/getMenu", """{"appIndexVO":{"listNotice":[{"isdlg":true,"noticecontent":"琴房消毒","addusername":"后勤"}],"listNewsImg":[{"showImgname":"/n.png","newsId":5}]},"menus":[]}""")
        act = start(PianoMainActivity::class.java)
        sent("/zxs/getdata/getMenu")
        server.reply("/zxs/getdata/10021", """{"contenttext":"<p>音乐会</p>"}""")
        // The first ImageView in the banner stands for the news image with newsId 5. Clicking it
        // requests 10021 with that id.
        all(laidOut(screen().findViewById(R.id.piano_main_banner))).filterIsInstance<ImageView>().first().performClick()
        idle()
        assertEquals("5", sent("/zxs/getdata/10021").params["newsId"])
        // The news HTML is loaded into the web view as data, not by URL, so the check reads
        // lastLoadDataWithBaseURL.
        assertEquals("<p>音乐会</p>", shadowOf(screen().findViewById<XWebView>(R.id.xWebView).webView).lastLoadDataWithBaseURL.data)
        // Back out of the news page first, so the notice flipper on the home screen can be tapped.
        tap(R.id.title_back)
        all(screen().findViewById(R.id.noticeView)).filterIsInstance<TextView>().first().performClick()
        idle()
        assertEquals("琴房消毒", shown(R.id.text))
    }

    @Test
    fun p3StartPlayingByScanWithChosenTimeUnit() {
        // timeselectshow with two time units makes the scan ask which unit to use. Tapping "1"
        // picks the second entry, which is sent as timeunit 1 in usePnRoom.
        home { timeselectshow = true; timeUnit = arrayListOf("0.5", "1") }
        // resCode 3601 leads to a status request on P1023. Its qsd echoes usingmark 7 and assignId
        // A1 from this reply, and the success resMsg of P1023 becomes the toast.
        server.reply("/zxs/optdata/P1011", """{"resCode":3601,"executetimesplit":1,"executecount":3,"assignId":"A1","usingmark":7}""")
            .reply("/zxs/getdata/P1023", """{"resCode":0,"resMsg":"上琴成功"}""")
        scan(R.id.piano_up, "ROOM-1")
        tapText("1")
        val use = JSONObject(sent("/zxs/optdata/P1011").params["usePnRoom"]!!)
        // ewmcontent is the scanned code, and S001 is the member code used throughout these tests.
        // A plain scan start uses assignType 12, isforce false and useModel 0.
        assertEquals("ROOM-1 S001 12 1 false 0", "${use["ewmcontent"]} ${use["membercode"]} ${use["assignType"]} ${use.getInt("timeunit")} ${use["isforce"]} ${use["useModel"]}")
        assertEquals("""{"usingmark":7,"assignType":12,"assignId":"A1"}""", sent("/zxs/getdata/P1023").params["qsd"])
        assertEquals("上琴成功", toast())
    }

    @Test
    fun p4StopPlayingByScan() {
        home()
        server.reply("/zxs/optdata/P1012", """{"resCode":1,"executetimesplit":1,"executecount":2,"assignId":"A2","usingmark":8}""")
            .reply("/zxs/getdata/P1023", """{"resCode":0,"resMsg":"下琴成功"}""")
        // Stopping by scan follows the same reply-then-poll path as starting, but uses P1012 and
        // assignType 13 both in the request and in the qsd.
        scan(R.id.piano_down, "ROOM-2")
        val fin = JSONObject(sent("/zxs/optdata/P1012").params["finishUsePnRoomIssue"]!!)
        assertEquals("ROOM-2 S001 13", "${fin["ewmcontent"]} ${fin["membercode"]} ${fin["assignType"]}")
        assertEquals("""{"usingmark":8,"assignType":13,"assignId":"A2"}""", sent("/zxs/getdata/P1023").params["qsd"])
        assertEquals("下琴成功", toast())
    }

    @Test
    fun p5OpenRoomByScan() {
        home()
        // P1013 answers with a bare string rather than JSON, and that string is toasted as is.
        server.reply("/zxs/optdata/P1013", "门已打开")
        scan(R.id.piano_open, "ROOM-3")
        val open = JSONObject(sent("/zxs/optdata/P1013").params["usePnRoomOpenDoorIssue"]!!)
        assertEquals("ROOM-3 S001 10", "${open["ewmcontent"]} ${open["membercode"]} ${open["assignType"]}")
        assertEquals("门已打开", toast())
    }

    @Test
    fun p6StartPlayingByFaceOnPickedRoom() {
        // With facedatamodule set, piano_face offers 上琴 and 下琴. 上琴 lists the rooms for the member
        // code from P1001_4.
        home { facedatamodule = true }
        server.reply("/zxs/getlist/P1001_4", """[{"pnRoomId":"R9","roomname":"琴房9","musicalTypeName":"三角钢琴"}]""")
        tap(R.id.piano_face)
        tapText("上琴")
        assertEquals("S001", JSONObject(sent("/zxs/getlist/P1001_4").params["queryParam"]!!)["memberCode"])
        assertEquals("扫脸上琴 琴房9 三角钢琴", shown(R.id.title_text) + " " + row(0, R.id.name, R.id.gridView) + " " + row(0, R.id.type, R.id.gridView))
        server.reply("/zxs/optdata/P1011", """{"resCode":3602,"executetimesplit":1,"executecount":1,"assignId":"A5","usingmark":5}""")
            .reply("/zxs/getdata/P1023", """{"resCode":0,"resMsg":"上琴成功"}""")
        clickRow(0, R.id.gridView)
        val use = JSONObject(sent("/zxs/optdata/P1011").params["usePnRoom"]!!)
        // A face start sends the picked room's pnRoomId instead of a scanned code, with assignType
        // 32 and terminaltype 5. The qsd of the status request that follows still carries
        // assignType 12, as for a scan start.
        assertEquals("R9 S001 32 5", "${use["pnRoomId"]} ${use["membercode"]} ${use["assignType"]} ${use["terminaltype"]}")
        assertEquals("""{"usingmark":5,"assignType":12,"assignId":"A5"}""", sent("/zxs/getdata/P1023").params["qsd"])
        assertEquals("上琴成功", toast())
    }

    @Test
    fun p7StopPlayingByFace() {
        home { facedatamodule = true }
        tap(R.id.piano_face)
        tapText("下琴")
        // Stopping by face asks for confirmation first. Only 确定 sends P3027, and its body holds
        // just the member code.
        assertEquals("确定下琴？", dialogMessage())
        server.reply("/zxs/optdata/P3027", """{"resMsg":"下琴成功"}""")
        tapText("确定")
        assertEquals("""{"membercode":"S001"}""", sent("/zxs/optdata/P3027").params["faceLowerRoom"])
        assertEquals("下琴成功", toast())
    }

    @Test
    fun p8StudentBooksRoom() {
        // principalRole 1 takes the student booking path through P1028. p10 sets role 2 and goes
        // through the staff path with P1009_3 instead.
        home { principalRole = 1 }
        server.reply("/zxs/getlist/P1028", """{"listStudentReserveRoom":[{"pnRoomId":"R1","roomname":"琴房1","musicaltypename":"立式钢琴","attr1":"安静"},
            {"pnRoomId":"R2","roomname":"琴房2","musicaltypename":"立式钢琴","timefit":"该时段不可预约"}],"isList":false,"isUsePnroom":false}""")
        tap(R.id.piano_order)
        val query = JSONObject(sent("/zxs/getlist/P1028").params["queryParam"]!!)
        val date = shown(R.id.select_date)
        // areaId 0 and an empty roomname are the initial filters, hence the double space.
        // dateTimeStart equals the date the screen shows in select_date.
        assertEquals("0  $date S001", "${query["areaId"]} ${query["roomname"]} ${query["dateTimeStart"]} ${query["memberCode"]}")
        assertEquals("琴房1 立式钢琴", row(0, R.id.name, R.id.gridView) + " " + row(0, R.id.type, R.id.gridView))
        // A room carrying a timefit text is refused with that text as a toast. Only rooms without
        // it open the booking dialog.
        clickRow(1, R.id.gridView)
        assertEquals("该时段不可预约", toast())
        clickRow(0, R.id.gridView)
        assertEquals("琴房名称：琴房1", dialog().findViewById<TextView>(R.id.name).text)
        server.reply("/zxs/optdata/P3029", """{"code":1}""")
        tapText("预约")
        val order = JSONObject(sent("/zxs/optdata/P3029").params["studentReservePnRooms"]!!)
        // The booking takes the shown date as reservetimespot, R1 from the clicked room, and 120
        // as reservetimelong.
        assertEquals("R1 $date 120 S001", "${order["pnRoomId"]} ${order["reservetimespot"]} ${order["reservetimelong"]} ${order["membercode"]}")
        assertEquals("预约成功", dialogMessage())
        tapText("确定")
        // Confirming the success dialog returns from the booking page to PianoMainFragment.
        assertEquals(PianoMainFragment::class.java, act.curFragment!!.javaClass)
    }

    @Test
    fun p9StudentQueuesAndLeavesTheQueue() {
        home { principalRole = 1 }
        server.reply("/zxs/getlist/P1028", """{"listStudentReserveRoom":[],"isList":false,"isUsePnroom":false}""")
        tap(R.id.piano_order)
        sent("/zxs/getlist/P1028")
        server.reply("/zxs/optdata/P3030", """{"count":2}""")
        // Notifications are switched off here, so after queuing the app offers 前往设置, which opens
        // the app-details settings screen.
        shadowOf(act.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        tap(R.id.btn_order)
        assertEquals("""{"memberName":"张三","memberId":"m1"}""", sent("/zxs/optdata/P3030").params["queryParam"])
        // count 2 from P3030 becomes the queue position in the toast text.
        assertEquals("排队成功...前方还有2人...", toast())
        tapText("前往设置")
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(act).nextStartedActivity.action)
        // After a successful queue, btn_queue is visible for checking the position.
        assertEquals(View.VISIBLE, screen().findViewById<View>(R.id.btn_queue).visibility)
        server.reply("/zxs/optdata/P3032", """{"isList":true,"count":1}""")
        tap(R.id.btn_queue)
        assertEquals("""{"memberId":"m1"}""", sent("/zxs/optdata/P3032").params["queryParam"])
        assertEquals("正在排队中...前方还有1人...", dialogMessage())
        server.reply("/zxs/optdata/P3031", "")
        // Cancelling the queue reloads the booking list. The wait is on that P1028 reload, and the
        // P3031 cancel request is then read with server.last.
        sends("/zxs/getlist/P1028") { tapText("取消排队") }
        assertEquals("""{"memberId":"m1"}""", server.last("/zxs/optdata/P3031").params["queryParam"])
        assertEquals("取消成功", toast())
    }

    @Test
    fun p10StaffBooksKeyboardRoomWithDevice() {
        // Staff role with two time units. pick(1) on select_balance later chooses the second unit,
        // which is why the room query carries timevalue 1.
        home { principalRole = 2; timeUnit = arrayListOf("0.5", "1") }
        tap(R.id.piano_order)
        server.reply("/zxs/getlist/10014", """{"rows":[{"paramname":"电子琴"}]}""")
        tap(R.id.select_type)
        // The instrument-type list is requested with paramtype 11, and picking its row 0 sets
        // musicaltypename 电子琴 for the room query.
        assertEquals(11, JSONObject(sent("/zxs/getlist/10014").params["queryParam"]!!)["paramtype"])
        pick(0)
        tap(R.id.select_balance)
        pick(1)
        server.reply("/zxs/getlist/P1009_3", """[{"pnRoomId":"R5","roomname":"琴房5","musicaltypename":"电子琴","attr1":"带耳机","minutePerUnit":60}]""")
        tap(R.id.bt_order)
        val query = JSONObject(sent("/zxs/getlist/P1009_3").params["queryParam"]!!)
        assertEquals("1  电子琴 S001", "${query["timevalue"]} ${query["dateTimeStart"]} ${query["musicaltypename"]} ${query["memberCode"]}")
        clickRow(0, R.id.gridView)
        assertEquals("带耳机", dialog().findViewById<TextView>(R.id.content).text)
        tapText("进入预约")
        // minutePerUnit 60 of the room is shown as "60分钟" and later sent as reservetimelong 60.
        assertEquals("60分钟", shown(R.id.room_time_desc))
        tap(R.id.room_btn_order)
        // Ordering before a time slot is chosen is refused with a toast and sends no P1009.
        assertEquals("请选择预约时间", toast())
        server.reply("/zxs/getlist/P1009_4", """[{"startTime":"2024-05-01 08:00:00","endTime":"2024-05-01 09:00:00","roomStatusName":"已预约"}]""")
        tap(R.id.room_date)
        // Confirming the date dialog sets room_date and loads the slots of R5 for that date. Each
        // slot shows the time part of its start and end plus its status name.
        dialog().findViewById<View>(R.id.confirm).performClick()
        val date = shown(R.id.room_date)
        assertEquals("""{"dateTimeStart":"$date","pnRoomId":"R5"}""", sent("/zxs/getlist/P1009_4").params["queryParam"])
        assertEquals("08:00:00~09:00:00 已预约", row(0, R.id.text) + " " + row(0, R.id.status))
        server.reply("/zxs/getlist/10007", """{"rows":[{"deviceId":"D1","devicename":"1号电子琴"}]}""")
        tap(R.id.room_device)
        // The device list for the room is asked for with devicetypeId "17" as a string. Picking
        // row 0 attaches deviceId D1 to the booking.
        assertEquals("""{"roomId":"R5","devicetypeId":"17"}""", sent("/zxs/getlist/10007").params["queryParam"])
        pick(0)
        server.reply("/zxs/optdata/P1009", """{"code":1}""")
        idle(1000)
        tap(R.id.room_btn_order)
        val order = JSONObject(sent("/zxs/optdata/P1009").params["reservePnRoom"]!!)
        assertEquals("R5 $date 60 S001 D1", "${order["pnRoomId"]} ${order["reservetimespot"]} ${order["reservetimelong"]} ${order["membercode"]} ${order["deviceId"]}")
        assertEquals("预约成功", dialogMessage())
    }

    @Test
    fun p11TimeBalanceAndItsRecords() {
        home()
        server.reply("/zxs/getlist/P1014_2", """[{"timeType":"琴时","timeValue":5}]""")
        tap(R.id.piano_balance)
        assertEquals("m1", sent("/zxs/getlist/P1014_2").params["memberId"])
        // With onlinetopupmodule left unset, the top-up button is hidden. p12 sets it and uses the
        // button.
        assertEquals(View.GONE, screen().findViewById<View>(R.id.submit).visibility)
        val entry = screen().findViewById<ViewGroup>(R.id.balance_main_layout).getChildAt(0)
        assertEquals("琴时 5", entry.findViewById<TextView>(R.id.name).text.toString() + " " + entry.findViewById<TextView>(R.id.value).text)
        server.reply("/zxs/getlist/P1014", """{"rows":[{"balancetypename":"充值","recordMemo":"已支付","addtime":0,"timemoney":10.0,"timeValue":20.0}]}""")
        // Clicking a balance entry opens its records, queried by that entry's type name 琴时 and the
        // member id.
        entry.performClick()
        idle()
        val query = JSONObject(sent("/zxs/getlist/P1014").params["queryParam"]!!)
        assertEquals("琴时 m1", "${query["balancetypename"]} ${query["memberId"]}")
        // timemoney 10.0 is shown as is, while timeValue 20.0 gets a "+" prefix in the balance
        // column.
        assertEquals("充值 已支付 10.0 +20.0", listOf(R.id.title, R.id.type, R.id.money, R.id.balance).joinToString(" ") { row(0, it) })
    }

    @Test
    fun p12TopUpStaysUnpaidUntilWeChatAnswers() {
        home { onlinetopupmodule = true }
        server.reply("/zxs/getlist/P1014_2", "[]")
        tap(R.id.piano_balance)
        sent("/zxs/getlist/P1014_2")
        server.reply("/zxs/getdata/10016_1", """{"pnTimeUnit":2}""")
        // The first tap on submit opens the recharge page and asks 10016_1 for the rate of money
        // 1. pnTimeUnit 2 is shown as "1元 = 2琴时".
        tap(R.id.submit)
        assertEquals("1", sent("/zxs/getdata/10016_1").params["money"])
        assertEquals("注意：1元 = 2琴时", shown(R.id.desc))
        tap(R.id.submit)
        // An empty amount is refused before any order request.
        assertEquals("充值琴时不能为空", toast())
        type(R.id.balance, "10")
        server.reply("/zxs/getdata/M1001", """{"prepayid":"wx1","partnerid":"p1"}""")
        tap(R.id.submit)
        // The unified order carries the typed amount as the string totalfee "10" and a fixed body.
        assertEquals("""{"body":"测试支付","totalfee":"10"}""", sent("/zxs/getdata/M1001").params["unifiedorder"])
        // The payment cannot be handed to WeChat here, so the app toasts 请先安装微信 and stays on
        // BalanceRechargeFragment.
        assertEquals("请先安装微信", toast())
        assertEquals(BalanceRechargeFragment::class.java, act.curFragment!!.javaClass)
        // The WeChat callback is simulated by building WXPayEntryActivity and passing a PayResp
        // with errCode 0. That reloads the balance (P1014_2), toasts success and returns to
        // BalanceMainFragment.
        sends("/zxs/getlist/P1014_2") { Robolectric.buildActivity(WXPayEntryActivity::class.java).create().get().onResp(PayResp().apply { errCode = 0 }) }
        assertEquals("支付成功", toast())
        assertEquals(BalanceMainFragment::class.java, act.curFragment!!.javaClass)
    }

    @Test
    fun p13PushOpensTheNamedMenu() {
        // A stored specify_menu value of app:menus:2 makes the home open that menu right after
        // loading. The 预约记录 page then loads P1009, and the key reads as empty afterwards.
        XSPUtils.put("specify_menu", "app:menus:2")
        server.reply("/zxs/getlist/P1009", """{"rows":[]}""")
        home("2 预约记录")
        sent("/zxs/getlist/P1009")
        assertEquals(PianoOrderRecordFragment::class.java, act.curFragment!!.javaClass)
        assertEquals("", XSPUtils.get("specify_menu", ""))
    }

    @Test
    fun scanUpRepliesAskToForceChooseModeOrPickDevice() {
        home()
        // resCode 3502 asks whether to force. Confirming resends P1011 with isforce true and the
        // timelong 30 from this reply.
        server.reply("/zxs/optdata/P1011", """{"resCode":3502,"resMsg":"琴房已被占用，是否强制上琴？","timelong":30}""")
        scan(R.id.piano_up, "ROOM-1")
        sent("/zxs/optdata/P1011")
        assertEquals("琴房已被占用，是否强制上琴？", dialogMessage())
        // resCode 3501 asks about special-rule timing. Answering 否 resends with useModel 1 and
        // specialruleId 9 from this reply.
        server.reply("/zxs/optdata/P1011", """{"resCode":3501,"resMsg":"是否按特殊规则计时？","specialruleId":9}""")
        var use = JSONObject(sends("/zxs/optdata/P1011") { tapText("确定") }.params["usePnRoom"]!!)
        assertEquals("true 30", "${use["isforce"]} ${use["timelong"]}")
        // resCode 3503 lists devices. pick(1) picks the second one, so epainoDevicemark 12 is sent
        // while useModel 1, specialruleId 9 and isforce true carry over from the earlier answers.
        server.reply("/zxs/optdata/P1011", """{"resCode":3503,"equDervices":[{"devicemark":11,"devicename":"1号琴"},{"devicemark":12,"devicename":"2号琴"}]}""")
        use = JSONObject(sends("/zxs/optdata/P1011") { tapText("否") }.params["usePnRoom"]!!)
        assertEquals("1 9", "${use["useModel"]} ${use["specialruleId"]}")
        server.reply("/zxs/optdata/P1011", """{"resCode":3600,"resMsg":"琴时不足"}""")
        use = JSONObject(sends("/zxs/optdata/P1011") { pick(1) }.params["usePnRoom"]!!)
        assertEquals("12 1 9 true", "${use["epainoDevicemark"]} ${use["useModel"]} ${use["specialruleId"]} ${use["isforce"]}")
        assertEquals("琴时不足", toast())
        // A fresh scan starts from scratch: no device mark, useModel 0, specialruleId 0 and
        // isforce false, so nothing from the previous exchange leaks into it.
        use = JSONObject(sends("/zxs/optdata/P1011") { scan(R.id.piano_up, "ROOM-1") }.params["usePnRoom"]!!)
        assertEquals(" 0 0 false", "${use["epainoDevicemark"]} ${use["useModel"]} ${use["specialruleId"]} ${use["isforce"]}")
    }

    @Test
    fun deviceThatStaysBusyEndsInTimeoutAndRefusalShowsReason() {
        home()
        // P1023 keeps answering resCode 1, meaning the device is not done. The app requests it
        // three times in all before giving up with the timeout toast.
        server.reply("/zxs/optdata/P1012", """{"resCode":1,"executetimesplit":1,"executecount":0,"assignId":"A3","usingmark":3}""")
            .reply("/zxs/getdata/P1023", """{"resCode":1}""")
        scan(R.id.piano_down, "ROOM-3")
        // Each check advances the clock by one second, so the status requests can fire before the
        // toast is tested.
        waitFor("timeout") { idle(1000); toast() == "响应超时，请确认设备状态" }
        assertEquals(3, server.requests().count { it.path == "/zxs/getdata/P1023" })
        // resCode 0 on P1012 is a refusal: its resMsg is toasted and no status request follows.
        server.reply("/zxs/optdata/P1012", """{"resCode":0,"resMsg":"当前未在上琴"}""")
        sends("/zxs/optdata/P1012") { scan(R.id.piano_down, "ROOM-3") }
        assertEquals("当前未在上琴", toast())
    }

    @Test
    fun queueReadyToConfirmOrGoneOrRefused() {
        home { principalRole = 1 }
        // A list load with both isList and isUsePnroom true means the member's queue turn has
        // come, so the app asks to confirm the booking.
        server.reply("/zxs/getlist/P1028", """{"listStudentReserveRoom":[],"isList":true,"isUsePnroom":true}""")
        tap(R.id.piano_order)
        sent("/zxs/getlist/P1028")
        assertEquals("排队成功，是否确认预约？", dialogMessage())
        server.reply("/zxs/optdata/P1009_4", "预约成功")
        tapText("确定")
        // Confirming sends P1009_4 with no parameters, and its bare string reply is toasted.
        assertEquals(emptyMap<String, String>(), sent("/zxs/optdata/P1009_4").params)
        assertEquals("预约成功", toast())
        // P3032 answering isList false shows that the member is no longer queued. Confirming
        // reloads P1028, after which btn_order is visible again.
        server.reply("/zxs/optdata/P3032", """{"isList":false,"isUsePnroom":false}""")
            .reply("/zxs/getlist/P1028", """{"listStudentReserveRoom":[],"isList":false,"isUsePnroom":false}""")
        tap(R.id.btn_queue)
        sent("/zxs/optdata/P3032")
        assertEquals("当前已不在队列中...", dialogMessage())
        sends("/zxs/getlist/P1028") { tapText("确定") }
        assertEquals(View.VISIBLE, screen().findViewById<View>(R.id.btn_order).visibility)
        // A count of -1 from P3030 toasts the msg instead of a queue position.
        server.reply("/zxs/optdata/P3030", """{"count":-1,"msg":"今日排队次数已用完"}""")
        tap(R.id.btn_order)
        sent("/zxs/optdata/P3030")
        assertEquals("今日排队次数已用完", toast())
    }

    @Test
    fun envelopeErrorsShowMessageOrSignOut() {
        home("51 空调总控")
        // A 500 envelope shows its message as a toast, both for a scan command and for a menu
        // load.
        server.replyError("/zxs/optdata/P1013", 500, "设备离线")
        scan(R.id.piano_open, "ROOM-4")
        sent("/zxs/optdata/P1013")
        assertEquals("设备离线", toast())
        server.replyError("/zxs/getlist/10036", 500, "无权限")
        menu("空调总控")
        sent("/zxs/getlist/10036")
        assertEquals("无权限", toast())
        // Code 303 is treated as an expired login and shows 登录失效, whatever message the envelope
        // carries.
        server.replyError("/zxs/getlist/10036", 303, "")
        sends("/zxs/getlist/10036") { menu("空调总控") }
        assertEquals("登录失效，请重新登录", toast())
        tap(R.id.piano_balance)
        sent("/zxs/getlist/P1014_2")
        // No reply is queued for P1014_2, so the toast carries the fake server's own error
        // message.
        assertEquals("FakeServer: no reply set for /zxs/getlist/P1014_2", toast())
        // Code 302 on getMenu shows 令牌失效 and clears the tenant of the stored User.
        server.replyError("/zxs/getdata/getMenu", 302, "")
        sends("/zxs/getdata/getMenu") { tap(R.id.title_back) }
        assertEquals("令牌失效，请重新进入", toast())
        assertNull(User.get().tenant)
    }
}
