/*
 * End-to-end Robolectric tests of the app shell's jobs: first start and splash, sign-in and
 * password recovery, the home page and its modules, school binding, search, scanning, messages,
 * crash upload, the platform web module, push-opened modules and error replies. The tests drive
 * real activities with helpers from MainAppTest and its base. Server replies are primed with
 * replyJson, reply or replyError before the tap that makes the app send; request, sent or sends
 * then wait for the call and return what was sent. Screens the app starts are taken from the
 * started-activity queue with opened, launched or nextIntent. Stored results are checked through
 * User and XSPUtils.
 */
package main

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.location.LocationManager
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import base.bean.main.User
import card.CardMainActivity
import cn.jpush.android.api.NotificationMessage
import com.base.entity.CrashInfo
import com.base.entity.ExceptionInfo
import com.base.utils.XSPUtils
import com.sdk.NetDEVSDK
import main.main.ECodeActivity
import main.main.LoginActivity
import main.main.SearchActivity
import main.main.SplashActivity
import main.main.WebActivity
import main.module.ModuleAllActivity
import main.module.ModuleBindActivity
import main.module.ModuleCityActivity
import main.module.ModuleLoadActivity
import main.module.ModuleWebActivity
import main.notice.NoticeDetailActivity
import main.notice.NoticeFragment
import main.tools.jpush.JReceiver
import main.user.GetBackActivity
import netdev.NetDevMainActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import platform.PlatformInterfaceWeb
import platform.PlatformMainActivity

