/*
 * Drives the device-control menus end to end against a fake server. Each test queues canned
 * replies with server.reply before the tap that sends the matching request, opens a menu through
 * open or home (which build the menu grid from "number name" strings), then checks the exact JSON
 * the app sent and what the screen, dialog or toast shows afterwards. Because the same path is
 * often requested several times in one test, repeat loads are awaited with sends, which only
 * returns once a newer request than those already seen has arrived.
 */
package piano

import org.junit.Assert.assertEquals
import org.junit.Test

/** Power, light and controller menus (40-47), 控电 (79), lock state, equipment list and the QR code. */
class PianoMenuDevicesTest : PianoMenuSteps() {

    /**
     * Flow: devices load with an empty roomId, a room is picked from the electric-piano room list,
     * the devices reload for that room, and the first device is switched on after a confirmation
     * dialog.
     */
    @Test
    fun p26PowerOnDeviceOfPickedRoom() {
        server.reply("/zxs/getlist/10007", """{"rows":[{"deviceId":"D1","devicename":"电子琴1","roomname":"101"}],"total":1}""")
        open("40 电源单开")
        // devicetypeId is 17 from the start, and roomId stays an empty string until a room is
        // picked.
        assertEquals("""{"query":"","devicetypeId":17,"roomId":""}""", request("/zxs/getlist/10007").params["queryParam"])
        // Joins title, first item name and first item type into one string, so a single assertion
        // checks all three.
        assertEquals("电源单开 电子琴1 101", shown(R.id.title_text) + " " + itemText(0, R.id.name) + " " + itemText(0, R.id.type))
        // Queued before tapping select_area, because that tap is what requests the room list.
        server.reply("/zxs/getlist/P1001_1", """{"rows":[{"pnRoomId":"R2","roomname":"102","musicaltypename":"电子琴","statusname":"空闲"}],"total":1}""")
        tap(R.id.select_area)
        assertEquals("""{"query":"","musicaltypeId":59,"areaId":0}""", request("/zxs/getlist/P1001_1").params["queryParam"])
        assertEquals("选择电子琴房", shown(R.id.title_text))
        // request alone would return the first load, since 10007 was already sent when the menu
        // opened; sends counts the requests before the tap and waits for a newer one, so this is
        // the reload for room R2.
        val query = sends("/zxs/getlist/10007") { tapItem(0) }.params["queryParam"]
        assertEquals("""{"query":"","devicetypeId":17,"roomId":"R2"}""", query)
        assertEquals("102", shown(R.id.select_area))
        tapItem(0)
        assertEquals("确定执行 电源单开 操作？", dialogText())
        // The body is empty, yet the test still expects the success toast below.
        server.reply("/zxs/optdata/eControl", "")
        tapText("确定")
        // A single device sends its deviceId D1 with type 1; compare p27, where the whole-room
        // action sends the roomId R2 with type 3.
        assertEquals("""{"value":"D1","type":1,"isOpen":true}""", request("/zxs/optdata/eControl").params["eControl"])
        assertEquals("执行成功", toast())
    }

    @Test
    fun p27PowerAllOnForPickedRoom() {
        // 电源全开 opens straight onto the room list, so the room reply must be queued before open.
        server.reply("/zxs/getlist/P1001_1", """{"rows":[{"pnRoomId":"R2","roomname":"102","musicaltypename":"电子琴","statusname":"空闲"}],"total":1}""")
        open("46 电源全开")
        assertEquals("""{"query":"","musicaltypeId":59,"areaId":0}""", request("/zxs/getlist/P1001_1").params["queryParam"])
        assertEquals("电源全开 102 空闲", shown(R.id.title_text) + " " + itemText(0, R.id.name) + " " + itemText(0, R.id.type))
        tapItem(0)
        server.reply("/zxs/optdata/eControl", "")
        tapText("确定")
        // value is now the room id R2, not a device id, with type 3 and isOpen true.
        assertEquals("""{"value":"R2","type":3,"isOpen":true}""", request("/zxs/optdata/eControl").params["eControl"])
        assertEquals("执行成功", toast())
    }

