/*
 * Hosts the piano screens as fragments in one container and opens on PianoMainFragment. A bottom
 * spacer view is sized to the navigation bar's height. Activity results are passed on to the
 * current fragment. On the main fragment, Back calls backTo; on any other fragment, it removes the
 * last one.
 */
package piano

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import base.BaseConfig
import base.utils.AndroidWorkaround
import base.base.BaseActivity
import com.base.utils.XUtils
import piano.fragment.piano.PianoMainFragment

class PianoMainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_piano_main)
        // Registers R.id.layout as the container before the first toggleTo call.
        setContainerView(R.id.layout)
        if (AndroidWorkaround.checkDeviceHasNavigationBar(this)) AndroidWorkaround.assistActivity(findViewById(android.R.id.content))
        toggleTo(PianoMainFragment::class.java)
        // 适配底部虚拟按键
        findViewById<View>(R.id.navigationBar).layoutParams.height = if (BaseConfig.isNavigationBarExist) {
            XUtils.getNavigationBarHeight(mContext)
        } else {
            // The spacer collapses to zero height when no navigation bar exists. Otherwise it
            // takes the bar's height, so the content ends above the bar.
            0
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs the base handling first, then forwards the result so the visible fragment can react
        // to it.
        curFragment.onActivityResult(requestCode, resultCode, data)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (curFragment is PianoMainFragment) {
                backTo()
            } else {
                removeLastFragment()
            }
            // Back is consumed in both cases, so the default Back handling never runs here.
            return true
        }
        // Every other key keeps the default behaviour.
        return super.onKeyDown(keyCode, event)
    }
}
