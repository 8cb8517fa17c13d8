package piano

import android.Manifest
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.TextView
import base.bean.main.Tenant
import com.lxj.xpopup.core.BasePopupView
import com.lzy.okgo.OkGo
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import piano.fragment.piano.PianoMainFragment
import server.FakeServer
import support.AppTest

/** The steps the piano home tests share: the home screen with its menus, scans, the screen on top, dialogs, pickers and lists. */
abstract class PianoHomeSteps : AppTest() {
    /**
     * Set by home(), which must run before any other step that reads act.
     */
    override lateinit var act: PianoMainActivity

    /** Opens the home screen with these menu entries ("5 琴房列表", or "36 教师开门 4,东楼" with the menu's memo). */
    protected fun home(vararg menus: String, tenant: Tenant.() -> Unit = {}) {
        signIn(tenant)
        // Granted up front, so the scan and picker menus do not stop at a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        // Example: "36 教师开门 4,东楼" gives permName 教师开门, permValue app:menus:36 and memo "4,东楼".
        // Names and memos split on spaces, so they must not hold one.
        val items = menus.joinToString(",") { val m = it.split(" "); """{"permName":"${m[1]}","permValue":"app:menus:${m[0]}","memo":"${m.getOrElse(2) { "" }}"}""" }
        // The activity asks for its menus on start, so the reply must be set first.
        server.reply("/zxs/getdata/getMenu", """{"appIndexVO":{"listNotice":[],"listNewsImg":[]},"menus":[$items]}""")
        act = start(PianoMainActivity::class.java)
        sent("/zxs/getdata/getMenu")
    }

    /** Opens the home screen with one menu entry ("5 琴房列表") and taps it. */
    protected fun open(menu: String, tenant: Tenant.() -> Unit = {}) {
        home(menu, tenant = tenant)
        menu(menu.split(" ")[1])
    }

    /** Taps the menu entry [name] on the home screen's menu grid. */
    protected fun menu(name: String) {
        // Searched in the home fragment's view, because a screen opened from a menu may lie on
        // top.
        val home = act.supportFragmentManager.fragments.first { it is PianoMainFragment }.requireView()
        (all(home.findViewById(R.id.layout_menus)).first { it is TextView && it.text == name }.parent as View).performClick()
        idle()
    }

    /** Taps a scan button and hands the scanner's result back to the request the app made. */
    protected fun scan(button: Int, code: String) {
        tap(button)
        scanned(code)
    }

    /**
     * The scanner result is passed back under the extra "codedContent".
     */
    protected fun scanned(code: String) = answer(act, Intent().putExtra("codedContent", code))

    /** The message of the open dialog (its first text). */
    protected fun dialogMessage() = all(dialog().window!!.decorView).filterIsInstance<TextView>()[0].text.toString()

    /** Taps the shown text [label] (or the row holding it) in the open dialog, else on the screen (popups lie over it). */
    override fun tapText(label: String) {
        // The dialog is searched first, so its button wins over a screen text with the same label,
        // such as "确定".
        val roots = listOfNotNull(dialog()?.takeIf { it.isShowing }?.window?.decorView, act.window.decorView)
        var v = roots.flatMap { all(it) }.first { it is TextView && it.text.toString() == label && it.isShown }
        // Climbs to the nearest clickable ancestor; if none is found, the topmost view is clicked.
        while (!v.isClickable && v.parent is View) v = v.parent as View
        v.performClick()
        idle()
    }

    protected fun list(id: Int) = screen().findViewById<AbsListView>(id)

    /**
     * A fresh row is built from the adapter, so the listeners set in getView are attached to it.
     */
    protected fun rowView(pos: Int, listId: Int = R.id.listView) = list(listId).let { it.adapter.getView(pos, null, it) }

    protected fun row(pos: Int, id: Int, listId: Int = R.id.listView) = rowView(pos, listId).findViewById<TextView>(id).text.toString()

    protected fun clickRow(pos: Int, listId: Int = R.id.listView) {
        list(listId).performItemClick(rowView(pos, listId), pos, 0)
        idle()
    }

    protected fun tab(pos: Int) {
        (screen().findViewById<ViewGroup>(R.id.tabLayout).getChildAt(0) as ViewGroup).getChildAt(pos).performClick()
        idle()
    }

    /**
     * The last BasePopupView in the tree is the newest popup.
     */
    protected fun popup(): View = all(act.window.decorView).last { it is BasePopupView }

    protected fun item(pos: Int) = item(screen(), pos)

    /** Runs [action] and waits for the app to send [path] once more; returns what it sent. */
    override fun sends(path: String, action: () -> Unit): FakeServer.Request {
        val count = { server.requests().count { it.path == path } }
        // Counted before the action, so an earlier request to the same path does not end the wait.
        val before = count()
        action()
        waitFor(path) { count() > before }
        return sent(path)
    }

    /** Waits for the app to send [path], then until no call is in flight and the replies were handled; returns what was sent. */
    protected fun sent(path: String): FakeServer.Request {
        request(path)
        // A request arriving does not mean its reply was handled, so this waits until OkGo has no
        // running calls and then idles the main thread.
        waitFor("the replies") { OkGo.getInstance().okHttpClient.dispatcher().runningCallsCount() == 0 }
        idle()
        return server.last(path)
    }
}
