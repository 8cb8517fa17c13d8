/*
 * Hosts the OA screens as fragments. onCreate sets the layout, makes R.id.layout the fragment
 * container and opens OaMainFragment first. It sizes the navigationBar spacer to the device
 * navigation bar height, or to 0 when there is none. Activity results are passed on to the current
 * fragment. The back key is always consumed: it leaves from the main fragment and otherwise pops
 * the last fragment.
 */
package oa

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View

import base.BaseConfig
import base.base.BaseActivity

import com.base.utils.XUtils

import oa.fragment.OaMainFragment

class OaMainActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_oa_main)
        setContainerView(R.id.layout)
        toggleTo(OaMainFragment::class.java)
        val params = findViewById<View>(R.id.navigationBar).layoutParams
        // The spacer keeps content clear of the system navigation bar.
        params.height = if (BaseConfig.isNavigationBarExist) XUtils.getNavigationBarHeight(mContext) else 0
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(data?.getStringExtra("codedContent") != null)
            // A scan result arrives in the "codedContent" extra and is only logged here.
            Log.i("扫描结果为:",data.getStringExtra("codedContent").toString())
        // The current fragment receives every result, whether or not a scan result was present.
        curFragment.onActivityResult(requestCode, resultCode, data)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // 是否触发按键为back键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (curFragment is OaMainFragment) backTo() else removeLastFragment()
            // Returning true keeps the default back handling from also running.
            return true
        } else { // 如果不是back键正常响应
            return super.onKeyDown(keyCode, event)
        }

    }
}
