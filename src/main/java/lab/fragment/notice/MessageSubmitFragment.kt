/*
 * Lets the user write a message of up to 200 characters and publish it to a set of selected
 * classes. initData creates or reads the list of selected classes kept on the host activity under
 * selectClass, and shows how many are chosen. initView wires the class row, the back button, a
 * live length counter and the submit button. The submit button checks the inputs before submit
 * posts the message; on success, a dialog whose button returns to the previous screen is shown.
 */
package lab.fragment.notice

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

import lab.R

/**
 * 发布消息
 */
class MessageSubmitFragment : BaseFragment() {

    /**
     * Class entries chosen for publishing. initData sets this from the activity store, and both
     * the submit check and the request body read it.
     */
    private var selectClass:MutableList<String>?=null

    override fun initView() {
        getView().findViewById<LinearLayout>(R.id.message_submit_class_layout).setOnClickListener {
            toggleTo(MessageClassFragment::class.java)
        }
        getView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener {
            backTo()
        }
        getView().findViewById<TextView>(R.id.title_text).text = "消息发布"

        getView().findViewById<EditText>(R.id.message_submit_content).addTextChangedListener(object : TextWatcher{
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Shows the current length over 200, so typing 35 characters displays 35/200; this
                // only displays the count and does not cut the text.
                getView().findViewById<TextView>(R.id.message_submit_limit).text = "${s.length}/200"
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable) {

            }

        })

        getView().findViewById<Button>(R.id.message_submit_submit).setOnClickListener {
            // Checks run in order: an empty class list is reported first, then empty content. The
            // text is sent only when both checks pass.
            if (selectClass!!.size==0){
                XToast.normal("请选择发布班级")
            }else if (getView().findViewById<EditText>(R.id.message_submit_content).text.toString()==""){
                XToast.normal("请输入消息内容")
            }else{
                submit(getView().findViewById<EditText>(R.id.message_submit_content).text.toString())
            }
        }
    }

    private fun submit(content:String){
        // Sends the message as a single JSON string under the message parameter to optdata/10022,
        // holding the content as msgcontent and the selected classes as an array under
        // acceptpersonvalues.
        HttpHelper.getInstance(mActivity)
                .setParams("message",XAsonUtils.getAson().put("msgcontent",content).put("acceptpersonvalues", arrayOf(*selectClass!!.toTypedArray())).toString())
                .executeOpt("optdata/10022",object : OnOkGo<String>(){
                    override fun onSuccess(result: String) {
                        XDialog.getInstance(mActivity).setWarm("发布成功")
                                .setOnBtnClick { context, dialog, which ->backTo() }.show()
                    }
                    override fun onError(error: String) {}
                })
    }

    override fun initData() {
        // messageIn defaults to true, so on the first load the stored selection is replaced with a
        // new empty list and the flag is cleared. Later loads keep whatever list is already
        // stored.
        if (mActivity.get("messageIn",true)){
            mActivity.put("selectClass",ArrayList<String>())
            mActivity.put("messageIn",false)
        }
        selectClass = mActivity.get("selectClass", ArrayList<String>())
        // Shows the number of selected classes, so three entries give 已选择3个班级; the label is blank
        // when none are selected.
        getView().findViewById<TextView>(R.id.message_submit_class_text).text = if (selectClass!!.size>0)"已选择${selectClass!!.size}个班级" else ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_lab_message_submit)
    }
}
