/*
 * Lets the user write a group post and send it to a cloud endpoint. A text watcher keeps a length
 * counter out of 200 up to date. submit rejects empty text; on success it shows the server's
 * reply, clears the field and closes the screen after a short delay.
 */
package main.group

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import base.base.BaseActivity
import base.http.Https
import base.http.OnOkGo
import com.base.utils.XHandler
import com.base.views.XToast
import main.R

class GroupSubmitActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_submit)
        findViewById<LinearLayout>(R.id.title_back)!!.setOnClickListener { backTo() }
        findViewById<TextView>(R.id.title_text)!!.setText("圈子发布")
        statusBarWhite(true)
        findViewById<EditText>(R.id.content).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Shows the current character count, so 12 typed characters read "12/200".
                findViewById<TextView>(R.id.limit).setText(s.length.toString() + "/200")
            }

            override fun afterTextChanged(s: Editable) {

            }
        })
        findViewById<Button>(R.id.submit)!!.setOnClickListener { submit() }

    }

    private fun submit() {
        // Only a zero-length text is rejected; text made only of spaces passes this check.
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.content).getText().toString())) {
            XToast.normal("请输入圈子内容")
            return
        }
        Https.getInstance(mContext)
            .setParams("content", findViewById<EditText>(R.id.content).getText().toString())
            .executeCloud("optdata/10009", object : OnOkGo<String>() {
                override fun onSuccess(result: String) {
                    // The server's returned string is shown to the user as it is.
                    XToast.normal(result)
                    findViewById<EditText>(R.id.content).setText("")
                    // backTo runs 500 ms after the field is cleared, not at once.
                    XHandler.get().putTask(500, object : XHandler.CallBack {
                        override fun onBack() {
                            backTo()
                        }
                    })
                }

                override fun onError(error: String) {
                    // On failure the screen stays open with the text kept, so the user can submit
                    // again.
                    XToast.normal(error)
                }
            })
    }


}
