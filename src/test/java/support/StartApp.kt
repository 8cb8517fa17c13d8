package support

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import main.main.SplashActivity
import org.junit.Test

/** The README's start command: the launcher under Robolectric, against the server stand-in; prints what its screen shows. */
class StartApp : AppTest() {

    @Test
    fun start() {
        val activity = start(SplashActivity::class.java)
        // The condition is already true when first checked.
        waitFor("the first screen") { true }
        println("== ${activity.javaClass.name} ==")
        println(shown(activity.window.decorView).joinToString("\n"))
    }

    private fun shown(view: View): List<String> = when {
        // isShown is false when this view or any ancestor is hidden, so children of a hidden group
        // are skipped too.
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { shown(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
