/*
 * Drives the card module's screens end to end under Robolectric. Each test signs in, queues a
 * canned reply per endpoint path before the step that sends it, acts as a user on the activity,
 * dialogs and lists, then checks two things: the recorded request (path, Authorization header,
 * form params or JSON body) and what the screen or a toast shows. Most tests begin with home,
 * which opens CardMainActivity with a chosen card state and balance and consumes its first balance
 * request. The private steps at the bottom find views the way a user meets them: the screen on
 * top, the open dialog and the current list.
 */
package card

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.NumberPicker
import android.widget.TextView
import base.bean.main.User
import com.base.views.XWebView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import support.AppTest

class CardJobsTest : AppTest() {
    /**
     * Overrides the base's screen handle. home assigns it, while c0 keeps its activity in a local.
     */
    override lateinit var act: CardMainActivity

    @Test
    fun c0HomeShowsBalanceAndCardState() {
        signIn()
        // The one notice's text must appear as the first child of noticeView.
        server.reply("/zxs/getdata/10006", """{"cardBalance":12.5,"cardState":1,"empName":"张三","cardId":"C100","notices":[{"isdlg":true,"noticecontent":"明日停水"}],"imgAddress":""}""")
        val activity = start(CardMainActivity::class.java)
        val sent = request("/zxs/getdata/10006")
        // The balance request must carry the tenant token exactly as its Authorization header,
        // with no prefix.
        assertEquals("tenant-token", sent.headers["Authorization"])
        // cardState 1 reads as enabled, and the loss button then offers to report a loss.
        assertEquals("卡状态：已启用", activity.text(R.id.card_state))
        assertEquals("卡号：C100", activity.text(R.id.card_ID))
        assertEquals("申请挂失", activity.text(R.id.loss_text))
        assertEquals("12.5", activity.text(R.id.title_balance))
        assertEquals("明日停水", (activity.findViewById<ViewGroup>(R.id.noticeView).getChildAt(0) as TextView).text)
    }

    @Test
    fun c1ReportLossAndUndo() {
        home()
        act.click(R.id.menu_loss)
        server.reply("/zxs/optdata/10028", "")
        // An empty reply body counts as success: the toast appears and the state label flips to
        // disabled.
        dialogTap("确定")
        request("/zxs/optdata/10028")
        assertEquals("挂失成功", toast())
        assertEquals("卡状态：已停用", act.text(R.id.card_state))
        // With the card now disabled, the same menu item undoes the loss through 10029 instead of
        // 10028.
        act.click(R.id.menu_loss)
        server.reply("/zxs/optdata/10029", "")
        dialogTap("确定")
        request("/zxs/optdata/10029")
        assertEquals("解挂成功", toast())
        assertEquals("申请挂失", act.text(R.id.loss_text))
    }

    @Test
    fun c2TopUpShowsQrCodeOfServerOrder() {
        home()
        server.reply("/zxs/paygetlist/E1011", """{"rows":[{"payservice":"pay.weixin.native","paywayname":"微信支付"}]}""")
        act.click(R.id.layout_recharge)
        request("/zxs/paygetlist/E1011")
        assertEquals("微信支付", row(0, R.id.text))
        clickRow(0)
        // Confirming without an amount is refused with a toast.
        dialogTap("确定")
        assertEquals("请输入金额", toast())
        clickRow(0)
        dialog().findViewById<EditText>(R.id.editText).setText("20")
        dialogTap("确定")
        // The first confirm accepts 20; the second hits the password dialog while it is still
        // empty.
        dialogTap("确定")
        assertEquals("请输入您的交易密码", toast())
        server.reply("/zxs/optdata/10078", "").reply("/zxs/payoptdata/W1007", """{"codeImgUrl":"qr.png","outTradeNo":"T20"}""")
        password("123456")
        assertEquals("123456", request("/zxs/optdata/10078").params["pwd"])
        // The password is checked through 10078 before the order is placed, and total_fee carries
        // the entered 20 unchanged.
        assertEquals(20, JSONObject(request("/zxs/payoptdata/W1007").params["tencentVO"]!!).getInt("total_fee"))
        // The QR screen shows the server's outTradeNo, not a locally made number.
        assertEquals("订单号：T20", shown(R.id.orderID))
        assertEquals("金额：20", shown(R.id.balance))
    }

