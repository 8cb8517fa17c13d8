/*
 * Drives the piano home menus under Robolectric. Each test opens a menu entry, queues the fake
 * server's JSON replies ahead of the taps that fire them, and checks the request parameters and
 * what the screen, dialogs or popups show. Door, light and whole-school commands all go through
 * 10017 with an openDoor body whose assigntype picks the command. Air conditioning uses P6006 with
 * deviceMark and typeNum naming the target. Reads of an earlier request after a reload use
 * server.last, because sends waits on the reload's path.
 */
package piano

import android.app.AlertDialog
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.base.views.XWebView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Piano jobs P14-P25: the home menus (records, room lists and their door/light/video commands, whole-school commands, air conditioning). */
class PianoHomeMenusTest : PianoHomeSteps() {

    @Test
    fun p14PlayRecordsAndOpenDoorOfCurrentRoom() {
        home()
        server.reply("/zxs/getlist/P1007", """{"rows":[{"pnRoomname":"琴房1","pnRoomId":"R1","status":1,"maxtimelong":60,"usedcount":1}]}""")
        tap(R.id.piano_record_up)
        assertEquals("""{"membercode":"S001","memberId":"m1"}""", sent("/zxs/getlist/P1007").params["queryParam"])
        // status 1 is shown as 正在上琴 for the room currently in use.
        assertEquals("琴房1 正在上琴", row(0, R.id.piano_record_name_up_door) + " " + row(0, R.id.piano_record_status_up_door))
        rowView(0).findViewById<View>(R.id.piano_record_uo_door).performClick()
        idle()
        server.reply("/zxs/optdata/10017", "")
        tapText("确定")
        // Opening the door of the current room sends assigntype 7 with the room id and name. The
        // empty reply still ends in the 执行成功 toast.
        assertEquals("""{"membercode":"S001","pnRoomId":"R1","roomname":"琴房1","assigntype":7}""", sent("/zxs/optdata/10017").params["openDoor"])
        assertEquals("执行成功", toast())
        server.reply("/zxs/getlist/P1008", """{"rows":[{"pnRoomname":"琴房2","pnRoomId":"R2","timelong":45}]}""")
        // Tab 1 loads finished sessions from P1008. timelong 45 is shown as "45分钟" with the status
        // 已结束.
        sends("/zxs/getlist/P1008") { tab(1) }
        assertEquals("琴房2 已结束 45分钟", listOf(R.id.piano_record_name_up_door, R.id.piano_record_status_up_door, R.id.piano_record_value_4_up_door).joinToString(" ") { row(0, it) })
    }

    @Test
    fun p15BookingRecordsAndCancel() {
        server.reply("/zxs/getlist/P1009", """{"rows":[{"reserveId":"V1","pnRoomname":"琴房1","pnRoomId":"R1","reservestatus":1,"reservetimelong":120}]}""")
        open("2 预约记录")
        // Both reserve dates start empty, so the first load is not limited by date.
        assertEquals("""{"reserveStart":"","reserveEnd":"","membercode":"S001"}""", sent("/zxs/getlist/P1009").params["queryParam"])
        assertEquals("琴房1 预约成功 120分钟", listOf(R.id.piano_record_name, R.id.piano_record_value_3, R.id.piano_record_value_4).joinToString(" ") { row(0, it) })
        clickRow(0)
        server.reply("/zxs/optdata/P3009", """{"msg":"取消成功"}""")
        // Confirming the cancel sends the clicked row's reserveId V1 to P3009 and reloads P1009.
        sends("/zxs/getlist/P1009") { tapText("确定") }
        assertEquals("V1", server.last("/zxs/optdata/P3009").params["reserveId"])
        assertEquals("取消成功", toast())
        server.reply("/zxs/getlist/P1009_1", """{"rows":[{"pnRoomname":"琴房2","isfinish":3}]}""")
        assertEquals("m1", JSONObject(sends("/zxs/getlist/P1009_1") { tab(1) }.params["queryParam"]!!)["memberId"])
        // The history tab queries P1009_1 by member id. isfinish 3 is shown as 取消预约.
        assertEquals("琴房2 取消预约", row(0, R.id.piano_record_name) + " " + row(0, R.id.piano_record_status))
    }

