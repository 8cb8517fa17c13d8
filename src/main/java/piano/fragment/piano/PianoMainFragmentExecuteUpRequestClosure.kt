/*
 * Routes the reply to an up request by its resCode. Codes 3601 and 3602 start confirm polling.
 * Codes 3502, 3501 and 3503 ask the user for a choice, store it on the fragment and resend the
 * same content through executeUpRequest. Every other code, and any request error, hides loading
 * and clears the fragment's params.
 */
package piano.fragment.piano

import base.bean.piano.PianoDevice
import base.http.OnOkGo
import base.utils.SelectDialogHelper

import com.afollestad.ason.Ason
import com.base.utils.XUtils
import com.base.views.XDialog
import com.base.views.XToast
import com.zhl.cbdialog.CBDialogBuilder

class PianoMainFragmentExecuteUpRequestClosure internal constructor(private val fragment: PianoMainFragment, private val content: String) : OnOkGo<Ason>() {

    override fun onSuccess(result: Ason) {
        val resCode = result.get<Int>("resCode", 0)
        if (resCode ?: 0 == 3601 || resCode ?: 0 == 3602) {
            // Params are cleared before the new polling values are stored, so the clear cannot
            // wipe them.
            fragment.clearParams()
            fragment.executetimesplit = result.get("executetimesplit", 1)
            // Two polls are added to the server's count: an executecount of 3 from the server
            // allows up to 5 confirm polls.
            fragment.executecount = result.get<Int>("executecount", 0) + 2
            fragment.executecurcount = 0
            fragment.assignId = result.get("assignId", "")
            // executecurcount is reset just before this, because the confirm closure compares it
            // with executecount on every reply.
            fragment.executeUpConfirm(result.get<Int>("usingmark", 0))
        } else if (resCode ?: 0 == 3502) {
            // The confirm button sets isforce and the server's timelong, then resends; any other
            // button clears params and ends the flow.
            XDialog.disLoading()
            XDialog.getInstance(fragment.mActivity)
                    .setWarm(result.get("resMsg", ""))
                    .setOnBtnClick(CBDialogBuilder.onDialogbtnClickListener { _, _, i ->
                        if (i == 0) {
                            fragment.isforce = true
                            fragment.timelong = result.get<Int>("timelong", 0)
                            fragment.executeUpRequest(content)
                        } else {
                            fragment.clearParams()
                        }
                    })
                    .show()
        } else if (resCode ?: 0 == 3501) {
            // Both buttons resend with the server's specialruleId; only useModel differs, 2 for
            // the confirm button at index 0 and 1 otherwise.
            XDialog.disLoading()
            XDialog.getInstance(fragment.mActivity)
                    .setWarm(result.get("resMsg", ""))
                    .setCancelBtn("否")
                    .setConfirmBtn("是")
                    .setOnBtnClick(CBDialogBuilder.onDialogbtnClickListener { _, _, i ->
                        if (i == 0) {
                            fragment.useModel = 2
                            fragment.specialruleId = result.get<Int>("specialruleId", 0)
                            fragment.executeUpRequest(content)
                        } else {
                            fragment.useModel = 1
                            fragment.specialruleId = result.get<Int>("specialruleId", 0)
                            fragment.executeUpRequest(content)
                        }
                    })
                    .show()
        } else if (resCode ?: 0 == 3503) {//选择钢琴
            XDialog.disLoading()
            val devices = ArrayList<PianoDevice>()
            // Each entry of equDervices becomes a PianoDevice, with devicemark set to 0 when it is
            // absent.
            for (ason in result.getJsonArray("equDervices")) {
                val device = PianoDevice()
                device.devicemark = ason.get("devicemark", 0L)
                device.devicename = ason.getString("devicename")
                devices.add(device)
            }
            if (devices.size != 0) {
                // The chosen device's mark is stored as a string in epainoDevicemark before
                // resending; with no devices, the flow clears params instead.
                SelectDialogHelper.showCustomSelect(fragment.mActivity,
                        devices,
                        "选择设备",
                        SelectDialogHelper.ObjectBack { _, i ->
                            fragment.epainoDevicemark = XUtils.convertToStr(devices[i].devicemark)
                            fragment.executeUpRequest(content)
                        })
            } else {
                XToast.normal("未找到琴房设备")
                fragment.clearParams()
            }

        } else {
            XToast.normal(result.get("resMsg", ""))
            XDialog.disLoading()
            fragment.clearParams()
        }
    }

    /**
     * A failed request ends the flow in the same way as an unhandled code.
     */
    override fun onError(s: String) {
        XDialog.disLoading()
        XToast.normal(s)
        fragment.clearParams()
    }

}
