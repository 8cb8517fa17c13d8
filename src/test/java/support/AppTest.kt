package support

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import base.BaseConfig
import base.bean.main.Tenant
import base.bean.main.User
import com.base.utils.XSPUtils
import com.base.utils.XUtils
import com.lzy.okgo.OkGo
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.FakeServer

/** What the job tests share: the server stand-in the app is pointed at, a signed-in user, screens and waiting. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: FakeServer

    @Before
    fun pointAppAtServer() {
        server = FakeServer()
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
            sysUri = server.url(); token = "tenant-token"; memberCode = "S001"; memberId = "m1"
            memberName = "张三"; tenantId = "t1"
            configure()
        }
        User.update()
        return user
    }

    fun <T : Activity> start(cls: Class<T>): T = Robolectric.buildActivity(cls).setup().get()

    /** Runs the main looper until [done] holds (the stand-in answers on its own thread). */
    fun waitFor(what: String = "condition", done: () -> Boolean) {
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
        waitFor(path) { server.last(path) != null && OkGo.getInstance().okHttpClient.dispatcher().runningCallsCount() == 0 }
        repeat(5) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
        return server.last(path)
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

    fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