    @Test
    fun c3TopUpRecordsFilteredByType() {
        home()
        server.reply("/zxs/getlist/E1010", """{"rows":[{"paywayname":"微信","totalFee":20.0,"outTradeNo":"T20","trademessage":"已支付","timeEnd":0}]}""")
        act.click(R.id.menu_recharge)
        request("/zxs/getlist/E1010")
        assertEquals("订单号：T20", row(0, R.id.payID))
        assertEquals("已支付", row(0, R.id.status))
        tap(R.id.select_type)
        // Wheel position 2 must map to the tradeType string asserted below.
        pick(2)
        val sent = sends("/zxs/getlist/E1010") { tap(R.id.confirm) }
        assertEquals("pay.weixin.jspay", JSONObject(sent.params["queryParam"]!!).getString("tradeType"))
    }

    @Test
    fun c4HotWaterPaidFromCard() {
        home()
        server.reply("/zxs/sk/getdata/getNewToken", """{"result":true,"msg":"热水账户 1001"}""")
        act.click(R.id.layout_record_recharge)
        val token = request("/zxs/sk/getdata/getNewToken")
        // The member id and the cardId from the home reply both go into the token request.
        assertEquals("m1" to "C100", token.params["empId"] to token.params["cardId"])
        assertEquals("热水账户 1001", shown(R.id.card_sk_msg))
        tap(R.id.sk_confirm)
        // Confirming with no amount is refused before the password dialog.
        assertEquals("请输入充值金额", toast())
        type(R.id.card_sk_money, "10")
        tap(R.id.sk_confirm)
        server.reply("/zxs/optdata/10078", "").reply("/zxs/sk/recharge", "充值成功")
        password("123456")
        val account = JSONObject(request("/zxs/sk/recharge").params["account"]!!)
        // The typed amount is sent as cardBalance inside the account JSON, next to empId and
        // cardId.
        assertEquals("10 m1 C100", "${account["cardBalance"]} ${account["empId"]} ${account["cardId"]}")
        // The server's text reply is shown in a dialog rather than a toast.
        assertEquals("充值成功", dialogViews().filterIsInstance<TextView>()[0].text)
    }

    @Test
    fun c5ElectricityPaidForChosenDorm() {
        home()
        act.click(R.id.layout_payment)
        assertEquals("选择宿舍", shown(R.id.title_enter_text))
        tap(R.id.title_enter)
        tap(R.id.select_building)
        // Levels must be chosen in order; choosing a later level before its parent gives a toast
        // instead.
        assertEquals("请先选择区域", toast())
        // Each level's reply offers one entry with id i + 1, and pick(0) chooses it, so area,
        // building, floor and room get ids 1 to 4. The last getroom request therefore names the
        // three parent ids.
        listOf(R.id.select_area to "一区", R.id.select_building to "3号楼", R.id.select_floor to "2层", R.id.select_room to "201")
            .forEachIndexed { i, (id, name) ->
                server.reply("/zxs/optpay/getroom", """[{"id":"${i + 1}","name":"$name"}]""")
                sends("/zxs/optpay/getroom") { tap(id) }
                pick(0)
            }
        assertEquals("""{"op_type":"4","area_id":"1","build_id":"2","level_id":"3"}""", server.last("/zxs/optpay/getroom").params["roomObtainVO"])
        server.reply("/zxs/optpay/queryRoomQuantity", """{"moneyConversion":"0.5","amount":12.0,"quantityString":"24"}""")
        tap(R.id.confirm)
        // The quantity query is checked after 600 ms of idling and is sent with room id 4. The
        // title then joins the four names, and the power value gets the 度 suffix.
        idle(600)
        assertEquals("""{"roomverify":"4","flag":"2"}""", request("/zxs/optpay/queryRoomQuantity").params["queryRoomQuantityVO"])
        assertEquals("一区3号楼2层201", shown(R.id.title_enter_text))
        assertEquals("24度", shown(R.id.value_power))
        tap(R.id.layout_power)
        dialog().findViewById<EditText>(R.id.editText).setText(".")
        // A lone dot is not a number, so the conversion description stays empty.
        assertEquals("", dialog().findViewById<TextView>(R.id.desc).text.toString())
        dialog().findViewById<EditText>(R.id.editText).setText("5")
        dialogTap("确定")
        server.reply("/zxs/optdata/10078", "").reply("/zxs/optpay/roomPayFareRequest", "")
        password("123456")
        // The entered 5 goes out as opfare for room 4 once the trade password has passed 10078.
        assertEquals("""{"roomid":"4","module_type":"2","opfare":"5"}""", request("/zxs/optpay/roomPayFareRequest").params["hydropowerAlyVO"])
        assertEquals("缴费成功", toast())
    }

