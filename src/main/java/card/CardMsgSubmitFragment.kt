/*
 * Collects feedback text and posts it. Submit rejects empty input, shows a loading dialog and
 * sends the content to feedback/save through Https.executeCloud. On success it hides the dialog,
 * thanks the user, clears the field and goes back.
 */
package card

import android.os.Bundle
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import base.base.BaseFragment
import base.http.Https
import base.http.OnOkGo

import com.base.utils.XHandler
import com.base.views.XDialog
import com.base.views.XToast
import com.ruffian.library.widget.RTextView

class CardMsgSubmitFragment : BaseFragment() {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_card_msg_submit)
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener {
            backTo()
        }

        var title_text: TextView = requireView().findViewById<TextView>(R.id.title_text)
        title_text.setText("意见反馈")

        requireView().findViewById<RTextView>(R.id.submit).setOnClickListener {
            var content: EditText = requireView().findViewById<EditText>(R.id.content)
            // Only an exactly empty string is refused; whitespace-only text is still sent.
            if (content.text.toString() == "") {
                XToast.normal("反馈内容不能为空")
            } else {
                XDialog.getInstance(mActivity).showLoading("")
                Https.getInstance(mActivity).setParams("content", content.text.toString()).executeCloud("feedback/save", object : OnOkGo<String>() {
                    override fun onSuccess(obj: String) {
                        XDialog.disLoading()
                        XToast.normal("反馈成功，感谢您的支持")
                        requireView().findViewById<EditText>(R.id.content).setText("")
                        backTo()
                    }

                    override fun onError(error: String) {
                        // A failure shows the returned error text as a toast and keeps the typed
                        // content in the field.
                        XToast.normal(error)
                    }
                })
            }
        }
    }

    override fun initData() {

    }
}
