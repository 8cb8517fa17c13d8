/*
 * Handles the reply to an up request and picks the next step by resCode. Codes 3601 and 3602 start
 * confirmation polling, 3502 offers a forced retry and 3501 offers a two-button choice of use
 * model. Code 3503 asks the user to pick a lab device, and any other code shows resMsg. Each retry
 * calls fragment.executeUpRequest with the same content. Five fragment fields are cleared first on
 * every reply, so a retry carries only the values its own dialog sets.
 */
package lab.fragment.lab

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

class LabMainFragmentExecuteUpRequestClosure : OnOkGo<Ason> {

    private val fragment: LabMainFragment
    private val content: String

    internal constructor(fragment: LabMainFragment, content: String) {
        this.fragment = fragment
        this.content = content
    }

    override fun onError(s: String) {
        XDialog.disLoading()
        XToast.normal(s)
    }

    override fun onSuccess(result: Ason) {
        // Cleared on every reply; each branch below sets only the fields it needs.
        fragment.specialruleId = 0
        fragment.isforce = false
        fragment.useModel = 0
        fragment.timelong = 0
        fragment.epainoDevicemark = ""
        val resCode: Int? = result.get("resCode", 0)
        // Each nested check reads resCode again. A missing code defaults to 0, matches none of the
        // cases and ends at the resMsg toast.
        if (resCode == null || resCode != 3601) {
            val resCode1: Int? = result.get("resCode", 0)
            if (resCode1 == null || resCode1 != 3602) {
                val resCode2: Int? = result.get("resCode", 0)
                if (resCode2 == null || resCode2 != 3502) {
                    val resCode3: Int? = result.get("resCode", 0)
                    if (resCode3 == null || resCode3 != 3501) {
                        val resCode4: Int? = result.get("resCode", 0)
                        if (resCode4 == null || resCode4 != 3503) {
                            XToast.normal(result.get("resMsg", ""))
                            XDialog.disLoading()
                        } else {
                            XDialog.disLoading()
                            // 3503 case: builds a device list from the equDervices array.
                            // devicemark is accepted as any Number and widened to Long.
                            val lists = java.util.ArrayList<PianoDevice>()
                            val asonArray = result.getJsonArray<Ason>("equDervices")
                            for (a in asonArray) {
                                val info = PianoDevice()
                                info.devicemark = (a.get("devicemark", 0L) as Number).toLong()
                                info.devicename = a.getString("devicename")
                                lists.add(info)
                            }
                            // With an empty list only a toast is shown and no retry is made; the
                            // loading dialog was already closed above.
                            if (lists.size != 0) {
                                SelectDialogHelper.showCustomSelect(fragment.mActivity, lists,
                                        "选择设备", SelectDialogHelper.ObjectBack { _, pos ->
                                    fragment.epainoDevicemark = XUtils.convertToStr(lists[pos].devicemark)
                                    // Retries with the chosen device's mark, stored as a string
                                    // via XUtils.convertToStr.
                                    fragment.executeUpRequest(content)
                                })
                            } else {
                                XToast.normal("未找到实验室设备")
                            }
                        }
                    } else {
                        XDialog.disLoading()
                        // 3501 case: both button indices lead to a retry with the reply's
                        // specialruleId. Index 0 sets useModel 2 and any other index sets useModel
                        // 1.
                        XDialog.getInstance(fragment.mActivity).setWarm(result.get("resMsg", ""))
                                .setCancelBtn("否").setConfirmBtn("是")
                                .setOnBtnClick(CBDialogBuilder.onDialogbtnClickListener { _: Context?, _: Dialog?, index: Int ->
                                    if (index == 0) {
                                        fragment.useModel = 2
                                        fragment.specialruleId = (result.get("specialruleId", 0) as Number).toInt()
                                        fragment.executeUpRequest(content)
                                    } else {
                                        fragment.useModel = 1
                                        fragment.specialruleId = (result.get("specialruleId", 0) as Number).toInt()
                                        fragment.executeUpRequest(content)
                                    }
                                }).show()
                    }
                } else {
                    XDialog.disLoading()
                    // 3502 case: only index 0 retries, with isforce set and the reply's timelong;
                    // other indices send nothing.
                    XDialog.getInstance(fragment.mActivity).setWarm(result.get("resMsg", ""))
                            .setOnBtnClick(CBDialogBuilder.onDialogbtnClickListener { _: Context?, _: Dialog?, index: Int ->
                                if (index == 0) {
                                    fragment.isforce = true
                                    fragment.timelong = (result.get("timelong", 0) as Number).toInt()
                                    fragment.executeUpRequest(content)
                                }
                            }).show()
                }
            } else {
                // 3602 case, set up the same way as 3601: the reply fills the polling state used
                // by the confirm callback, and the delay defaults to 1 second.
                fragment.executetimesplit = (result.get("executetimesplit", 1) as Number).toInt()
                // Two extra rounds are added to the server's count. For example, executecount 3
                // becomes 5, allowing five delayed re-requests after the first confirm before the
                // timeout toast.
                fragment.executecount = (result.get("executecount", 0) as Number).toInt() + 2
                fragment.executecurcount = 0
                // If get yields null here, the !! throws instead of sending a confirm.
                fragment.assignId = (result.get("assignId", "") as String?)!!
                fragment.executeUpConfirm((result.get("usingmark", 0) as Number).toInt())
            }
        } else {
            // 3601 case: identical to the 3602 setup above, then the first confirm is sent at
            // once.
            fragment.executetimesplit = (result.get("executetimesplit", 1) as Number).toInt()
            fragment.executecount = (result.get("executecount", 0) as Number).toInt() + 2
            fragment.executecurcount = 0
            fragment.assignId = (result.get("assignId", "") as String?)!!
            fragment.executeUpConfirm((result.get("usingmark", 0) as Number).toInt())
        }
    }

}
