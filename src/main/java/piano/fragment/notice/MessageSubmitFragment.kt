/*
 * Composes a message and sends it to the classes picked in MessageClassFragment. The chosen class
 * ids travel through the host activity's store under "selectClass". initData reads them, after
 * resetting them on a fresh entry flagged by "messageIn". The submit button checks that classes
 * and text are present, then submit posts both and goes back once the success dialog's button is
 * pressed.
 */
package piano.fragment.notice

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import base.base.BaseFragment
import base.http.HttpHelper
import base.http.OnOkGo

import com.base.utils.XAsonUtils
import com.base.views.XDialog
import com.base.views.XToast
import com.zhl.cbdialog.CBDialogBuilder

import piano.R

class MessageSubmitFragment : BaseFragment() {
    private var selectClass: MutableList<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_piano_message_submit)
    }

    override fun initView() {
        // Opens the class picker; its confirmed choice is read back from the activity store in
        // initData.
        requireView().findViewById<LinearLayout>(R.id.message_submit_class_layout).setOnClickListener {
            toggleTo(MessageClassFragment::class.java)
        }
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener {
            backTo()
        }
        requireView().findViewById<TextView>(R.id.title_text).setText("消息发布")

        requireView().findViewById<EditText>(R.id.message_submit_content).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Shows the live character count against 200, for example "15/200" after fifteen
                // characters.
                requireView().findViewById<TextView>(R.id.message_submit_limit).text = "${s.length}/200"
            }

        })

        requireView().findViewById<Button>(R.id.message_submit_submit).setOnClickListener{
            // Class selection is checked first, then that the content is not empty; each failure
            // shows its own toast.
            if(selectClass!!.size == 0){
                XToast.normal("请选择发布班级")
            }else if(requireView().findViewById<EditText>(R.id.message_submit_content).text.toString() == ""){
                XToast.normal("请输入消息内容")
            }else{
                submit(requireView().findViewById<EditText>(R.id.message_submit_content).text.toString())
            }
        }
    }

    /**
     * Posts a "message" object holding the text as msgcontent and the selected class ids as an
     * array in acceptpersonvalues. It relies on selectClass having been set by initData.
     */
    private fun submit(toString: String) {
        HttpHelper.getInstance(mActivity)
            .setParams("message",XAsonUtils.getAson().put("msgcontent",toString).put("acceptpersonvalues",selectClass!!.toTypedArray()).toString())
            .executeOpt("optdata/10022",object : OnOkGo<String>(){
                override fun onSuccess(result: String) {
                    XDialog.getInstance(mActivity).setWarm("发布成功").setOnBtnClick(object : CBDialogBuilder.onDialogbtnClickListener{
                        override fun onDialogbtnClick(context: Context?, dialog: Dialog?, which: Int) {
                            backTo()
                        }
                    }).show()
                }

                override fun onError(error: String) {
                }

            })
    }

    override fun initData() {
        // Defaults to true when no flag is stored, so a first visit also starts with no classes.
        val messageIn = mActivity.get("messageIn", true)
        if(messageIn){
            mActivity.put("selectClass", ArrayList<String>())
            // Clearing the flag keeps the stored selection on later initData calls, so a selection
            // confirmed in the class picker is not wiped.
            mActivity.put("messageIn", false)
        }
        selectClass = mActivity.get("selectClass", ArrayList<String>())
        // Shows how many classes are chosen, for example "已选择3个班级" for three ids, and blank text
        // when none are chosen.
        requireView().findViewById<TextView>(R.id.message_submit_class_text).text = if (selectClass!!.size > 0) {
            "已选择${selectClass!!.size}个班级"
        } else {
            ""
        }
    }

}
