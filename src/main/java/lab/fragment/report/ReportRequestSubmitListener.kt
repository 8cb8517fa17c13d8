/*
 * Validates the new-report form of a ReportRequestFragment and submits it. The checks run in the
 * order title, room, phone, image path; the first empty one shows a toast and nothing is sent,
 * while the content field may stay empty. When all pass, the field texts and imgurl are packed
 * into one JSON string under "pnRuleLess" and sent with executeOpt. Unlike the modify listener, no
 * report id is included. Success opens a dialog whose button returns via backTo.
 */
package lab.fragment.report

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView

import base.http.HttpHelper
import base.http.OnOkGo

import com.base.utils.XAsonUtils
import com.base.views.XDialog
import com.base.views.XToast
import com.zhl.cbdialog.CBDialogBuilder

import lab.R

class ReportRequestSubmitListener(private val fragment: ReportRequestFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        if(fragment.requireView().findViewById<EditText>(R.id.repair_request_title).text.toString()=="") {
            XToast.normal("请填写举报问题")
        }
        // 实验室编号
        else if(fragment.requireView().findViewById<TextView>(R.id.repair_request_room).text.toString()=="") {
            XToast.normal("请选择房间")
        }
        else if(fragment.requireView().findViewById<EditText>(R.id.repair_request_reporter).text.toString()=="") {
            XToast.normal("请填写手机号码")
        } else if(fragment.imgurl=="") {
            XToast.normal("请先上传图片")
        } else {
            // 提交
            HttpHelper.getInstance(fragment.mActivity).setParams("pnRuleLess", XAsonUtils.getAson()
                .put("reason", fragment.requireView().findViewById<EditText>(R.id.repair_request_title).text.toString())
                .put("memo", fragment.requireView().findViewById<EditText>(R.id.repair_request_content).text.toString())
                .put("roomname", fragment.requireView().findViewById<TextView>(R.id.repair_request_room).text.toString())
                .put("phone", fragment.requireView().findViewById<EditText>(R.id.repair_request_reporter).text.toString())
                .put("imgurl", fragment.imgurl)
                .toString()
            ).executeOpt("optdata/P1022", object : OnOkGo<String>() {
                override fun onSuccess(response: String?) {
                   // Any button in the dialog returns to the previous screen, whatever btnType it
                   // carries.
                   XDialog.getInstance(fragment.mActivity).setWarm("举报成功").setCancelBtn("").setOnBtnClick(object: CBDialogBuilder.onDialogbtnClickListener{
                       override fun onDialogbtnClick(context: Context?, dialog: Dialog?, btnType: Int) {
                           fragment.backTo()
                       }
                   }).show()
                }

                override fun onError(error: String?) {
                    // The error string is shown to the user as it is.
                    XToast.normal(error!!)
                }
            })
        }
    }
}
