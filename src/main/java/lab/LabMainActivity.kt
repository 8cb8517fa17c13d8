/*
 * Hosts the lab screens as fragments in one container, starting on LabMainFragment. When the
 * config reports a navigation bar, a spacer view is sized to the bar's height. Activity results
 * and the back key are passed to the fragment stack managed by the base class.
 */
package lab

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import base.BaseConfig
import base.base.BaseActivity
import com.base.utils.XUtils
import android.view.View
import lab.fragment.lab.LabMainFragment

/**
 * 实验室
 */
class LabMainActivity : BaseActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lab_main)
        setContainerView(R.id.layout)
        toggleTo(LabMainFragment::class.java)
        findViewById<View>(R.id.navigationBar).layoutParams.height = if (BaseConfig.isNavigationBarExist)XUtils.getNavigationBarHeight(mContext)else 0

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        run { // every result goes on: scans and the photos of the repair/report screens
            Log.i("扫描结果为:",data?.getStringExtra("codedContent").toString())
            curFragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Back on the main fragment calls backTo, and on any other fragment it pops that fragment.
     * Returning true stops the default back handling in both cases.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (curFragment is LabMainFragment) {
                backTo()
            } else {
                removeLastFragment()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