    @Test
    fun p16RoomListFiltersByStatusAndArea() {
        server.reply("/zxs/getlist/P1001_1", """{"rows":[{"pnRoomId":"R1","roomname":"琴房1","statusname":"空闲","musicaltypename":"立式钢琴"},{"pnRoomId":"R2","roomname":"琴房2","statusname":"上琴","membername":"李四","musicaltypename":"立式钢琴"}]}""")
        open("5 琴房列表")
        // The room list starts unfiltered, with areaId 0 and an empty roomname.
        assertEquals("""{"areaId":0,"roomname":""}""", sent("/zxs/getlist/P1001_1").params["queryParam"])
        assertEquals("琴房列表", shown(R.id.title_text))
        // For a free room the second view shows the status name. For an occupied room it shows the
        // member name instead, so 琴房2 reads 李四.
        assertEquals("琴房1 空闲, 琴房2 李四", (0..1).joinToString { row(it, R.id.name, R.id.gridView) + " " + row(it, R.id.type, R.id.gridView) })
        tap(R.id.select_type)
        pick(2)
        // Choosing index 2 in the status filter leaves only the 上琴 room, 琴房2, in the grid.
        assertEquals("上琴 1 [琴房2]", shown(R.id.select_type) + " " + (0 until list(R.id.gridView).adapter.count).map { row(it, R.id.name, R.id.gridView) })
        // In the plain room list, clicking a room sends no door command; the null check at the end
        // proves this.
        clickRow(0, R.id.gridView)
        server.reply("/zxs/getlist/P1005_1", """[{"areaId":4,"areaname":"东楼"}]""")
        tap(R.id.select_area)
        assertEquals("楼层", sent("/zxs/getlist/P1005_1").params["areaMemo"])
        // The area list is asked for with areaMemo 楼层. Picking 东楼 reloads the rooms with its
        // areaId 4.
        assertEquals("""{"areaId":4,"roomname":""}""", sends("/zxs/getlist/P1001_1") { pick(1) }.params["queryParam"])
        assertEquals("东楼", shown(R.id.select_area))
        assertNull(server.last("/zxs/optdata/10017"))
    }

    @Test
    fun p17OpenDoorOfRoomWithOneOrSeveralDoors() {
        // paramValue 2 and devicemark 77 mark a room with several doors. Clicking it first asks
        // P1046 for the door list.
        server.reply("/zxs/getlist/P1001_1", """{"rows":[{"pnRoomId":"R2","roomname":"琴房2","statusname":"空闲","paramValue":2,"devicemark":77,"musicaltypename":"立式钢琴"}]}""")
        home("11 一键开门", "85 专属琴房")
        menu("一键开门")
        sent("/zxs/getlist/P1001_1")
        server.reply("/zxs/getlist/P1046", """[{"doorname":"前门","doorvalue":1},{"doorname":"后门","doorvalue":2}]""")
        clickRow(0, R.id.gridView)
        assertEquals("R2 77", sent("/zxs/getlist/P1046").params.let { "${it["pnRoomId"]} ${it["devicemark"]}" })
        val doors = ShadowAlertDialog.getLatestAlertDialog()
        // Choosing item 1 (后门, doorvalue 2) puts that door into both the confirm text and doorList
        // [2], next to paramValue 2.
        shadowOf(doors).clickOnItem(1)
        doors.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("确定一键开门 打开[后门]?", dialogMessage())
        server.reply("/zxs/optdata/10017", "")
        tapText("确定")
        assertEquals("""{"membercode":"S001","pnRoomId":"R2","roomname":"琴房2","paramValue":2,"doorList":[2],"assigntype":7}""", sent("/zxs/optdata/10017").params["openDoor"])
        assertEquals("执行成功", toast())
        tap(R.id.title_back)
        server.reply("/zxs/getlist/P1001_zs", """{"rows":[{"pnRoomId":"R3","roomname":"琴房3","statusname":"空闲","musicaltypename":"立式钢琴"}]}""")
        // Exclusive rooms come from P1001_zs queried by memId. A room without door fields goes
        // straight to the plain confirm, still with assigntype 7.
        menu("专属琴房")
        assertEquals("m1", JSONObject(sent("/zxs/getlist/P1001_zs").params["queryParam"]!!)["memId"])
        clickRow(0, R.id.gridView)
        assertEquals("专属琴房 确定一键开门？", shown(R.id.title_text) + " " + dialogMessage())
        assertEquals(7, JSONObject(sends("/zxs/optdata/10017") { tapText("确定") }.params["openDoor"]!!)["assigntype"])
    }

