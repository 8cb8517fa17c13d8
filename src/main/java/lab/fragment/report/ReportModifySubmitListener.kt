/*
 * Validates the edit form of a ReportModifyFragment and submits the changed report. The checks run
 * in the order title, room, phone, image path, and the first empty one shows a toast and stops;
 * the content field may be empty. When all checks pass, the fields, the report's pnRulelessId and
 * the fragment's imgurl are packed into one JSON string under "pnRuleLess" and sent with
 * executeOpt. Success opens a dialog that leads back, and an error is shown as a toast.
 */
package lab.fragment.report

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.EditText

import base.http.HttpHelper
import base.http.OnOkGo

import com.base.utils.XAsonUtils
import com.base.views.XDialog
import com.base.views.XToast
import com.zhl.cbdialog.CBDialogBuilder

import lab.R

class ReportModifySubmitListener(var fragment: ReportModifyFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Only an exactly empty string fails here; input made of spaces alone passes.
        if(fragment.requireView().findViewById<EditText>(R.id.repair_request_title).text.toString()=="") {
            XToast.normal("请填写举报内容")
        }
        // 实验室编号
        else if(fragment.requireView().findViewById<EditText>(R.id.repair_request_room).text.toString()=="") {
            XToast.normal("请填写实验室号码")
        }
        else if(fragment.requireView().findViewById<EditText>(R.id.repair_request_reporter).text.toString()=="") {
            XToast.normal("请填写手机号码")
        } else if(fragment.imgurl=="") {
            XToast.normal("请先上传图片")
        } else {
            // 提交
            HttpHelper.getInstance(fragment.mActivity).setParams("pnRuleLess",
                XAsonUtils.getAson()
                    .put("pnRulelessId", fragment.repair!!.pnRulelessId)
                    .put("reason", fragment.requireView().findViewById<EditText>(R.id.repair_request_title).text.toString())
                    .put("memo", fragment.requireView().findViewById<EditText>(R.id.repair_request_content).text.toString())
                    .put("roomname", fragment.requireView().findViewById<EditText>(R.id.repair_request_room).text.toString())
                    .put("phone", fragment.requireView().findViewById<EditText>(R.id.repair_request_reporter).text.toString())
                    .put("imgurl", fragment.imgurl)
                    .toString()
            ).executeOpt("optdata/P3022", object : OnOkGo<String>() {
                override fun onSuccess(response: String?) {
                    // Any button press in the dialog calls backTo, whatever btnType it carries.
                    XDialog.getInstance(fragment.mActivity).setWarm("举报修改成功").setCancelBtn("").setOnBtnClick(object: CBDialogBuilder.onDialogbtnClickListener {
                        override fun onDialogbtnClick(context: Context?, dialog: Dialog?, btnType: Int) {
                            fragment.backTo()
                        }
                    }).show()
                }

                override fun onError(error: String?) {
                    // The error text received is shown as it is.
                    XToast.normal(error!!)
                }
            })
        }
    }
}
