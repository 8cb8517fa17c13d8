package main

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.HorizontalScrollView
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import main.main.ECodeActivity
import main.user.GetBackActivity
import main.main.LoginActivity
import main.main.SearchActivity
import main.main.SplashActivity
import main.module.ModuleAllActivity
import main.module.ModuleBindActivity
import main.module.ModuleLoadActivity
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class ScreenWalkTest : MainAppTest() {
    val problems = mutableListOf<String>()

    private fun id(v: View) = if (v.id > 0) try { v.resources.getResourceEntryName(v.id) } catch (e: Exception) { "#" + v.id } else ""

    private fun scrolls(v: View): Boolean {
        var p = v.parent
        while (p is View) {
            if (p is ScrollView || p is HorizontalScrollView || p is RecyclerView || p is AbsListView || p is ViewPager || p is androidx.core.widget.NestedScrollView) return true
            p = p.parent
        }
        return false
    }

    private fun bg(v: View): Int? {
        var p: Any? = v
        while (p is View) { (p.background as? ColorDrawable)?.let { if (it.alpha == 255) return it.color }; p = p.parent }
        return null
    }

    fun snap(name: String, root: View) {
        idle()
        val out = StringBuilder()
        val w = root.width; val h = root.height
        fun walk(v: View, depth: Int) {
            val loc = IntArray(2); v.getLocationInWindow(loc)
            val t = if (v is TextView) " '" + v.text.toString().take(30).replace("\n", "\\n") + "' c=" + Integer.toHexString(v.currentTextColor) else ""
            val vis = when (v.visibility) { View.GONE -> " GONE"; View.INVISIBLE -> " INV"; else -> "" }
            out.append("  ".repeat(depth)).append(v.javaClass.simpleName).append(' ').append(id(v))
                .append(" [${loc[0]},${loc[1]} ${v.width}x${v.height}]$vis$t").append(if (v.hasOnClickListeners()) " CLICK" else "").append('\n')
            if (v.isShown && (v.hasOnClickListeners() || (v.id > 0 && v !is ViewGroup))) {
                val what = "$name: ${v.javaClass.simpleName} ${id(v)}"
                if (v.width == 0 || v.height == 0) problems += "$what is ${v.width}x${v.height}"
                else if (!scrolls(v) && (loc[0] + v.width / 2 !in 0 until w || loc[1] + v.height / 2 !in 0 until h)) problems += "$what off screen at ${loc[0]},${loc[1]}"
                if (v is TextView && v.hasOnClickListeners() && v.text.isBlank() && v.background == null && v.compoundDrawables.all { it == null }) problems += "$what has no word"
                if (v is TextView && v.text.isNotBlank() && bg(v) == v.currentTextColor) problems += "$what text in its background's colour"
            }
            if (v is ViewGroup && v.visibility != View.GONE) for (i in 0 until v.childCount) walk(v.getChildAt(i), depth + 1)
        }
        walk(root, 0)
        File("/tmp/l33/$name.txt").writeText(out.toString())
        if (w > 0 && h > 0) {
            val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bmp))
            File("/tmp/l33/$name.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    fun snap(name: String, act: Activity) {
        snap(name, act.window.decorView)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { snap("$name-dialog", it.window!!.decorView) }
    }

    fun touch(v: View) {
        val loc = IntArray(2); v.getLocationInWindow(loc)
        val x = loc[0] + v.width / 2f; val y = loc[1] + v.height / 2f
        val t = SystemClock.uptimeMillis()
        v.rootView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        v.rootView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    fun Activity.touch(id: Int) = touch(findViewById<View>(id))

    fun tile(main: Activity, pos: Int) = main.findViewById<RecyclerView>(R.id.rec_module).findViewHolderForAdapterPosition(pos)!!.itemView

    @Test
    fun walk() {
        server.replyJson("/cloud/getlist/10000", """{"newss":[{"newsId":5,"showimgname":"","contenttitle":"校运会","contenttext":"<p>开幕</p>","checktime":0,"newstypename":"体育"}],
            "systems":[{"typeId":6,"typeIcon":"","typeName":"智慧一卡通","tenants":[${tenant("一中", "t1", 3)}]},{"typeId":1,"typeIcon":"","typeName":"智慧琴房","tenants":[]},
            {"typeId":7,"typeIcon":"","typeName":"OA管理","tenants":[${tenant("一中", "t1", 6)},${tenant("二中", "t2", 7)}]}],
            "notices":[{"noticecontent":"停水通知","addusername":"后勤","addtime":0}],"systemAds1":[],"systemAds2":[],"menu":{"interact":true}}""")
        val splash = start(SplashActivity::class.java)
        snap("01-splash", splash)
        splash.touch(R.id.splash_warn_confirm)
        val login = opened(LoginActivity::class.java)
        snap("02-login", login)
        login.touch(R.id.login_forget)
        snap("02a-getback", opened(GetBackActivity::class.java))
        login.type(R.id.et_name, "student"); login.type(R.id.et_psw, "pw1")
        login.touch(R.id.login_read)
        server.replyJson("/cloud/users/login", """{"access_token":"tok","ref_token":"r1","userId":"u9","isBind":true}""")
        login.touch(R.id.login_submit)
        request("/cloud/users/login")
        val main = opened(MainActivity::class.java)
        request("/cloud/getlist/10000")
        snap("03-home", main)
        main.touch(R.id.main_title_search)
        snap("04-search", opened(SearchActivity::class.java))
        main.touch(R.id.main_title_bind)
        snap("04-bind", opened(ModuleBindActivity::class.java))
        main.touch(R.id.main_top_epage)
        snap("04-all", opened(ModuleAllActivity::class.java))
        grant()
        main.touch(R.id.main_top_ecode)
        snap("04-ecode", opened(ECodeActivity::class.java))
        touch(tile(main, 0))
        server.replyJson("/cloud/system/sign", """{"sign":"SG"}""")
        snap("04-load", opened(ModuleLoadActivity::class.java))
        touch(tile(main, 2))
        snap("04-tenants", main)
        main.touch(R.id.main_title_msg)
        snap("05-notice", main)
        touch(main.findViewById<ViewGroup>(R.id.bottom_tab_layout).getChildAt(2))
        snap("06-user", main)
        println(problems.joinToString("\n"))
    }
}