    @Test
    fun c6PaymentRecords() {
        home()
        server.reply("/zxs/optpay/10087", """{"rows":[{"payDate":0,"opfare":5.0,"degrees":"10度","expandTow":"201","expandThree":"电费"}]}""")
        act.click(R.id.layout_record_payment)
        // The first load sends empty date bounds.
        assertEquals("""{"timeStart":"","timeEnd":""}""", request("/zxs/optpay/10087").params["queryParam"])
        assertEquals("电费", row(0, R.id.name))
        assertEquals("5.0元(10度)", row(0, R.id.balance))
        assertEquals("201", row(0, R.id.room))
    }

    @Test
    fun c7SpendingRecordsFromStartDate() {
        home()
        server.reply("/zxs/getlist/10092", """{"rows":[{"companyid":"一食堂","signTime":0,"cardConsume":8.5}]}""")
        act.click(R.id.menu_expense)
        request("/zxs/getlist/10092")
        assertEquals("一食堂", row(0, R.id.name))
        assertEquals("8.5元", row(0, R.id.balance))
        tap(R.id.start_date)
        // Confirms the date dialog without changing it. The search must then send exactly the text
        // that the start field shows.
        dialog().findViewById<View>(R.id.confirm).performClick()
        val start = shown(R.id.start_date)
        val sent = sends("/zxs/getlist/10092") { tap(R.id.search) }
        assertEquals(start, JSONObject(sent.params["queryParam"]!!).getString("timeStart"))
    }

    @Test
    fun c8NoticesNewsAndMessages() {
        home()
        server.reply("/zxs/getlist/10018", """{"rows":[{"noticecontent":"停水通知","addusername":"后勤","addtime":0}]}""")
        act.click(R.id.menu_notice)
        assertEquals("""{"medias":"1"}""", request("/zxs/getlist/10018").params["queryParam"])
        clickRow(0)
        assertEquals("停水通知", shown(R.id.text))
        // Going back from the detail reloads the notice list.
        sends("/zxs/getlist/10018") { tap(R.id.title_back) }
        server.reply("/zxs/getlist/10022", """{"rows":[{"msgId":"9","msgcontent":"请续费","addtime":0,"isreaded":false}]}""")
        sends("/zxs/getlist/10022") { tab(2) }
        clickRow(0)
        // Opening a message posts its msgId to 70022_1 and shows its text.
        assertEquals("9", request("/zxs/optdata/70022_1").params["msgId"])
        assertEquals("请续费", shown(R.id.text))
        tap(R.id.title_back)
        // Two backs are needed before the news menu on the home activity can be tapped.
        tap(R.id.title_back)
        server.reply("/zxs/getlist/10021", """{"rows":[{"newsId":5,"contenttitle":"校运会","newstypename":"体育","addtime":1700000000000}]}""")
        act.click(R.id.menu_news)
        request("/zxs/getlist/10021")
        // Only the date's first four characters are compared, so the rest of its format is left
        // open.
        assertEquals("校运会 2023", row(0, R.id.news_title) + " " + row(0, R.id.news_date).take(4))
        server.reply("/zxs/getdata/10021", """{"contenttext":"<p>开幕</p>"}""")
        clickRow(0)
        assertEquals("5", request("/zxs/getdata/10021").params["newsId"])
        // The news HTML is handed to the WebView as data through loadDataWithBaseURL, not as a
        // URL.
        assertEquals("<p>开幕</p>", shadowOf(screen().findViewById<XWebView>(R.id.xWebView).webView).lastLoadDataWithBaseURL.data)
    }

