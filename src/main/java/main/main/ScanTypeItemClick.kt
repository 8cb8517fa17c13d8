/*
 * Handles a choice in the scan-type popup. It looks up the qrTypes entry at the tapped position
 * and runs the same value-to-action mapping as the single-type path, using sysParam's ewmcontent.
 * The position must index qrTypes, which holds because the popup labels were built from that array
 * in order.
 */
package main.main

import android.view.View

import base.views.BottomPopupSelectView

import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.views.XDialog

class ScanTypeItemClick(private val scanCallback: FirstFragmentOnScanClosure, private val actionSelectView: BottomPopupSelectView,
                                 private val qrTypes: AsonArray<Ason>, private val sysParam: Ason): BottomPopupSelectView.OnItemClick_ {

    override fun onClick(view: View?, pos: Int, text: String?) {
        // The popup is closed before any request or dialog starts.
        actionSelectView.dismiss()
        when (qrTypes[pos]!!.getString("qrTypeValue")) {
            "1" -> {
                scanCallback.fragment.toastStr = "上琴"
                // With time selection on, the time-unit view is shown instead of a request;
                // otherwise scanType is recorded as "1" before the up request.
                if (scanCallback.fragment.timeselectshow) {
                    XDialog.getInstance(scanCallback.fragment.mActivity)
                        .setCustomView(scanCallback.fragment.timeUnitHelper.convertView)
                        .setOutSideClickDismiss(true).show()
                } else {
                    scanCallback.fragment.scanType = "1"
                    scanCallback.fragment.executeUpRequest(sysParam.getString("ewmcontent")!!)
                }
            };
            "2" -> {
                scanCallback.fragment.toastStr = "下琴"
                scanCallback.fragment.executeDownRequest(sysParam.getString("ewmcontent")!!)
            };
            "3" -> {
                scanCallback.fragment.toastStr = "开门"
                scanCallback.fragment.executeOpenRequest(sysParam.getString("ewmcontent")!!)
            };
            "4" -> {
                scanCallback.fragment.toastStr = "使用"
                if (scanCallback.fragment.timeselectshow) {
                    XDialog.getInstance(scanCallback.fragment.mActivity)
                        .setCustomView(scanCallback.fragment.timeUnitHelper.convertView)
                        .setOutSideClickDismiss(true).show()
                } else {
                    // This differs from "1" only in its toast text and the scanType value it
                    // records.
                    scanCallback.fragment.scanType = "4"
                    scanCallback.fragment.executeUpRequest(sysParam.getString("ewmcontent")!!)
                }
            }
            "5" -> {
                scanCallback.fragment.toastStr = "开门"
                scanCallback.fragment.executeOpenRequest(sysParam.getString("ewmcontent")!!)
            };
            "6" -> {
                scanCallback.fragment.toastStr = "退结"
                scanCallback.fragment.executeDownRequest(sysParam.getString("ewmcontent")!!)
            }
            else -> {
                scanCallback.fragment.toastStr = ""
                scanCallback.fragment.executeDefaultRequest(qrTypes[pos]!!.getString("qrTypeUri")!!, sysParam.getString("ewmcontent")!!)
            }
        }
    }

}
