/*
 * Shows a login confirmation screen that displays the account named by the memberCode extra. The
 * confirm button only shows a test-version toast, and the refuse button exits the whole app
 * through XAct.appExit.
 */
package main.main

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import base.base.BaseActivity

import com.base.utils.XAct
import com.base.views.XToast

import main.R

class TTPLoginActivity : BaseActivity() {
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tpp_login)
        statusBarWhite(true)
        (findViewById<View>(R.id.tpp_login) as Button).setOnClickListener(object : View.OnClickListener {
            public override fun onClick(v: View) {
                XToast.normal("测试版本，敬请期待")
            }
        })
        (findViewById<View>(R.id.tpp_refuse) as Button).setOnClickListener(View.OnClickListener { XAct.appExit() })
        val bundle: Bundle? = getIntent().getExtras()
        if (bundle != null) {
            // Without extras the prompt keeps its layout text; an extra missing memberCode shows
            // an empty account name.
            val memberCode: String? = bundle.getString("memberCode", "")
            (findViewById<View>(R.id.memberInfo) as TextView).setText("确定用账号 " + memberCode + " 登录示例应用？")
        }
    }
}