    @Test
    fun p18LightsAndTeacherDoorInOwnArea() {
        server.reply("/zxs/getlist/P1001_1", """{"rows":[{"pnRoomId":"R1","roomname":"琴房1","statusname":"空闲","musicaltypename":"立式钢琴"}]}""")
        home("25 一键开灯", "36 教师开门 4,东楼")
        menu("一键开灯")
        sent("/zxs/getlist/P1001_1")
        clickRow(0, R.id.gridView)
        assertEquals("确定一键开灯？", dialogMessage())
        server.reply("/zxs/optdata/10017", "")
        tapText("确定")
        // The light command uses assigntype 15, where the door command uses 7.
        assertEquals(15, JSONObject(sent("/zxs/optdata/10017").params["openDoor"]!!)["assigntype"])
        tap(R.id.title_back)
        // The teacher-door entry is set up with 4,东楼. It opens with areaId 4 and 东楼 already
        // chosen.
        assertEquals("""{"areaId":4,"roomname":""}""", sends("/zxs/getlist/P1001_1") { menu("教师开门") }.params["queryParam"])
        assertEquals("教师开门 东楼", shown(R.id.title_text) + " " + shown(R.id.select_area))
        clickRow(0, R.id.gridView)
        assertEquals("""{"membercode":"S001","pnRoomId":"R1","roomname":"琴房1","assigntype":7}""", sends("/zxs/optdata/10017") { tapText("确定") }.params["openDoor"])
    }