    @Test
    fun p28PowerControlOfRoomDevices() {
        server.reply("/zxs/getlist/P1072", """{"rows":[{"pnRoomId":"R1","roomname":"101","statusname":"空闲","musicaltypename":"电子琴","roomstatustypename":"正常"},
            {"pnRoomId":"R2","roomname":"102","statusname":"上琴","membername":"李四","musicaltypename":"电子琴","roomstatustypename":"正常"}]}""")
        // Both menus are on the grid; 教师开门 is opened and left before 控电, so 控电 is reached after
        // another screen was pushed and popped.
        home("36 教师开门", "79 控电")
        tapMenu("教师开门")
        tap(R.id.title_back)
        tapMenu("控电")
        // memberId is m1, while areaId and roomname are empty because no filter is set yet.
        assertEquals("""{"areaId":"","memberId":"m1","roomname":""}""", request("/zxs/getlist/P1072").params["queryParam"])
        assertEquals("控电 所有区域 全部琴房 2", listOf(R.id.title_text, R.id.select_area, R.id.select_type).joinToString(" ") { shown(it) })
        // Rows are built through the grid's adapter; room 102 shows its member name 李四 in place of
        // its status because it is in use.
        assertEquals("101 空闲, 102 李四", (0..1).joinToString { row(it, R.id.name, R.id.gridView) + " " + row(it, R.id.type, R.id.gridView) })
        tap(R.id.select_type)
        // Picking position 2 awaits no new request; the grid adapter is read straight away and
        // holds only room 102.
        pick(2)
        assertEquals(listOf("102"), (0 until list(R.id.gridView).adapter.count).map { row(it, R.id.name, R.id.gridView) })
        // This reply is a bare JSON array rather than a rows wrapper; openState 1 and 2 map to on
        // and off.
        server.reply("/zxs/getlist/P1073", """[{"deviceId":"E1","devicename":"插座1","openState":1},{"deviceId":"E2","devicename":"插座2","openState":2}]""")
        clickRow(0, R.id.gridView)
        assertEquals("R2", request("/zxs/getlist/P1073").params["roomId"])
        // The dialog's decor view is the root for every lookup inside the control box below.
        val box = dialog().window!!.decorView
        // item(1, box) is the second device, 插座2, whose openState 2 is shown as 关.
        assertEquals("102 插座2 关", shown(R.id.tv_dev_name, box) + " " + item(1, box).let { shown(R.id.choice_dev_name, it) + " " + shown(R.id.choice_dev_state, it) })
        // With nothing selected, opening is refused with a toast and no request is awaited.
        tap(R.id.tv_btn_open, box)
        assertEquals("请选择需要控电的设备", toast())
        tap(R.id.tv_btn_choise_all, box)
        server.reply("/zxs/optdata/P1073", "控电成功")
        tap(R.id.tv_btn_close, box)
        // After select-all, close sends both ids E1 and E2 with openState 2 and selectAll 2.
        assertEquals("""{"deviceIds":["E1","E2"],"openState":2,"selectAll":2}""", request("/zxs/optdata/P1073").params["controlDeviceVo"])
        assertEquals("控电成功", toast())
    }

    @Test
    fun p29LockStateFilteredByState() {
        // state 1 is shown as 开 and state 3 as 不在线.
        server.reply("/zxs/getlist/10037_1", """{"rows":[{"roomname":"101","state":1},{"roomname":"102","state":3}]}""")
        open("53 锁状态")
        assertEquals("""{"roomname":""}""", request("/zxs/getlist/10037_1").params["queryParam"])
        assertEquals("101 开, 102 不在线", (0..1).joinToString { row(it, R.id.name, R.id.gridView) + " " + row(it, R.id.type, R.id.gridView) })
        tap(R.id.select_type)
        // Picking position 2 reloads with state "2", sent as a string, and the filter then reads
        // 关.
        assertEquals("""{"roomname":"","state":"2"}""", sends("/zxs/getlist/10037_1") { pick(2) }.params["queryParam"])
        assertEquals("关", shown(R.id.select_type))
    }

