/*
 * Handles the reply to an up request by its resCode. Codes 3601 and 3602 start confirm polling
 * through executeUpConfirm. Code 3502 offers to force the request, 3501 asks a yes or no question
 * that sets a use model, and 3503 lets the user pick a device. After each of these choices,
 * executeUpRequest is called again with the same content. The owner's option fields are reset at
 * the start of every successful reply, so a choice made for one resend is cleared when that reply
 * comes back.
 */
package main.main

import android.app.Dialog
import android.content.Context

import base.bean.piano.PianoDevice
import base.http.OnOkGo
import base.utils.SelectDialogHelper

import com.afollestad.ason.Ason
import com.base.utils.XUtils
import com.base.views.XDialog
import com.base.views.XToast
import com.zhl.cbdialog.CBDialogBuilder

class FirstFragmentExecuteUpRequestClosure(private val owner: FirstFragment, private val content: String) : OnOkGo<Ason>() {
    override fun onSuccess(result: Ason) {
        // These options are cleared before branching, and each dialog handler below sets only the
        // fields its resend needs.
        owner.specialruleId = 0
        owner.isforce= false
        owner.useModel = 0
        owner.timelong = 0
        owner.epainoDevicemark = ""
        if (result.get("resCode", 0)?.toInt() == 3601 ||
            result.get("resCode", 0)?.toInt() == 3602) {
            // This is the wait in seconds between confirm polls, and it defaults to 1.
            owner.executetimesplit = result.get("executetimesplit", 1)
            // Two tries are added to the server's count. For example, a count of 3 gives 5, which
            // allows the first confirm plus five repeats before the timeout message.
            owner.executecount = result.get("executecount", 0) + 2
            owner.executecurcount = 0
            owner.assignId = result.get("assignId", "")
            // Starts polling with the server's usingmark. FirstFragmentExecuteUpConfirmClosure
            // then schedules the repeats.
            owner.executeUpConfirm(result.get("usingmark", 0))
        }
        else if (result.get("resCode", 0)?.toInt() == 3502) {
            // Loading is hidden before the dialog opens so the user can answer it.
            XDialog.disLoading()
            XDialog.getInstance(owner.mActivity).setWarm(result.get("resMsg", ""))
                .setOnBtnClick(object : CBDialogBuilder.onDialogbtnClickListener {
                    override fun onDialogbtnClick(context: Context?, dialog: Dialog?, btnId: Int) {
                        // Only button id 0 resends, forced and with the server's timelong. Any
                        // other button closes the dialog with nothing resent.
                        if (btnId == 0) {
                            owner.isforce = true
                            owner.timelong = result.get("timelong", 0)
                            owner.executeUpRequest(content)
                        }
                    }
                })
                .show()
        }
        else if (result.get("resCode", 0)?.toInt() == 3501) {
                XDialog.disLoading()
                XDialog.getInstance(owner.mActivity).setWarm(result.get("resMsg", ""))
                    .setCancelBtn("否").setConfirmBtn("是")
                    .setOnBtnClick(object : CBDialogBuilder.onDialogbtnClickListener {
                        override fun onDialogbtnClick(context: Context?, dialog: Dialog?, btnId: Int) {
                            // Either answer resends with the server's specialruleId. Button id 0
                            // sets useModel to 2, and any other button sets it to 1.
                            if (btnId == 0) {
                                owner.useModel = 2
                                owner.specialruleId = result.get("specialruleId", 0)
                                owner.executeUpRequest(content)
                            } else {
                                owner.useModel = 1
                                owner.specialruleId = result.get("specialruleId", 0)
                                owner.executeUpRequest(content)
                            }
                        }
                    })
                    .show()
            }
        else if (result.get("resCode", 0)?.toInt() == 3503) {
            XDialog.disLoading()
            val devices = ArrayList<PianoDevice>()
            // Each equDervices entry becomes a PianoDevice, and a missing devicemark defaults to
            // 0.
            for (item in result.getJsonArray<Ason>("equDervices")) {
                val device = PianoDevice()
                device.devicemark = item.get("devicemark", 0L)
                device.devicename = item.getString("devicename")
                devices.add(device)
            }
            if (devices.size != 0) {
                SelectDialogHelper.showCustomSelect(owner.mActivity, devices, "选择设备", object : SelectDialogHelper.ObjectBack {
                    override fun onBack(rs: String?, index: Int) {
                        // The chosen devicemark is passed back as a string in epainoDevicemark for
                        // the resend.
                        owner.epainoDevicemark = XUtils.convertToStr(devices[index].devicemark)
                        owner.executeUpRequest(content)
                    }
                })
            }
            else{
                // The not-found message names a piano room when scanType is "1" and lab equipment
                // for any other value.
                XToast.normal("未找到 " + if (owner.scanType == "1") "琴房" else "实验室设备")
            }
        }
        else {
            // Any other code, including a missing resCode read as 0, shows resMsg and ends
            // loading.
            XToast.normal(result.get("resMsg", ""))
            XDialog.disLoading()
        }
    }

    override fun onError(s: String) {
        XDialog.disLoading()
        XToast.normal(s)
    }
}
