package oa

import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lxj.xpopup.core.BasePopupView
import org.json.JSONObject
import support.AppTest
import java.io.File

/** Steps the OA CRM, purchasing and work-log job tests share: the OA home with its menus, the screen on top, pickers and lists. */
abstract class CrmSteps : AppTest() {
    override lateinit var act: OaMainActivity

    /** Signs in, opens the OA home with the menu entries [menus] ("1 日志跟进"), taps the first one. */
    fun open(vararg menus: String) {
        signIn { memberId = "7"; memberName = "张三"; userName = "zhangsan"; deptName = "销售部"; deptId = 3 }
        // Each entry is "<code> <label>": the code becomes the permission value
        // "oa:app:menus:<code>" and the label the menu text. Only the first two space-separated
        // parts are used, so a label with a space in it would be cut short.
        val items = menus.joinToString(",") { val (v, name) = it.split(" "); """{"permName":"$name","permValue":"oa:app:menus:$v"}""" }
        // fileUrl points at the test server, and the menu entries sit under one "OA应用" group.
        server.reply("/zxs/getData/OaManager", """{"dto":{"taskQty":0,"applyQty":0,"approvalQty":0,"messageQty":0,"fileUrl":"${server.url()}","listNotice":[]},"menus":[{"permName":"OA应用","children":[$items]}]}""")
        act = start(OaMainActivity::class.java)
        // Waits for the home data to be requested before tapping, so the grid has been asked for
        // its entries.
        request("/zxs/getData/OaManager")
        menu(menus[0].split(" ")[1])
    }

    /** Taps the entry [name] in the OA home's menu grid. */
    fun menu(name: String) {
        val home = act.supportFragmentManager.fragments.first { it is oa.fragment.OaMainFragment }.requireView().findViewById<View>(R.id.layout_menus)
        (all(home).first { it is TextView && it.text == name }.parent as View).performClick()
        idle()
    }

    /** The row view at [pos] of the screen's RecyclerView [listId] (else its first one), laid out as shown. */
    fun item(pos: Int, listId: Int = 0): View = (if (listId != 0) screen().findViewById(listId) else all(screen()).filterIsInstance<RecyclerView>().first()).run {
        // View holders exist only after layout; without it findViewHolderForAdapterPosition
        // returns null and the !! throws.
        laidOut(this)
        findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /**
     * Text of view [id] in row [pos] of the screen's first RecyclerView.
     */
    fun row(pos: Int, id: Int) = item(pos).findViewById<TextView>(id).text.toString()

    fun clickRow(pos: Int) {
        item(pos).performClick()
        idle()
    }

    /** Taps the view [id] inside row [pos] (a row's content or its swipe-menu button). */
    fun tapIn(pos: Int, id: Int) {
        item(pos).findViewById<View>(id).performClick()
        idle()
    }

    /** Presses Enter in the search field [id]. */
    fun enter(id: Int) {
        // Only the key-down event is sent; no key-up follows.
        screen().findViewById<View>(id).dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        idle()
    }

    /** The popup on top of the screen (XPopup). */
    fun popup(): View = all(act.window.decorView).last { it is BasePopupView }

    /** Picks a photo in the gallery the app opened; it hands the picked file back. */
    fun photoPicked() {
        // The three bytes are arbitrary; only the file's presence is used.
        val png = File(act.cacheDir, "pick.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        answer(act, Intent().setData(Uri.fromFile(png)))
    }

    /** Picks client 华为 (id 11) on the client picker that [button] opens. */
    fun pickClient(button: Int) {
        server.reply("/crm/listClient", """{"total":1,"rows":[{"id":11,"clientName":"华为"}]}""")
        sends("/crm/listClient") { tap(button) }
        clickRow(0)
    }

    /** Picks contact 刘经理 (id 21) of the chosen client on the contact picker that [button] opens. */
    fun pickContact(button: Int) {
        server.reply("/crm/listClientPerson", """{"rows":[{"id":21,"person":"刘经理"}]}""")
        sends("/crm/listClientPerson") { tap(button) }
        clickRow(0)
    }

    /** Picks 李四 (user 9) of department 销售部 on the person picker that [button] opens. */
    fun pickStaff(button: Int) {
        server.reply("/zxs/tenantDept_1", """[{"id":1,"name":"销售部"}]""").reply("/zxs/folUpPeop_1", """[{"userId":"9","realName":"李四"}]""")
        sends("/zxs/tenantDept_1") { tap(button) }
        sends("/zxs/folUpPeop_1") { tapText("销售部") }
        clickRow(0)
        tap(R.id.bottom_confirm)
    }

    /** Confirms the date-time picker at the date it opens on (now). */
    fun pickNow() {
        dialog().findViewById<View>(R.id.confirm).performClick()
        idle()
    }

    /** The text at [id] in row [pos] of the plain list [listId] (ListView). */
    fun listRow(listId: Int, pos: Int, id: Int): String = screen().findViewById<ListView>(listId).let { it.adapter.getView(pos, null, it) }.findViewById<TextView>(id).text.toString()

    /** The message of the dialog on top. */
    fun message(): String = all(dialog().window!!.decorView).filterIsInstance<TextView>()[0].text.toString()

    /** Drags the refresh layout [id] up past its footer: the list loads its next page. */
    fun pullUp(id: Int) {
        val v = laidOut(screen().findViewById<View>(id))
        // A 600 px upward drag at x 540, from y 1500 to 900, with every event time 0.
        listOf(MotionEvent.ACTION_DOWN to 1500f, MotionEvent.ACTION_MOVE to 1400f, MotionEvent.ACTION_MOVE to 900f, MotionEvent.ACTION_UP to 900f)
            .forEach { (action, y) -> v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 540f, y, 0)) }
        idle()
    }

    /** The JSON object the app sent as form field [key] of its last request to [path] (waits for it). */
    fun sent(path: String, key: String) = JSONObject(request(path).params[key]!!)
}