    @Test
    fun c9Profile() {
        home()
        server.reply("/zxs/getdata/10007", """{"membername":"张三","membercode":"S001","schName":"一中","classname":"三班","sex":"男","nationName":"汉族","birthDate":"2005-01-01","address":"六号楼","contactPhone":"138"}""")
        act.click(R.id.title_user)
        assertEquals("m1", request("/zxs/getdata/10007").params["memberId"])
        assertEquals("张三", shown(R.id.user_head_name))
        // School and class names are joined with a hyphen.
        assertEquals("一中-三班", shown(R.id.user_head_school))
        assertEquals("汉族", shown(R.id.user_info_nation))
    }

    @Test
    fun c10TradePasswordChanged() {
        home()
        server.reply("/zxs/getdata/10007", """{"paymentPassword":"1"}""")
        act.click(R.id.menu_password)
        assertEquals("m1", request("/zxs/getdata/10007").params["memberId"])
        // The checks run in this order: old password present, new password six digits, repeat
        // equal.
        tap(R.id.user_psw_submit)
        assertEquals("请输入旧密码", toast())
        type(R.id.user_psw_old, "111111")
        type(R.id.user_psw_new, "12345")
        tap(R.id.user_psw_submit)
        assertEquals("新密码必须为6位数字", toast())
        type(R.id.user_psw_new, "123456")
        type(R.id.user_psw_re, "654321")
        tap(R.id.user_psw_submit)
        assertEquals("两次密码不一致", toast())
        type(R.id.user_psw_re, "123456")
        server.reply("/zxs/optdata/10002", "修改成功")
        tap(R.id.user_psw_submit)
        // Old and new passwords go as one JSON string in the pwd param.
        assertEquals("""{"oldPwd":"111111","newPwd":"123456"}""", request("/zxs/optdata/10002").params["pwd"])
        assertEquals("修改成功", toast())
    }

    @Test
    fun c11Feedback() {
        home()
        act.click(R.id.menu_suggest)
        tap(R.id.submit)
        assertEquals("反馈内容不能为空", toast())
        type(R.id.content, "食堂太挤")
        // The feedback reply is a whole code/msg object, and the request is read as a JSON body
        // rather than params.
        server.replyWhole("/cloud/feedback/save", """{"code":200,"msg":"操作成功"}""")
        tap(R.id.submit)
        assertEquals("食堂太挤", JSONObject(request("/cloud/feedback/save").body).getString("content"))
        assertEquals("反馈成功，感谢您的支持", toast())
        // After success, the activity goes back to the main card fragment.
        assertEquals(CardMainFragment::class.java, act.curFragment!!.javaClass)
    }

    @Test
    fun cardRulesRefuseLossAndHotWaterUpFront() {
        // State 3 and a balance of 0.5 must both be refused on the client: the only request sent
        // is the home load.
        home(state = 3, balance = 0.5)
        act.click(R.id.menu_loss)
        assertEquals("已退卡,不可挂失", toast())
        act.click(R.id.layout_record_recharge)
        assertEquals("余额不足，请先充值", toast())
        assertEquals(listOf("/zxs/getdata/10006"), server.requests().map { it.path })
    }

    @Test
    fun hotWaterUnboundAccountIsBoundBeforePaying() {
        home()
        // result false means no hot-water account is bound, so the bind form is used first. It
        // requires the user ID and then the phone, in that order.
        server.reply("/zxs/sk/getdata/getNewToken", """{"result":false,"msg":""}""")
        act.click(R.id.layout_record_recharge)
        request("/zxs/sk/getdata/getNewToken")
        tap(R.id.sk_bind)
        assertEquals("请输入用户ID", toast())
        type(R.id.card_sk_id, "1001")
        tap(R.id.sk_bind)
        assertEquals("请输入手机号", toast())
        type(R.id.card_sk_tel, "138")
        server.reply("/zxs/sk/optdata/bindSchool", "绑定成功")
        tap(R.id.sk_bind)
        val bind = request("/zxs/sk/optdata/bindSchool")
        assertEquals("1001 138 m1 C100", "${bind.params["skId"]} ${bind.params["skPhone"]} ${bind.params["empId"]} ${bind.params["cardId"]}")
        assertEquals("绑定成功", toast())
        // A successful bind moves on to the payment fragment.
        assertEquals(CardSKPaymentFragment::class.java, act.curFragment!!.javaClass)
    }

