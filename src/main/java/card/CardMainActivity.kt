/*
 * Hosts the card screens inside the R.id.layout container, colours the status bar and opens with
 * CardMainFragment. Results that carry a codedContent extra are passed on to the current fragment.
 * The back key leaves the activity from the main fragment and otherwise removes the last fragment.
 */
package card

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent

import base.base.BaseActivity

import com.jaeger.library.StatusBarUtil

class CardMainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_card_main)
        setContainerView(R.id.layout)
        StatusBarUtil.setColor(mContext, Color.parseColor("#00A467"), 0)
        toggleTo(CardMainFragment::class.java)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results with a codedContent extra reach curFragment; any other result stops after
        // the super call.
        if (data?.getStringExtra("codedContent") != null) {
            //扫描结果回调
            Log.i("扫描结果为:", data?.getStringExtra("codedContent").toString())
            curFragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                if (curFragment is CardMainFragment) {
                    backTo()
                } else {
                    removeLastFragment()
                }
                // Returning true consumes the back key, so the default back handling does not also
                // run.
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