    @Test
    fun p19VideoOfRoomOpensItsPlayer() {
        server.reply("/zxs/getlist/P1001_1", """{"rows":[{"pnRoomId":"R1","roomname":"琴房1","statusname":"空闲","musicaltypename":"立式钢琴"}]}""")
        open("24 视频监控")
        sent("/zxs/getlist/P1001_1")
        server.reply("/zxs/getdata/mourl", """{"url":"","isNewMonitor":false}""")
        clickRow(0, R.id.gridView)
        assertEquals("R1", sent("/zxs/getdata/mourl").params["pnRoomId"])
        // An empty url with isNewMonitor false has no player to open, only a toast.
        assertEquals("该房间视频监控不可用", toast())
        server.reply("/zxs/getdata/mourl", """{"url":"http://cam/r1","isNewMonitor":false}""")
        sends("/zxs/getdata/mourl") { clickRow(0, R.id.gridView) }
        val started = shadowOf(act).nextStartedActivity
        // A url with isNewMonitor false starts VideoControlActivity, which loads that url into its
        // web view and shows the room name as title.
        assertEquals(VideoControlActivity::class.java.name, started.component!!.className)
        val player = Robolectric.buildActivity(VideoControlActivity::class.java, started).setup().get()
        assertEquals("琴房1", player.text(R.id.title_text))
        assertEquals("http://cam/r1", shadowOf(player.findViewById<XWebView>(R.id.xWebView).webView).lastLoadedUrl)
        server.reply("/zxs/getdata/mourl", """{"token":"t","deviceSerial":"SN1","channelNo":2,"isNewMonitor":true}""")
        sends("/zxs/getdata/mourl") { clickRow(0, R.id.gridView) }
        // isNewMonitor true starts VideoControl2Activity instead.
        assertEquals(VideoControl2Activity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
        server.replyWhole("/zxs/getdata/mourl", "<html>502</html>")
        clickRow(0, R.id.gridView)
        waitFor("the retry") { toast() == "未知异常，请上报管理员" }
        // Four clicks send five mourl requests. The non-JSON reply on the fourth click is fetched
        // once more before the 未知异常 toast.
        assertEquals(5, server.requests().count { it.path == "/zxs/getdata/mourl" })
    }

    @Test
    fun p20EmergencyAndAllLightsCommands() {
        home("12 应急开门", "28 灯全关")
        menu("应急开门")
        assertEquals("确定打开所有琴房？", dialogMessage())
        server.reply("/zxs/optdata/10017", "")
        tapText("确定")
        // Whole-school commands carry no room. Emergency open uses assigntype 8, and
        // all-lights-off uses 30.
        assertEquals("""{"membercode":"S001","assigntype":8}""", sent("/zxs/optdata/10017").params["openDoor"])
        assertEquals("执行成功", toast())
        menu("灯全关")
        assertEquals("确定关闭所有灯？", dialogMessage())
        assertEquals("""{"membercode":"S001","assigntype":30}""", sends("/zxs/optdata/10017") { tapText("确定") }.params["openDoor"])
    }

    @Test
    fun p21DeviceClockCorrection() {
        open("70 设备时间矫正")
        assertEquals("确认设备时间矫正？", dialogMessage())
        server.reply("/zxs/optdata/P1057", "")
        tapText("确定")
        // Device clock correction sends P1057 with no parameters after the confirm.
        assertEquals(emptyMap<String, String>(), sent("/zxs/optdata/P1057").params)
        assertEquals("执行成功", toast())
    }

    @Test
    fun p22MachineCardMenusScanAndJump() {
        home("30 在线界面", "74 预约开门")
        menu("在线界面")
        server.reply("/zxs/optdata/M3002", "已切换在线界面")
        scanned("DEV-30")
        // These menus act on a scanned code. 在线界面 sends it as ewmcontent in jumpAssigning with
        // assigntype 27.
        assertEquals("""{"ewmcontent":"DEV-30","membercode":"S001","assigntype":27}""", sent("/zxs/optdata/M3002").params["jumpAssigning"])
        assertEquals("已切换在线界面", toast())
        menu("预约开门")
        server.reply("/zxs/optdata/P1067", "门已打开")
        scanned("ORDER-1")
        // 预约开门 sends the raw scanned code as ewmcode.
        assertEquals("ORDER-1", sent("/zxs/optdata/P1067").params["ewmcode"])
        assertEquals("门已打开", toast())
    }

    @Test
    fun p23AllAirConditionersFromOnePanel() {
        server.reply("/zxs/getlist/10036", """{"rows":[{"lsId":192,"parValue":"30"},{"lsId":193,"parValue":"16"}]}""")
        open("51 空调总控")
        // The whole-school panel loads its settings from 10036 with paramtype 116.
        assertEquals("""{"paramtype":116}""", sent("/zxs/getlist/10036").params["queryParam"])
        val panel = popup()
        assertEquals("空调总控", panel.findViewById<TextView>(R.id.hvac_title).text)
        listOf(R.id.hvac_switchBtn_1, R.id.hvac_model_2, R.id.hvac_speed_3).forEach { panel.findViewById<View>(it).performClick() }
        val bar = all(panel.findViewById(R.id.hvac_temperature)).filterIsInstance<SeekBar>().first()
        // The sent temperature is the bar progress plus 16, so progress 8 gives temperature 24.
        bar.progress = 24 - 16
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        server.reply("/zxs/optdata/P6006", "已下发")
        panel.findViewById<View>(R.id.hvac_confirm).performClick()
        val sent = sent("/zxs/optdata/P6006").params
        // The whole-school command uses deviceMark -1 and typeNum 3.
        assertEquals("-1 3", "${sent["deviceMark"]} ${sent["typeNum"]}")
        assertEquals("""{"switchButton":1,"model":2,"temperature":24,"windspeed":3}""", sent["airConditioningControl"])
        assertEquals("已下发", toast())
    }

    @Test
    fun p24SingleAirConditionerReadThenSet() {
        server.reply("/zxs/getlist/10007_5", """{"rows":[{"deviceMark":501,"roomname":"琴房1","devicename":"空调A","isOpen":1}],"total":1}""")
        open("49 空调单控")
        assertEquals("{}", sent("/zxs/getlist/10007_5").params["queryParam"])
        // isOpen 1 is shown as 开启.
        assertEquals("琴房1 空调A 开启", listOf(R.id.hvac_name, R.id.hvac_device, R.id.hvac_desc).joinToString(" ") { item(0).findViewById<TextView>(it).text })
        server.reply("/zxs/getlist/10007_4", """{"rows":[{"deviceId":"G1","devicename":"网关1"}]}""")
        tap(R.id.select_area)
        assertEquals("""{"paramVa":26}""", sent("/zxs/getlist/10007_4").params["queryParam"])
        // Gateways come from 10007_4 with paramVa 26. Picking G1 reloads the devices by
        // linkDeviceID.
        assertEquals("""{"linkDeviceID":"G1"}""", sends("/zxs/getlist/10007_5") { pick(1) }.params["queryParam"])
        server.reply("/zxs/getdata/P6008", """{"isselsuccess":true,"switchbutton":1,"model":1,"windspeed":2,"temperature":26}""")
        item(0).performClick()
        // Clicking a unit first reads its state from P6008 by deviceMark 501, and the popup starts
        // from that state.
        assertEquals("501", sent("/zxs/getdata/P6008").params["deviceMark"])
        popup().findViewById<View>(R.id.hvac_switchBtn_2).performClick()
        server.reply("/zxs/optdata/P6006", "已关闭")
        sends("/zxs/getlist/10007_5") { popup().findViewById<View>(R.id.hvac_confirm).performClick() }
        val sent = server.last("/zxs/optdata/P6006").params
        // Only the switch changed to 2. Model 1, temperature 26 and windspeed 2 go out as read,
        // with typeNum 1 for a single unit, and the list then reloads.
        assertEquals("501 1 {\"switchButton\":2,\"model\":1,\"temperature\":26,\"windspeed\":2}", "${sent["deviceMark"]} ${sent["typeNum"]} ${sent["airConditioningControl"]}")
        assertEquals("已关闭", toast())
    }

    @Test
    fun p25AirConditionersOfOneGateway() {
        server.reply("/zxs/getlist/10007_4", """{"rows":[{"devicemark":901,"devicename":"网关1"}],"total":1}""")
        open("50 空调集控")
        assertEquals("""{"paramVa":26}""", sent("/zxs/getlist/10007_4").params["queryParam"])
        item(0).performClick()
        idle()
        val panel = popup()
        assertEquals("网关1", panel.findViewById<TextView>(R.id.hvac_title).text)
        listOf(R.id.hvac_switchBtn_1, R.id.hvac_model_3).forEach { panel.findViewById<View>(it).performClick() }
        server.reply("/zxs/optdata/P6006", "已下发")
        panel.findViewById<View>(R.id.hvac_confirm).performClick()
        val sent = sent("/zxs/optdata/P6006").params
        // A gateway-wide command uses the gateway's devicemark 901 with typeNum 2. Temperature and
        // windspeed that were never set go out as 0.
        assertEquals("901 2 {\"switchButton\":1,\"model\":3,\"temperature\":0,\"windspeed\":0}", "${sent["deviceMark"]} ${sent["typeNum"]} ${sent["airConditioningControl"]}")
        assertEquals("已下发", toast())
    }
}
