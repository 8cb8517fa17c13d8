package main

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import main.module.ModuleLoadActivity
import main.tools.CheckVersionUtils
import org.json.JSONObject
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import support.AppTest

/** What the main (app shell) job tests share: the home page with its modules, the user tab, scans, screens the app opens, dialogs and lists. */
abstract class MainAppTest : AppTest() {

    @Before
    fun noPendingUpdate() {
        CheckVersionUtils.updateType = 0
    }

    protected fun tenant(name: String, id: String, sys: Int, more: String = "") =
        """{"tenantName":"$name","tenantId":"$id","sysId":$sys,"sysUri":"${server.url()}"$more}"""

    /** The home page of a signed-in user: card (one school), piano (none), OA (two, one a web app) and the platform. */
    protected fun home(): MainActivity {
        signIn()
        homeList()
        val main = start(MainActivity::class.java)
        request("/cloud/getlist/10000")
        return main
    }

    /** The cloud's home page list that [home] shows. */
    protected fun homeList() = server.replyJson("/cloud/getlist/10000", """{"newss":[{"newsId":5,"showimgname":"","contenttitle":"校运会","contenttext":"<p>开幕</p>","checktime":0,"newstypename":"体育"}],
            "systems":[{"typeId":6,"typeIcon":"","typeName":"智慧一卡通","tenants":[${tenant("一中", "t1", 3)}]},{"typeId":1,"typeIcon":"","typeName":"智慧琴房","tenants":[]},
            {"typeId":7,"typeIcon":"","typeName":"OA管理","tenants":[${tenant("一中", "t1", 6)},${tenant("二中", "t2", 7, ",\"isWeb\":true,\"sysHomePage\":\"http://oa.example/home\"")}]},
            {"typeId":12,"typeIcon":"","typeName":"实验室管理平台","tenants":[${tenant("一中", "t1", 9, ",\"sysHomePage\":\"http://lab.example/app?x=1\"")}]}],
            "notices":[{"noticecontent":"停水通知","addusername":"后勤","addtime":0}],"systemAds1":[],"systemAds2":[],"menu":{"interact":true}}""")

    /** The home page, then the "我的" tab with the profile the cloud holds. */
    protected fun userTab(): MainActivity {
        val main = home()
        server.replyJson("/cloud/users/get_users", """{"username":"张三","phone":"","nickName":"小张","birthday":0}""")
        main.findViewById<ViewGroup>(R.id.bottom_tab_layout).getChildAt(2).performClick()
        request("/cloud/users/get_users")
        return main
    }

    /** Taps module [pos] on the home page; the module load screen gets the sign and the school's token reply [token]. */
    protected fun connect(main: Activity, pos: Int, token: String): ModuleLoadActivity {
        module(main, pos).performClick()
        server.replyJson("/cloud/system/sign", """{"sign":"SG"}""").replyJson("/zxs/getdata/getNewToken", token)
        val load = opened(ModuleLoadActivity::class.java)
        idle(500)
        request("/zxs/getdata/getNewToken")
        return load
    }

    protected fun module(main: Activity, pos: Int): View = item(main.findViewById(R.id.rec_module), pos)

    /** Taps the scan button, hands back a scanned code; the cloud answers [json] (and [reply], when given, answers a school path with an error code). */
    protected fun scan(main: Activity, json: String, reply: Pair<String, Int>? = null) {
        main.click(R.id.main_top_scan)
        server.replyJson("/cloud/getdata/10017", json)
        reply?.let { server.replyError(it.first, it.second, "") }
        sends("/cloud/getdata/10017") { answer(main, Intent().putExtra("codedContent", "QR")) }
        reply?.let { request(it.first) }
    }

    protected fun grant() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)

    /** Runs [action] and waits for the app to send [path] once more; returns the JSON it sent. */
    protected fun sendsJson(path: String, action: () -> Unit) = JSONObject(sends(path, action).body)

    /** The next screen the app opened, of class [cls], shown; its controller drives the rest of its life. */
    protected fun <T : Activity> launched(cls: Class<T>): ActivityController<T> = Robolectric.buildActivity(cls, nextIntent(cls)).setup()

    /** The next screen the app opened, of class [cls], shown. */
    protected fun <T : Activity> opened(cls: Class<T>): T = launched(cls).get()

    protected fun nextIntent(cls: Class<*>): Intent {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            val intent = app.nextStartedActivity ?: throw AssertionError("${cls.simpleName} was not opened")
            if (intent.component?.className == cls.name) return intent
        }
    }

    protected fun loadedUrl(activity: Activity): String = shadowOf(all(activity.window.decorView).filterIsInstance<WebView>().first()).lastLoadedUrl

    /** What the app sent to a cloud path (JSON body, decrypted). */
    protected fun sent(path: String) = JSONObject(request(path).body)

    protected fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** Waits until the open dialog shows [text] (its reply may still be on the way). */
    protected fun dialogShows(text: String) = waitFor(text) {
        ShadowDialog.getLatestDialog()?.window?.decorView?.let { d -> all(d).any { it is TextView && it.text.toString() == text } } == true
    }

    /** Taps the shown text [label] (or the row holding it) in the open dialog, else on the screen (popups lie over it). */
    protected fun tapText(act: Activity, label: String) {
        val roots = listOfNotNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView, act.window.decorView)
        var view = roots.flatMap { all(it) }.first { it is TextView && it.text.toString() == label && it.isShown }
        while (!view.hasOnClickListeners() && view.parent is View) view = view.parent as View
        view.performClick()
        idle()
    }
}
