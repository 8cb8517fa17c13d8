package support

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import base.BaseConfig
import base.bean.main.Tenant
import base.bean.main.User
import com.base.XActivity
import com.base.utils.XSPUtils
import com.base.utils.XUtils
import com.lzy.okgo.OkGo
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.FakeServer
import java.time.Duration

/** What the job tests share: the server stand-in the app is pointed at, a signed-in user, screens and waiting. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: FakeServer

    @Before
    fun pointAppAtServer() {
        server = FakeServer()
        // Cloud calls go to the test server.
        BaseConfig.cloudUrls = server.url() + "/cloud/"
        XSPUtils.put(XUtils.getVersionName() + "cloudUrl", "")
    }

    @After
    fun stopServer() = server.close()

    /** A user signed in to the cloud, with the school (tenant) at the stand-in. */
    fun signIn(configure: Tenant.() -> Unit = {}): User {
        val user = User.get()
        user.token = "Bearer cloud-token"
        user.ref_token = "ref-token"
        user.userId = "u1"
        user.name = "student"
        user.tenant = Tenant().apply {
            // Tenant calls go to the test server; the tests expect memberId m1 and the name 张三 in
            // what the app sends.
            sysUri = server.url(); token = "tenant-token"; memberCode = "S001"; memberId = "m1"
            memberName = "张三"; tenantId = "t1"
            // `configure` runs after the defaults, so it can override any of them.
            configure()
        }
        User.update()
        return user
    }

    fun <T : Activity> start(cls: Class<T>): T = Robolectric.buildActivity(cls).setup().get()

    /** Runs the main looper until [done] holds (the stand-in answers on its own thread). */
    fun waitFor(what: String = "condition", done: () -> Boolean) {
        // Fails after 10 s. The condition is checked right after idling, so one that already holds
        // returns without a sleep.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(10)
        }
    }

    /** Waits for the app to send [path] and for the replies in flight to be handled; returns what was sent. */
    fun request(path: String): FakeServer.Request {
        // The request has to be recorded and the OkGo dispatcher idle, so that every reply has
        // come back.
        waitFor(path) { server.last(path) != null && OkGo.getInstance().okHttpClient.dispatcher().runningCallsCount() == 0 }
        // Replies are handled on other threads; a few short rounds let their posted callbacks
        // reach the main looper.
        repeat(5) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
        return server.last(path)
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

    fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    protected val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="

    protected fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** [v] and every view under it, in tree order. */
    protected fun all(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()

    protected fun dialog() = ShadowDialog.getLatestDialog()

    protected fun laidOut(v: View): View = v.apply {
        // Measured with an exact phone size so that the RecyclerView lays out its items; otherwise
        // it has no view holders.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }

    /** Item [pos] of the first list (RecyclerView) under [root], laid out as on a phone screen. */
    protected fun item(root: View, pos: Int): View = all(root).filterIsInstance<RecyclerView>().first().run {
        laidOut(this)
        // Throws when item [pos] is not laid out within that size.
        findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /** Hands [data] back as the result of the last screen [act] started for a result (scanner, gallery). */
    protected fun answer(act: Activity, data: Intent) {
        // Throws when no activity was started for a result.
        shadowOf(act).receiveResult(shadowOf(act).nextStartedActivityForResult.intent, Activity.RESULT_OK, data)
        idle()
    }

    /** The module's main screen the steps act on (the step classes of a module set it). */
    protected open val act: XActivity get() = error("no module screen opened")

    protected fun screen(): View = act.curFragment!!.requireView()

    protected fun shown(id: Int, root: View = screen()) = root.findViewById<TextView>(id).text.toString()

    protected fun type(id: Int, text: String) = screen().findViewById<EditText>(id).setText(text)

    protected fun tap(id: Int, root: View = screen()) {
        root.findViewById<View>(id).performClick()
        idle()
    }

    /** Taps the shown text [label] in the open dialog, else on the screen (popups lie over it). */
    protected open fun tapText(label: String) {
        // A dialog counts only while it is showing, and it is searched first so that its label
        // wins over the same text on the screen.
        val roots = listOfNotNull(dialog()?.takeIf { it.isShowing }?.window?.decorView, act.window.decorView)
        // `isShown` skips labels that are hidden or under a hidden parent.
        roots.flatMap { all(it) }.first { it is TextView && it.text.toString() == label && it.isShown }.performClick()
        idle()
    }

    /** Picks the item at [pos] on the open picker's wheel and confirms. */
    protected open fun pick(pos: Int) {
        all(dialog().window!!.decorView).filterIsInstance<NumberPicker>().first().value = pos
        tapText("确定")
    }

    /** Runs [action] and waits for the app to send [path] once more; returns what it sent. */
    protected open fun sends(path: String, action: () -> Unit): FakeServer.Request {
        val count = { server.requests().count { it.path == path } }
        // Counted before the action, so an earlier request to the same path does not satisfy the
        // wait.
        val before = count()
        action()
        waitFor(path) { count() > before }
        // Then waits for the replies in flight, so the app has handled the answer.
        return request(path)
    }
}
