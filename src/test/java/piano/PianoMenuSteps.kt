package piano

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import base.bean.main.Tenant
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import piano.fragment.piano.PianoMainFragment
import support.AppTest
import java.io.File
import java.util.Base64

/** The steps of the piano menu tests: the home screen with its server menus, the screen on top, dialogs, lists. */
abstract class PianoMenuSteps : AppTest() {
    override lateinit var act: PianoMainActivity
    /**
     * Every screen opened is kept here, so that `closeScreens` can destroy all of them when a test
     * opens the home more than once.
     */
    private val screens = ArrayList<ActivityController<PianoMainActivity>>()

    /** Closes the screens, so that their EventBus subscribers do not outlive the test. */
    @After
    fun closeScreens() = screens.forEach { it.pause().stop().destroy() }

    /** Signs in and opens the piano home with these server menus ("40 电源单开" = app:menus:40, a third word is its url). */
    fun home(vararg menus: String, tenant: Tenant.() -> Unit = {}) {
        signIn(tenant)
        // Granted up front, so that picking a photo does not stop at a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        // The appended "" lets a two-word entry destructure into three parts: "40 电源单开" gives url
        // "". A name containing a space would split wrongly.
        val items = menus.map { it.split(" ") + "" }.joinToString(",") { (v, name, url) -> """{"permName":"$name","permValue":"app:menus:$v","permUrl":"$url"}""" }
        server.reply("/zxs/getdata/getMenu", """{"appIndexVO":{"listNotice":[],"listNewsImg":[]},"menus":[$items]}""")
        screens.add(Robolectric.buildActivity(PianoMainActivity::class.java).setup())
        act = screens.last().get()
        // Waits for the menu request to be handled before any tap on the grid.
        request("/zxs/getdata/getMenu")
    }

    /** Opens the home with the one menu and taps it in the menu grid. */
    fun open(menu: String, tenant: Tenant.() -> Unit = {}) {
        home(menu, tenant = tenant)
        tapMenu(menu.split(" ")[1])
    }

    /** Taps the entry [name] in the home's menu grid. */
    fun tapMenu(name: String) {
        val home = act.supportFragmentManager.fragments.first { it is PianoMainFragment }.requireView()
        (all(home.findViewById(R.id.layout_menus)).first { it is TextView && it.text == name }.parent as View).performClick()
        idle()
    }

    fun dialogText() = all(dialog().window!!.decorView).filterIsInstance<TextView>()[0].text.toString()

    /** Turns the wheels of the open picker to [pos] and confirms. */
    fun pick(vararg pos: Int) {
        // `zip` stops at the shorter side, so wheels beyond the given positions are left as they
        // are.
        all(dialog().window!!.decorView).filterIsInstance<NumberPicker>().zip(pos.toList()).forEach { (w, p) -> w.value = p }
        tapText("确定")
    }

    fun list(id: Int = R.id.listView) = screen().findViewById<AbsListView>(id)

    /**
     * Builds a fresh row view from the adapter; the check gives a readable failure when the row is
     * not in the list.
     */
    fun rowView(pos: Int, listId: Int = R.id.listView): View = list(listId).let { check(pos < it.count) { "row $pos not shown" }; it.adapter.getView(pos, null, it) }

    fun row(pos: Int, id: Int, listId: Int = R.id.listView) = rowView(pos, listId).findViewById<TextView>(id).text.toString()

    fun clickRow(pos: Int, listId: Int = R.id.listView) {
        list(listId).performItemClick(rowView(pos, listId), pos, 0)
        idle()
    }

    fun tab(pos: Int) {
        (screen().findViewById<ViewGroup>(R.id.tabLayout).getChildAt(0) as ViewGroup).getChildAt(pos).performClick()
        idle()
    }

    /** The row view of a RecyclerView on [root] (the first one), laid out to be shown. */
    fun item(pos: Int, root: View = screen()) = item(root, pos)

    fun itemText(pos: Int, id: Int) = item(pos).findViewById<TextView>(id).text.toString()

    fun tapItem(pos: Int, root: View = screen()) {
        item(pos, root).performClick()
        idle()
    }

    fun sent(path: String, param: String) = JSONObject(request(path).params[param]!!)

    /** Hands [data] back as the result of the last activity the app started for a result. */
    fun answer(data: Intent) = answer(act, data)

    /** Picks a photo from the gallery for the form's image; the app uploads it (the server answers /up/1.jpg). */
    fun photo() {
        tap(R.id.repair_request_image)
        tapText("从相册选择")
        val png = File(act.cacheDir, "pick.png").apply { writeBytes(Base64.getDecoder().decode(PNG)) }
        server.reply("/zxs/optdata/90004", "/up/1.jpg")
        answer(Intent().setData(Uri.fromFile(png)))
        // The upload must carry exactly one part named "file".
        assertEquals(1, request("/zxs/optdata/90004").files["file"]!!.size)
    }
}
