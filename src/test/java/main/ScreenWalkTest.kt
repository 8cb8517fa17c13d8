/*
 * Walks from the splash screen to the home page and its linked screens using real touch events on
 * a 360 x 740 dp xhdpi screen, checking every screen it reaches. `touch` sends down and up events
 * through the root view and fails if another view takes them, while `checked` fails on clickable
 * views that have zero size, lie off the screen or show nothing. All server replies are queued
 * before the walk begins, because screens send their requests at different points as they open.
 * The walk depends on the home list order from `homeList`.
 */
package main

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import main.main.ECodeActivity
import main.main.LoginActivity
import main.main.SearchActivity
import main.main.SplashActivity
import main.module.ModuleAllActivity
import main.module.ModuleBindActivity
import main.module.ModuleLoadActivity
import main.user.GetBackActivity
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The way in from the start, by touch, on a phone of 360 x 740 dp: every control on each screen has a size, lies on the screen and takes the touch. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class ScreenWalkTest : MainAppTest() {

    @Test
    fun walkFromStartByTouch() {
        // Every reply the walk needs is queued here at once: login, home list, messages, profile
        // and module sign. No request in the walk waits for a later reply.
        homeList()
            .replyJson("/cloud/users/login", """{"access_token":"tok","ref_token":"r1","userId":"u9","isBind":true}""")
            .replyJson("/cloud/getlist/10004", """{"total":1,"rows":[{"msgcontent":"预约已通过","addtime":0,"isreaded":0}]}""")
            .replyJson("/cloud/users/get_users", """{"username":"张三","phone":"13800000000","nickName":"小张","birthday":0}""")
            .replyJson("/cloud/system/sign", """{"sign":"SG"}""")
        val splash = checked("splash", start(SplashActivity::class.java))
        touch(splash.findViewById(R.id.splash_warn_confirm))
        val login = checked("login", opened(LoginActivity::class.java))
        touch(login.findViewById(R.id.login_forget))
        // Opening `GetBackActivity` builds a separate activity, so the `login` instance is still
        // used afterwards to fill in the form.
        checked("get back", opened(GetBackActivity::class.java))
        login.type(R.id.et_name, "student")
        login.type(R.id.et_psw, "pw1")
        touch(login.findViewById(R.id.login_read))
        touch(login.findViewById(R.id.login_submit))
        request("/cloud/users/login")
        val main = opened(MainActivity::class.java)
        // Login opens `MainActivity`, which asks for the home list; the check waits until that
        // request has been sent.
        request("/cloud/getlist/10000")
        checked("home", main)
        // Pairs each home control with the screen class its touch must open. Two different
        // controls both lead to `ModuleBindActivity`.
        val ways = listOf(R.id.main_title_search to SearchActivity::class.java, R.id.main_title_bind to ModuleBindActivity::class.java,
            R.id.main_top_company to ModuleBindActivity::class.java, R.id.main_top_epage to ModuleAllActivity::class.java, R.id.main_top_ecode to ECodeActivity::class.java)
        grant()
        for ((id, screen) in ways) {
            touch(main.findViewById(id))
            // `opened` takes the started screen off the queue, so the next touch's screen is the
            // one found next. `main` stays the activity being touched throughout.
            checked(screen.simpleName, opened(screen))
        }
        // Tile 0 is the card module, which has one school, so it opens the load screen straight
        // away without asking for a school.
        touch(tile(main, 0))
        checked("module load", opened(ModuleLoadActivity::class.java))
        touch(main.findViewById(R.id.main_title_msg))
        request("/cloud/getlist/10004")
        // The messages are shown inside `MainActivity`, so `main` is checked again rather than a
        // new screen.
        checked("notices", main)
        touch(main.findViewById<ViewGroup>(R.id.bottom_tab_layout).getChildAt(2))
        request("/cloud/users/get_users")
        // The avatar is loaded after the profile reply arrives, so the test waits until the image
        // has a drawable before checking.
        waitFor("the avatar") { main.findViewById<ImageView>(R.id.user_main_head).drawable != null }
        checked("me", main)
        // Switching back to tab 0 makes the app send the home list request again, and `sends`
        // waits for that fresh request.
        sends("/cloud/getlist/10000") { touch(main.findViewById<ViewGroup>(R.id.bottom_tab_layout).getChildAt(0)) }
        // Tile 2 is OA, which has two schools, so a list of school names pops up over the home
        // page instead of a new screen opening.
        touch(tile(main, 2))
        val popup = all(main.window.decorView).first { it is TextView && it.text.toString() == "一中" }
        checked("schools", main)
        touch(popup)
        checked("module load", opened(ModuleLoadActivity::class.java))
    }

    /**
     * `findViewHolderForAdapterPosition` returns null for a position that has not been laid out;
     * `!!` turns that into a failure here.
     */
    private fun tile(main: Activity, pos: Int) = main.findViewById<RecyclerView>(R.id.rec_module).findViewHolderForAdapterPosition(pos)!!.itemView

    /** Fails on a control of [act]'s screen (or its open dialog) that is 0 px, off the screen or shows nothing; WALK_PICTURES=DIR saves a picture of each. */
    private fun <T : Activity> checked(name: String, act: T): T {
        idle()
        // The dialog is checked only if it is showing and belongs to `act`, so a dialog left over
        // from another screen is not measured against this one.
        val roots = listOfNotNull(act.window.decorView, ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.ownerActivity == act }?.window?.decorView)
        for (root in roots) {
            for (v in all(root).filter { it.isShown && it.hasOnClickListeners() }) {
                // The failure label uses the view's resource entry name when it has an id, and
                // otherwise its text.
                val what = "$name: ${v.javaClass.simpleName} ${if (v.id > 0) v.resources.getResourceEntryName(v.id) else (v as? TextView)?.text ?: ""}"
                val (x, y) = center(v)
                check(v.width > 0 && v.height > 0) { "$what is ${v.width} x ${v.height} px" }
                // Views inside a scrolling container may sit off screen until scrolled, so they
                // skip this test. At 360 x 740 dp and xhdpi (2x), the root is 720 x 1480 px, so a
                // centre at x = 740 fails unless an ancestor scrolls.
                check(scrolls(v) || (x in 0 until root.width && y in 0 until root.height)) { "$what lies off the screen at $x, $y" }
                check(shows(v)) { "$what has no word or picture" }
            }
            // When `WALK_PICTURES` is set, each root is drawn into a bitmap and written to that
            // folder as a PNG named after the screen.
            System.getenv("WALK_PICTURES")?.let { dir ->
                val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                root.draw(Canvas(picture))
                File(dir, "$name.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
        }
        return act
    }

    /**
     * A view counts as showing something if it has a background. Otherwise a text view needs
     * non-blank text, a hint or a compound drawable, an image view needs a drawable, and a view
     * group passes if any shown child does. Any other kind of view passes. For example, a
     * `LinearLayout` with no background passes if it holds a shown `ImageView` that has a
     * drawable.
     */
    private fun shows(v: View): Boolean = v.background != null || when (v) {
        is TextView -> v.text.isNotBlank() || !v.hint.isNullOrBlank() || v.compoundDrawables.any { it != null }
        is ImageView -> v.drawable != null
        is ViewGroup -> (0 until v.childCount).map { v.getChildAt(it) }.any { it.isShown && shows(it) }
        else -> true
    }

    /**
     * Walks up through the parents and stops at the first parent that is not a `View` (the window
     * root).
     */
    private fun scrolls(v: View): Boolean = generateSequence(v.parent as? View) { it.parent as? View }
        .any { it is ScrollView || it is HorizontalScrollView || it is RecyclerView || it is AbsListView || it is ViewPager }

    /**
     * Uses window coordinates. For example, a view at (100, 200) sized 80 x 40 gives the centre
     * (140, 220).
     */
    private fun center(v: View): Pair<Int, Int> {
        val at = IntArray(2).also { v.getLocationInWindow(it) }
        return at[0] + v.width / 2 to at[1] + v.height / 2
    }

    /** A finger down and up at [v]'s centre, on its window, once the screen has drawn its frame; fails when the touch does not reach [v]. */
    private fun touch(v: View) {
        idle(20)
        var reached = false
        // The listener returns false, so the view still handles the touch as usual (including its
        // click); it only records that the touch reached it.
        v.setOnTouchListener { _, _ -> reached = true; false }
        val (x, y) = center(v)
        val time = SystemClock.uptimeMillis()
        // Down and up are sent through the root view at the centre point with the same time, so
        // whichever view lies on top at that point receives them. If something covers `v`,
        // `reached` stays false.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) v.rootView.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x.toFloat(), y.toFloat(), 0))
        // Removes the listener so later touches are not recorded as reaching this view.
        v.setOnTouchListener(null)
        check(reached) { "the touch at $x, $y does not reach ${v.javaClass.simpleName}" }
        // Lets the click's work, such as starting a screen or sending a request, run before the
        // test goes on.
        idle()
    }
}
