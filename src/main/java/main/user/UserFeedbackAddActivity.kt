/*
 * Collects feedback text, shows a live length counter against 200, and posts non-empty text as
 * "content" to "feedback/save". On success a dialog is shown, and clicking it returns to the
 * previous screen. The error callback is empty, so a failed request produces no reaction from this
 * screen.
 */
package main.user

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import base.base.BaseActivity
import base.http.Https
import base.http.OnOkGo

import com.base.views.XDialog
import com.base.views.XToast

import main.R

class UserFeedbackAddActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_feedback_add)
        statusBarWhite(true)
        findViewById<TextView>(R.id.title_text).setText("投诉反馈")
        findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        findViewById<EditText>(R.id.message_submit_content).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The counter is updated on every edit, for example 37 characters shows "37/200".
                // This watcher only reports the length and does not cut the text.
                findViewById<TextView>(R.id.message_submit_limit).setText(s.length.toString() + "/200")
            }
        })
        findViewById<Button>(R.id.message_submit_submit).setOnClickListener {
            // Only text that is exactly empty is rejected. Whitespace-only input passes the check
            // and is submitted.
            if (findViewById<EditText>(R.id.message_submit_content).text.toString().equals("")) {
                XToast.normal("请输入投诉反馈内容")
                return@setOnClickListener
            }
            submit(findViewById<EditText>(R.id.message_submit_content).text.toString())
        }
    }

    /**
     * Posts s as the "content" parameter. The OnOkGo callbacks decide what happens next.
     */
    private fun submit(s: String) {
        Https.getInstance(mContext)
            .setParams("content", s)
            .executeCloud("feedback/save", object : OnOkGo<String>() {
                override fun onSuccess(obj: String) {
                    XDialog.getInstance(mContext).setWarm("提交成功").setCancelBtn("").setOnBtnClick { _, _, _ ->
                        backTo()
                    }.show()
                }

                override fun onError(error: String) {
                }
            })
    }
}