    @Test
    fun wrongTradePasswordStopsTopUp() {
        home()
        server.reply("/zxs/paygetlist/E1011", """{"rows":[{"payservice":"pay.alipay.native","paywayname":"支付宝"}]}""")
        act.click(R.id.layout_recharge)
        request("/zxs/paygetlist/E1011")
        clickRow(0)
        dialog().findViewById<EditText>(R.id.editText).setText("20")
        dialogTap("确定")
        // A 500 with a message shows that message as a toast. The order endpoint is never called,
        // and the cash fragment stays on top.
        server.replyError("/zxs/optdata/10078", 500, "交易密码错误")
        password("000000")
        request("/zxs/optdata/10078")
        assertEquals("交易密码错误", toast())
        assertNull(server.last("/zxs/payoptdata/E1007"))
        assertEquals(CardCashFragment::class.java, act.curFragment!!.javaClass)
    }

    @Test
    fun envelopeErrorCodesKeepStateOrSignOut() {
        home()
        act.click(R.id.menu_loss)
        server.replyError("/zxs/optdata/10028", 500, "卡片已冻结")
        dialogTap("确定")
        request("/zxs/optdata/10028")
        assertEquals("卡片已冻结", toast())
        assertEquals("卡状态：已启用", act.text(R.id.card_state))
        // A 302 from the card server ends the session: a toast asks to re-enter and the tenant is
        // cleared. The 500 above, by contrast, left the card state untouched.
        server.replyError("/zxs/getdata/10006", 302, "")
        sends("/zxs/getdata/10006") { act.click(R.id.layout_balance) }
        assertEquals("令牌失效，请重新进入", toast())
        assertNull(User.get().tenant)
    }

    // --- shared steps: the home screen, the screen on top, dialogs and lists as a user meets them ---

    private fun home(state: Int = 1, balance: Double = 50.0) {
        // The defaults give an enabled card with enough balance for the hot-water screen.
        signIn()
        server.reply("/zxs/getdata/10006", """{"cardBalance":$balance,"cardState":$state,"empName":"张三","cardId":"C100","notices":[],"imgAddress":""}""")
        act = start(CardMainActivity::class.java)
        request("/zxs/getdata/10006")
    }

    private fun list() = screen().findViewById<ListView>(R.id.listView)

    /**
     * Builds a fresh row view from the adapter, so row text can be read without the list having
     * laid out.
     */
    private fun row(pos: Int, id: Int) = list().adapter.getView(pos, null, list()).findViewById<TextView>(id).text.toString()

    private fun clickRow(pos: Int) {
        list().performItemClick(null, pos, 0)
        idle()
    }

    /**
     * The tab views sit one level down, inside the tab layout's first child.
     */
    private fun tab(pos: Int) {
        (screen().findViewById<ViewGroup>(R.id.tabLayout).getChildAt(0) as ViewGroup).getChildAt(pos).performClick()
        idle()
    }

    private fun dialogViews() = all(dialog().window!!.decorView)

    private fun dialogTap(label: String) {
        // Matches the first TextView whose text equals the label exactly; buttons match too, since
        // Button is a TextView.
        dialogViews().first { it is TextView && it.text.toString() == label }.performClick()
        idle()
    }

    /** Picks the item at [pos] on the wheel of the open picker and confirms. */
    override fun pick(pos: Int) {
        // Setting the value directly skips scrolling; the first NumberPicker in the dialog is
        // used.
        dialogViews().filterIsInstance<NumberPicker>().first().value = pos
        dialogTap("确定")
    }

    private fun password(pwd: String) {
        // Types into the trade-password dialog and confirms it; callers queue the 10078 reply
        // first.
        dialog().findViewById<EditText>(R.id.edit_password).setText(pwd)
        dialogTap("确定")
    }
}