    @Test
    fun p46EquipmentNetworkSettingsAsQrCode() {
        server.reply("/zxs/getlist/10007", """{"rows":[{"devicename":"主控1","ip":"10.0.0.5","devicemark":7}]}""")
        open("52 设备列表")
        // devicetypeId is null until a device type is picked.
        assertEquals("""{"devicetypeId":null,"devicename":""}""", request("/zxs/getlist/10007").params["queryParam"])
        server.reply("/zxs/getlist/10014", """{"rows":[{"paramId":17,"paramname":"电子琴"}]}""")
        tap(R.id.select_area)
        // The type picker is filled from the parameter list with paramtype "12".
        assertEquals("""{"paramtype":"12"}""", request("/zxs/getlist/10014").params["queryParam"])
        // Position 0 is paramId 17, which becomes the devicetypeId of the reload.
        assertEquals("""{"devicetypeId":17,"devicename":""}""", sends("/zxs/getlist/10007") { pick(0) }.params["queryParam"])
        assertEquals("电子琴 主控1", shown(R.id.select_area) + " " + row(0, R.id.name, R.id.gridView))
        clickRow(0, R.id.gridView)
        // The title is built from devicename, and the detail line from ip and devicemark.
        assertEquals("主控1-设置参数配置 (设备IP:10.0.0.5/设备编号:7)", shown(R.id.title_text) + " " + shown(R.id.equipment_list_details_text))
        tap(R.id.fragment_equipment_list_details_submit)
        // Validation runs in order: the network option first, then the mask.
        assertEquals("请选择网络配置", toast())
        tap(R.id.equipment_list_details_radioButton1)
        tap(R.id.fragment_equipment_list_details_submit)
        assertEquals("请输入掩码", toast())
        listOf(R.id.equipment_list_details_mask to "255.255.255.0", R.id.equipment_list_details_gateway to "10.0.0.1", R.id.equipment_list_details_dns to "8.8.8.8").forEach { (id, t) -> type(id, t) }
        tap(R.id.fragment_equipment_list_details_submit)
        // A complete submit shows the QR image in a dialog and stores the settings in the
        // "dataEquipment" preferences: n_open 1 and gateway 10.0.0.1.
        assertEquals(true, dialog().findViewById<android.widget.ImageView>(R.id.e_code_content).isShown)
        val saved = act.getSharedPreferences("dataEquipment", 0)
        assertEquals("1 10.0.0.1", "${saved.getInt("n_open", -1)} ${saved.getString("n_gate", "")}")
    }

    @Test
    fun p47QrCodeDrawnAfterCloudAnswers() {
        server.reply("/cloud/index/10006", "{}")
        open("66 二维码上琴")
        // The cloud call carries its own bearer token in the Authorization header.
        assertEquals("Bearer cloud-token", request("/cloud/index/10006").headers["Authorization"])
        val code = screen().findViewById<android.widget.ImageView>(R.id.e_code_content)
        // The image can still be empty when open returns, so waitFor polls until a drawable is
        // set.
        waitFor("the QR code") { code.drawable != null }
        // Refreshing must send 10006 again; sends fails if no new request follows the tap.
        sends("/cloud/index/10006") { tap(R.id.e_code_refresh) }
    }

    /**
     * Two failure paths: an empty device array for a room gives the 无控电设备 toast, and a 500 error
     * on eControl shows the server's message.
     */
    @Test
    fun deviceRepliesWithoutDevicesOrWithErrorAreReported() {
        server.reply("/zxs/getlist/P1072", """{"rows":[{"pnRoomId":"R1","roomname":"101","statusname":"空闲","musicaltypename":"电子琴"}]}""")
        open("79 控电")
        request("/zxs/getlist/P1072")
        server.reply("/zxs/getlist/P1073", "[]")
        clickRow(0, R.id.gridView)
        request("/zxs/getlist/P1073")
        assertEquals("无控电设备", toast())
        server.reply("/zxs/getlist/10007", """{"rows":[{"deviceId":"D1","devicename":"电子琴1","roomname":"101"}],"total":1}""")
        // A second open in the same test starts a new home activity and reassigns act.
        open("45 控制器全关")
        request("/zxs/getlist/10007")
        tapItem(0)
        server.replyError("/zxs/optdata/eControl", 500, "设备离线")
        tapText("确定")
        // 控制器全关 sends type 2 with isOpen false for device D1.
        assertEquals("""{"value":"D1","type":2,"isOpen":false}""", request("/zxs/optdata/eControl").params["eControl"])
        assertEquals("设备离线", toast())
    }
}