class MainJobsTest : MainAppTest() {
    @Test
    fun m1TermsOnFirstStart() {
        val splash = start(SplashActivity::class.java)
        // On a first start the warning panel is visible, so the app waits for consent before going
        // anywhere.
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.splash_warn_layout).visibility)
        // Index 1 picks the second clickable span in the terms text; the assertion below shows it
        // opens the privacy page in WebActivity.
        val content = splash.findViewById<TextView>(R.id.splash_warn_content)
        (content.text as Spanned).getSpans(0, content.text.length, ClickableSpan::class.java)[1].onClick(content)
        assertEquals("http://www.privacy-host.example/privacy.html", loadedUrl(opened(WebActivity::class.java)))
        // Confirming stores hasAgree=true, and with no signIn() in this test the app goes on to
        // LoginActivity.
        splash.click(R.id.splash_warn_confirm)
        assertTrue(XSPUtils.get("hasAgree", false))
        opened(LoginActivity::class.java)
    }

    @Test
    fun m2SplashRefreshesTokenStoresAdAndAsksForUpdate() {
        // hasAgree is preset, so the splash skips the terms panel and sends the token refresh.
        XSPUtils.put("hasAgree", true)
        signIn()
        // The reply carries a new access/refresh pair, one ad and an update note; the note is
        // expected in a dialog on the main page.
        server.replyJson("/cloud/index/10001", """{"access_token":"new","ref_token":"r2","systemAds":[{"adUrl":"http://ad.example","imgUrl":"","adText":"","adColor":"","adId":7}],"andriodVersion":"9.0.0","andriodContent":"修复问题"}""")
        start(SplashActivity::class.java)
        // The splash sends the refresh token present after signIn and stores the reply with a
        // "Bearer" prefix on the access token: "new" becomes "Bearernew".
        assertEquals("ref-token", sent("/cloud/index/10001").getString("ref_token"))
        assertEquals("Bearernew" to "r2", User.get().token to User.get().ref_token)
        // Advances the clock past the splash's wait so that MainActivity is started.
        idle(1500)
        opened(MainActivity::class.java)
        dialogShows("修复问题")
        // A cached bitmap under adImage_0 makes the next splash show the ad screen; a 2x2 bitmap
        // is enough.
        XSPUtils.getaCache().put("adImage_0", BitmapDrawable(null, Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)))
        val splash = start(SplashActivity::class.java)
        idle(1500)
        // The skip countdown starts at 5 seconds.
        assertEquals("跳过 5S", splash.text(R.id.ads_skin))
        // Tapping the ad reports its adId (7), and the ad's URL then opens in WebActivity.
        splash.click(R.id.ads_image)
        assertEquals(7, sent("/cloud/optdata/clicke/ad").getInt("adId"))
        assertEquals("http://ad.example", loadedUrl(opened(WebActivity::class.java)))
    }

    @Test
    fun m3LoginStoresSessionAndOpensHome() {
        // Checks run in order: an empty account first, then the unticked agreement. Only with both
        // fields filled and login_read ticked does the login request go out.
        val login = start(LoginActivity::class.java)
        login.click(R.id.login_submit)
        assertEquals("请输入账号", toast())
        login.type(R.id.et_name, "student")
        login.type(R.id.et_psw, "pw1")
        login.click(R.id.login_submit)
        assertEquals("请阅读并同意用户协议和用户隐私政策", toast())
        login.click(R.id.login_read)
        server.replyJson("/cloud/users/login", """{"access_token":"tok","ref_token":"r1","userId":"u9","isBind":true}""")
        login.click(R.id.login_submit)
        val sent = sent("/cloud/users/login")
        // Account and password are sent exactly as typed.
        assertEquals("student pw1", sent.getString("username") + " " + sent.getString("password"))
        // The session keeps the prefixed token, the userId and ref_token; no tenant is chosen yet,
        // so tenant stays null.
        assertEquals("Bearertok u9 r1", User.get().run { "$token $userId $ref_token" })
        assertNull(User.get().tenant)
        opened(MainActivity::class.java)
    }

    @Test
    fun m5RecoverPasswordByMail() {
        start(LoginActivity::class.java).click(R.id.login_forget)
        val back = opened(GetBackActivity::class.java)
        back.type(R.id.email_username, "student")
        // An address without @ is refused locally with a toast.
        back.type(R.id.email_email, "nomail")
        back.click(R.id.email_check)
        assertEquals("请输入正确的邮箱", toast())
        back.type(R.id.email_email, "a@b.cn")
        server.reply("/cloud/index/10003", "验证码已发送")
        back.click(R.id.email_check)
        assertEquals("student a@b.cn", sent("/cloud/index/10003").run { getString("nameOrPhone") + " " + getString("email") })
        // Once the mail code has been sent, the change-password panel becomes visible.
        assertEquals(View.VISIBLE, back.findViewById<View>(R.id.email_change_layout).visibility)
        back.type(R.id.email_yzm, "1234")
        back.type(R.id.email_psw, "123456")
        back.type(R.id.email_psw_re, "123456")
        server.reply("/cloud/index/10004", "密码已重置")
        back.click(R.id.email_submit)
        // The reset sends the account, the new password and the mail code; the server's text is
        // shown in a dialog.
        assertEquals("student 123456 1234", sent("/cloud/index/10004").run { "${getString("nameOrPhone")} ${getString("password")} ${getString("code")}" })
        dialogShows("密码已重置")
    }

    @Test
    fun m6HomeShowsModulesNewsAndNotices() {
        val main = home()
        // Five tiles: the four systems from homeList in reply order (including the piano one with
        // no tenants), then a trailing "更多服务" tile that is not in the reply.
        assertEquals(listOf("智慧一卡通", "智慧琴房", "OA管理", "实验室管理平台", "更多服务"), (0 until 5).map { module(main, it).findViewById<TextView>(R.id.text).text.toString() })
        val news = main.findViewById<ViewGroup>(R.id.news_layout).getChildAt(0)
        assertEquals("校运会", news.findViewById<TextView>(base.R.id.content).text.toString())
        assertEquals("停水通知", (main.findViewById<ViewGroup>(R.id.notices_layout).getChildAt(0) as ViewGroup).getChildAt(1).let { (it as TextView).text.toString() })
        // The menu's interact flag from the home list is stored on User.
        assertTrue(User.get().isInteract)
        news.performClick()
        val detail = opened(NoticeDetailActivity::class.java)
        // The news body HTML is loaded as data with a base URL, not as a page address.
        assertEquals("<p>开幕</p>", shadowOf(detail.findViewById<com.base.views.XWebView>(R.id.xWebView).webView).lastLoadDataWithBaseURL.data)
    }

    @Test
    fun m7OpenModuleForTenantOrBindFirst() {
        val main = home()
        // Tile 1 is the piano module, which has no tenants. The app opens the bind page and
        // remembers the module name under firstToBindModuleId.
        module(main, 1).performClick()
        opened(ModuleBindActivity::class.java)
        assertEquals("智慧琴房", XSPUtils.get("firstToBindModuleId", ""))
        module(main, 2).performClick()
        // OA has two schools, so a chooser appears. Picking 二中, whose tenant is a web app, opens
        // its sysHomePage in ModuleWebActivity and makes it the current tenant.
        tapText(main, "二中")
        assertEquals("http://oa.example/home", loadedUrl(opened(ModuleWebActivity::class.java)))
        assertEquals("二中 7 OA管理", User.get().tenant.run { "$tenantName $sysId $moduleName" })
        // The card module has a single school, so it goes straight to the load screen, with the
        // card activity as the tenant's local target.
        module(main, 0).performClick()
        opened(ModuleLoadActivity::class.java)
        assertEquals("一中 3 ${CardMainActivity::class.java.name}", User.get().tenant.run { "$tenantName $sysId $localUri" })
    }

    @Test
    fun m8ConnectAndBindSchool() {
        // A token reply with result=false makes the load screen show the binding form.
        val load = connect(home(), 0, """{"result":false}""")
        // The sign call carries the tile's sysId (3). The token call then sends the sign as params
        // and the tenant id t1, with no Authorization header, which prints as "null".
        assertEquals(3, sent("/cloud/system/sign").getInt("sysId"))
        val ask = server.last("/zxs/getdata/getNewToken")
        assertEquals("SG t1 null", "${ask.params["params"]} ${ask.params["tenantIdStr"]} ${ask.headers["Authorization"]}")
        assertEquals(View.VISIBLE, load.findViewById<View>(R.id.binding_layout).visibility)
        load.click(R.id.binding_submit)
        // Submitting with no student number is stopped with a toast.
        assertEquals("请输入学号", toast())
        load.type(R.id.binding_id, "S001")
        load.type(R.id.binding_name, "张三")
        server.replyJson("/zxs/optdata/bindSchool", """{"result":true,"token":"tt","membercode":"S001","memberId":"m1","membername":"张三","timeselectnum":0}""")
        load.click(R.id.binding_submit)
        val bind = request("/zxs/optdata/bindSchool")
        // The bind call sends the sign, school id, number and name. The reply's token and member
        // data go onto the tenant, and timeselectnum, 0 in the reply, reads back as 4; the card
        // screen follows.
        assertEquals("SG t1 S001 张三", listOf("params", "schIdStr", "memberCodeStr", "memberNameStr").joinToString(" ") { bind.params[it]!! })
        assertEquals("tt S001 m1 4", User.get().tenant.run { "$token $memberCode $memberId $timeselectnum" })
        nextIntent(CardMainActivity::class.java)
    }

    @Test
    fun m9BindServicesOfChosenCity() {
        val main = home()
        server.replyJson("/cloud/getlist/10005_1", """{"rows":[{"typeName":"智慧一卡通","systems":[{"sysName":"一卡通","sysId":3,"isSimple":1,"isChecked":false,"tenantName":"一中","tenantId":"t1"}]}]}""")
        // The company button leads to the bind page. Location permission and an enabled network
        // provider are set before that page starts, so its location request can register.
        main.click(R.id.main_top_company)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val gps = shadowOf(main.getSystemService(LocationManager::class.java)).apply { setProviderEnabled(LocationManager.NETWORK_PROVIDER, true) }
        val binding = launched(ModuleBindActivity::class.java)
        val bind = binding.get()
        // With no city known yet, the first list request sends an empty cityName.
        assertEquals("", sent("/cloud/getlist/10005_1").getString("cityName"))
        server.replyJson("/cloud/region/regions", """{"rows":[{"letter":"G","regions":[{"regionName":"广州","regionId":1}]}]}""")
        bind.click(R.id.title_func)
        val city = opened(ModuleCityActivity::class.java)
        request("/cloud/region/regions")
        val cities = all(city.window.decorView).filterIsInstance<ListView>().first()
        // Picking 广州 in the city list makes the bind page reload with that city and show it in its
        // title.
        assertEquals("广州", sendsJson("/cloud/getlist/10005_1") { cities.performItemClick(null, 0, 0) }.getString("cityName"))
        assertEquals("广州", bind.text(R.id.title_func))
        server.reply("/cloud/optdata/30006", "")
        // The first tap on the unchecked school sends 30006 with sysId, tenant id and name.
        // Tapping it again sends 70006 with sysId and tenant id only.
        tapText(bind, "一中")
        assertEquals("3 t1 一中", sent("/cloud/optdata/30006").run { "${getInt("sysId")} ${getString("tenantId")} ${getString("tenantName")}" })
        server.reply("/cloud/optdata/70006", "")
        tapText(bind, "一中")
        assertEquals("3 t1", sent("/cloud/optdata/70006").run { "${getInt("sysId")} ${getString("tenantId")}" })
        // No location fix is ever delivered, so exactly one listener stays registered while the
        // page lives. Destroying the page must leave none behind.
        assertEquals(1, gps.getLocationUpdateListeners().size)
        binding.destroy()
        assertTrue("no fix came: the request ends with the page", gps.getLocationUpdateListeners().isEmpty())
    }

    @Test
    fun m10AllServicesOwnAndCloudWithFilter() {
        val main = home()
        server.replyJson("/cloud/getlist/10005_2", """{"rows":[{"typeId":6,"typeIcon":"","typeName":"智慧一卡通","isOwn":true,"tenants":[${tenant("一中", "t1", 3)}]},
            {"typeId":2,"typeIcon":"","typeName":"智慧实验室","isOwn":false,"tenants":[]}]}""")
        // The all-services page lists own systems (isOwn=true) and cloud systems in separate
        // lists.
        main.click(R.id.main_top_epage)
        val page = opened(ModuleAllActivity::class.java)
        request("/cloud/getlist/10005_2")
        assertEquals("智慧一卡通", item(page.findViewById(R.id.rec_module_sys), 0).findViewById<TextView>(R.id.text).text.toString())
        page.type(R.id.search_text, "实验")
        // Searching 实验 with Enter hides the own-systems title, because the one own system does not
        // contain it. The cloud entry 智慧实验室 has no tenants, so tapping it leads to binding.
        page.findViewById<View>(R.id.search_text).dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        assertEquals(View.GONE, page.findViewById<View>(R.id.module_title_sys).visibility)
        item(page.findViewById(R.id.rec_module_cloud), 0).performClick()
        opened(ModuleBindActivity::class.java)
        assertEquals("智慧实验室", XSPUtils.get("firstToBindModuleId", ""))
    }

    @Test
    fun m11SearchFindsModuleAndOpensIt() {
        val main = home()
        // The search page first loads its categories. A search sends the first category's searchId
        // (3) as id, together with the query.
        server.replyJson("/cloud/index/10005", """{"rows":[{"searchId":3,"searchName":"服务"},{"searchId":1,"searchName":"新闻"}]}""")
        main.click(R.id.main_title_search)
        val search = opened(SearchActivity::class.java)
        request("/cloud/index/10005")
        server.replyJson("/cloud/getlist/10007", """{"rows":[{"typeId":12,"typeIcon":"","typeName":"实验室管理平台","tenants":[${tenant("一中", "t1", 9)}]}]}""")
        search.type(R.id.search_text, "平台")
        search.findViewById<View>(R.id.search_text).dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        assertEquals("3 平台", sent("/cloud/getlist/10007").run { "${getInt("id")} ${getString("query")}" })
        tapText(search, "实验室管理平台")
        opened(ModuleLoadActivity::class.java)
        // A found system opens like a home tile: sysId 9 gets the platform activity as its local
        // target.
        assertEquals("9 platform.PlatformMainActivity", User.get().tenant.run { "$sysId $localUri" })
    }

    @Test
    fun m12ScanStartsPlayingWithChosenTime() {
        val main = home()
        grant()
        main.click(R.id.main_top_scan)
        // With a single QR type and timeselectshow true, a time choice appears instead of a type
        // picker; tapping 0.5 sends the play request.
        server.replyJson("/cloud/getdata/10017", """{"isWeb":false,"qrTypes":[{"qrTypeValue":"1","qrTypeName":"上琴"}],"sysParam":{"ewmcontent":"E1"},"uri":"${server.url()}",
            "tokenRes":{"result":true,"membercode":"S9","token":"tk","timeselectshow":true,"timeselectnum":1}}""")
        answer(main, Intent().putExtra("codedContent", "QR1"))
        assertEquals("QR1", sent("/cloud/getdata/10017").getString("qrCode"))
        // P1011 answers resCode 3601 with an assignId. The app then calls P1023 with usingmark,
        // assignType and assignId, and toasts its resMsg.
        server.replyJson("/zxs/optdata/P1011", """{"resCode":3601,"executetimesplit":1,"executecount":0,"assignId":"A1","usingmark":2}""")
            .replyJson("/zxs/getdata/P1023", """{"resCode":2,"resMsg":"上琴成功"}""")
        tapText(main, "0.5")
        val up = request("/zxs/optdata/P1011")
        // School calls carry the scanned token as Authorization and the member code as Receiver.
        assertEquals("tk S9", "${up.headers["Authorization"]} ${up.headers["Receiver"]}")
        // The play request carries the QR's ewmcontent, assignType 12, and the chosen 0.5 as
        // timeunit.
        assertEquals("E1 S9 12 0.5", JSONObject(up.params["usePnRoom"]!!).run { "${getString("ewmcontent")} ${getString("membercode")} ${getInt("assignType")} ${getDouble("timeunit")}" })
        assertEquals("""{"usingmark":2,"assignType":12,"assignId":"A1"}""", request("/zxs/getdata/P1023").params["qsd"])
        assertEquals("上琴成功", toast())
    }

    @Test
    fun m13ECodeAfterCameraGranted() {
        val main = home()
        grant()
        server.reply("/cloud/index/10006", "{}")
        main.click(R.id.main_top_ecode)
        val code = opened(ECodeActivity::class.java)
        assertEquals("电子码", code.text(R.id.title_text))
        request("/cloud/index/10006")
        waitFor("the e-code") { code.findViewById<android.widget.ImageView>(R.id.e_code_content).drawable != null }
        // Closing the server makes the refresh fail, which must show the connection-error toast;
        // waitFor covers the asynchronous failure.
        server.close()
        code.click(R.id.e_code_refresh)
        waitFor("the error toast") { toast() == "无法连接至服务器，请稍后重试" }
    }

    @Test
    fun m14MyMessagesFromTheBell() {
        val main = home()
        server.replyJson("/cloud/getlist/10004", """{"rows":[{"msgcontent":"请续费","addtime":0,"isreaded":false}]}""")
        main.click(R.id.main_title_msg)
        // The bell opens NoticeFragment and asks for page 1; an unread message (isreaded false)
        // shows its mark.
        assertEquals(1, sent("/cloud/getlist/10004").getInt("pageIndex"))
        val row = item(main.supportFragmentManager.fragments.first { it is NoticeFragment }.requireView(), 0)
        assertEquals("请续费", row.findViewById<TextView>(R.id.msg_text).text.toString())
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.msg_mark).visibility)
        row.performClick()
        assertEquals("请续费", opened(NoticeDetailActivity::class.java).text(R.id.text))
    }

    @Test
    fun m15CrashLogUploadedOnNextStart() {
        // A crash entry is stored before start. Opening home uploads it as content with type 2,
        // and the entry is marked isUp only after the reply, hence the wait.
        ExceptionInfo.get().crashInfoList.add(CrashInfo("java.lang.RuntimeException: boom"))
        ExceptionInfo.update()
        server.reply("/cloud/optdata/log001", "上报成功")
        home()
        val sent = sent("/cloud/optdata/log001")
        assertEquals("java.lang.RuntimeException: boom 2", sent.getString("content") + " " + sent.getString("type"))
        waitFor("upload marked") { ExceptionInfo.get().crashInfoList[0].isUp }
    }

    @Test
    fun m26PlatformWebModuleAndItsJsInterface() {
        // Tile 3 is the lab platform. A bound token reply goes straight on to
        // PlatformMainActivity, which loads the tenant's sysHomePage with its query.
        connect(home(), 3, """{"result":true,"token":"tk","membercode":"S001"}""")
        val platform = opened(PlatformMainActivity::class.java)
        val web = all(platform.window.decorView).filterIsInstance<WebView>().first()
        assertEquals("http://lab.example/app?x=1", shadowOf(web).lastLoadedUrl)
        // The page's JS bridge is registered as "ysl"; getUserInfo returns JSON with the tenant
        // token and sysId.
        val ysl = shadowOf(web).getJavascriptInterface("ysl") as PlatformInterfaceWeb
        assertEquals("tk 9", JSONObject(ysl.getUserInfo()).run { getString("token") + " " + getInt("sysId") })
        // An empty third argument is refused with a toast. With an address, the camera screen
        // opens and its info text starts with "Channel" once logged in.
        ysl.openMonitor("admin", "pw", "")
        assertEquals("指定凭证不能为空", toast())
        ysl.openMonitor("admin", "pw", "10.0.0.2")
        val camera = launched(NetDevMainActivity::class.java)
        val cam = camera.get()
        waitFor("camera login") { cam.text(R.id.infoTv).startsWith("Channel") }
        grant()
        ysl.startScan()
        // A scan started from JS returns its code to the page as a call to onScanResult with the
        // text quoted.
        answer(platform, Intent().putExtra("codedContent", "QR9"))
        assertEquals("onScanResult(\"QR9\")", shadowOf(web).lastEvaluatedJavascript)
        // The session id is read before destroy; querying channels with it afterwards returns
        // null, showing that destroying the screen ended the session.
        val session = NetDEVSDK.lpUserID
        camera.destroy()
        assertNull("the camera session ends with the screen", NetDEVSDK.NETDEV_QueryVideoChlDetailList(session, 64))
    }

    @Test
    fun m28PushOpensNamedModuleOnce() {
        XSPUtils.put("hasAgree", true)
        home()
        // Opening a push whose extras name typeId 6 and sysId 3 restarts through the splash; once
        // home has loaded, that module's load screen opens.
        JReceiver().onNotifyMessageOpened(RuntimeEnvironment.getApplication(), NotificationMessage().apply {
            notificationExtras = """{"specify_typeId":"6","specify_sysId":"3","specify_menu":""}"""
        })
        opened(SplashActivity::class.java)
        idle(1500)
        val main = launched(MainActivity::class.java)
        request("/cloud/getlist/10000")
        nextIntent(ModuleLoadActivity::class.java)
        assertEquals(3, User.get().tenant.sysId)
        // Pausing and resuming home sends the list again but must not open the module a second
        // time: the started-activity queue stays empty.
        sends("/cloud/getlist/10000") { main.pause().resume() }
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun scanBranchesOnWebUnboundAndSeveralTypes() {
        val main = home()
        grant()
        // isWeb true opens the reply's url directly in WebActivity.
        scan(main, """{"isWeb":true,"url":"http://h5.example/room"}""")
        assertEquals("http://h5.example/room", loadedUrl(opened(WebActivity::class.java)))
        // An unbound token (result false) for a card tenant asks to bind; confirming with 确定 opens
        // the load screen for that tenant.
        scan(main, """{"isWeb":false,"qrTypes":[],"sysParam":{},"uri":"${server.url()}","tokenRes":{"result":false},"typeId":6,"typeName":"智慧一卡通","tenants":${tenant("一中", "t1", 3)}}""")
        tapText(main, "确定")
        opened(ModuleLoadActivity::class.java)
        assertEquals("3 ${CardMainActivity::class.java.name}", User.get().tenant.run { "$sysId $localUri" })
        // Two QR types and no time choice show a type picker; choosing 开门 sends P1013 with
        // assignType 10.
        scan(main, """{"isWeb":false,"qrTypes":[{"qrTypeValue":"2","qrTypeName":"下琴"},{"qrTypeValue":"3","qrTypeName":"开门"}],"sysParam":{"ewmcontent":"E1"},"uri":"${server.url()}",
            "tokenRes":{"result":true,"membercode":"S9","token":"tk","timeselectshow":false,"timeselectnum":1}}""")
        server.reply("/zxs/optdata/P1013", "门已打开")
        tapText(main, "开门")
        assertEquals(10, JSONObject(request("/zxs/optdata/P1013").params["usePnRoomOpenDoorIssue"]!!).getInt("assignType"))
        assertEquals("门已打开", toast())
    }

    @Test
    fun scanResendsOnForceAndModeQuestions() {
        val main = home()
        grant()
        // P1011 is primed before the scan; its first reply asks whether to force use, with
        // timelong 30.
        server.replyJson("/zxs/optdata/P1011", """{"resCode":3502,"resMsg":"琴房有人，是否强制使用","timelong":30}""")
        scan(main, """{"isWeb":false,"qrTypes":[{"qrTypeValue":"4","qrTypeName":"使用"}],"sysParam":{"ewmcontent":"E1"},"uri":"${server.url()}",
            "tokenRes":{"result":true,"membercode":"S9","token":"tk","timeselectshow":false,"timeselectnum":1}}""")
        val use = { JSONObject(request("/zxs/optdata/P1011").params["usePnRoom"]!!).run { "${getBoolean("isforce")} ${getInt("timelong")} ${getInt("useModel")} ${getInt("specialruleId")}" } }
        // The first send is not forced: no duration, mode 0, no rule.
        assertEquals("false 0 0 0", use())
        server.replyJson("/zxs/optdata/P1011", """{"resCode":3501,"resMsg":"是否使用专用模式","specialruleId":8}""")
        tapText(main, "确定")
        // Confirming resends with isforce true and the reply's timelong 30; the next reply asks
        // about the special mode with rule 8.
        assertEquals("true 30 0 0", use())
        server.replyJson("/zxs/optdata/P1011", """{"resCode":0,"resMsg":"设备离线"}""")
        tapText(main, "是")
        // Answering 是 resends unforced, with useModel 2 and specialruleId 8. The resCode 0 reply
        // then ends the flow with its message as a toast.
        assertEquals("false 0 2 8", use())
        assertEquals("设备离线", toast())
    }

    @Test
    fun moduleLoadShowsErrorAndRetries() {
        val main = home()
        module(main, 0).performClick()
        // An error on the sign call puts its message on the load screen with a reload button.
        // Reload retries from the sign call and, with a good token, opens the card module.
        server.replyError("/cloud/system/sign", 500, "服务维护中")
        val load = opened(ModuleLoadActivity::class.java)
        idle(500)
        request("/cloud/system/sign")
        assertEquals("服务维护中", load.text(R.id.loading_text))
        assertEquals(View.VISIBLE, load.findViewById<View>(R.id.loading_reload).visibility)
        server.replyJson("/cloud/system/sign", """{"sign":"SG"}""").replyJson("/zxs/getdata/getNewToken", """{"result":true,"token":"tk"}""")
        sends("/cloud/system/sign") { load.click(R.id.loading_reload) }
        request("/zxs/getdata/getNewToken")
        nextIntent(CardMainActivity::class.java)
        assertEquals("tk", User.get().tenant.token)
    }

    @Test
    fun envelopeErrorShowsMessageAndCodes300to309SignOut() {
        val login = start(LoginActivity::class.java)
        login.type(R.id.et_name, "student")
        login.type(R.id.et_psw, "bad")
        login.click(R.id.login_read)
        // A 500 on login shows its message at the end of a toast and starts no screen.
        server.replyError("/cloud/users/login", 500, "密码错误")
        login.click(R.id.login_submit)
        request("/cloud/users/login")
        assertTrue(toast()!!.endsWith("密码错误"))
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        val main = home()
        // Error 303 on the search-category call signs out: a toast and then LoginActivity.
        server.replyError("/cloud/index/10005", 303, "")
        main.click(R.id.main_title_search)
        opened(SearchActivity::class.java)
        request("/cloud/index/10005")
        assertEquals("登录失效，请重新登录", toast())
        nextIntent(LoginActivity::class.java)
        grant()
        // Error 309 from the school open-door path signs out the same way.
        scan(main, """{"isWeb":false,"qrTypes":[{"qrTypeValue":"3","qrTypeName":"开门"}],"sysParam":{"ewmcontent":"E1"},"uri":"${server.url()}",
            "tokenRes":{"result":true,"membercode":"S9","token":"old","timeselectshow":false,"timeselectnum":1}}""", reply = "/zxs/optdata/P1013" to 309)
        assertEquals("登录失效，请重新登录", toast())
        nextIntent(LoginActivity::class.java)
    }
}
