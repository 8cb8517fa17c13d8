/*
 * Handles the server's answer to a scan. A web result saves its URL and opens WebActivity.
 * Otherwise the token data is checked, and an unbound user is offered binding through
 * ScanBindListener. For a bound user, the token fields are copied into the fragment. A single QR
 * type is then acted on at once, while several are offered in a bottom popup whose choice
 * ScanTypeItemClick handles. Every action passes sysParam's ewmcontent to one of the fragment's
 * execute requests.
 */
package main.main

import base.http.OnOkGo
import base.views.BottomPopupSelectView

import com.afollestad.ason.Ason
import com.base.utils.XSPUtils
import com.base.views.XDialog
import com.base.views.XToast
import com.lxj.xpopup.XPopup

class FirstFragmentOnScanClosure(internal val fragment: FirstFragment): OnOkGo<Ason>() {

    override fun onSuccess(result: Ason) {
        // The web branch reads only isWeb and url; none of the token fields below are touched.
        if (result.getBool("isWeb")) {
            XSPUtils.put("web_url", result.getString("url"))
            fragment.mActivity.turnTo(WebActivity::class.java)
        } else {
            val qrTypes = result.getJsonArray<Ason>("qrTypes")
            val sysParam = result.getJsonObject("sysParam")
            // Stored as uri plus a fixed suffix, so uri "host" gives "host/zxs/"; the !! throws if
            // uri is absent.
            fragment.url = result.getString("uri")!! + "/zxs/"
            val tokenRes = result.getJsonObject("tokenRes")
            // A false result means no binding, so the whole result goes to ScanBindListener, which
            // builds the module from it.
            if (!tokenRes.getBool("result")) {
                XDialog.getInstance(fragment.mActivity)
                    .setWarm("您尚未绑定该服务，是否跳转绑定？")
                    .setOnBtnClick(ScanBindListener(this, result)).show()
            } else {
                // These fields are set before initTimeUnit and any request below runs, so those
                // fragment calls see this scan's values.
                fragment.membercode = tokenRes.getString("membercode")!!
                fragment.timeselectshow = tokenRes.getBool("timeselectshow")
                fragment.timeselectnum = tokenRes.getInt("timeselectnum")
                fragment.token = tokenRes.getString("token")!!
                fragment.initTimeUnit(sysParam.getString("ewmcontent")!!)
                // Only a count of exactly one is acted on directly; zero or several types fall to
                // the popup branch, and zero yields an empty list.
                if (qrTypes.size() == 1) {
                    when (qrTypes[0]!!.getString("qrTypeValue")) {
                        "1" -> {
                            fragment.toastStr = "上琴"
                            // With time selection on, the time-unit view opens in a dialog and no
                            // request is sent from here.
                            if (fragment.timeselectshow) {
                                XDialog.getInstance(fragment.mActivity)
                                    .setCustomView(fragment.timeUnitHelper.convertView)
                                    .setOutSideClickDismiss(true).show()
                            } else {
                                fragment.executeUpRequest(sysParam.getString("ewmcontent")!!)
                            }
                        };
                        "2" -> {
                            fragment.toastStr = "下琴"
                            fragment.executeDownRequest(sysParam.getString("ewmcontent")!!)
                        };
                        "3" -> {
                            fragment.toastStr = "开门"
                            fragment.executeOpenRequest(sysParam.getString("ewmcontent")!!)
                        };
                        "4" -> {
                            fragment.toastStr = "使用"
                            if (fragment.timeselectshow) {
                                XDialog.getInstance(fragment.mActivity)
                                    .setCustomView(fragment.timeUnitHelper.convertView)
                                    .setOutSideClickDismiss(true).show()
                            } else {
                                fragment.executeUpRequest(sysParam.getString("ewmcontent")!!)
                            }
                        };
                        "5" -> {
                            fragment.toastStr = "开门"
                            fragment.executeOpenRequest(sysParam.getString("ewmcontent")!!)
                        };
                        "6" -> {
                            fragment.toastStr = "退结"
                            fragment.executeDownRequest(sysParam.getString("ewmcontent")!!)
                        }
                        else -> {
                            // Unknown values carry their own endpoint in qrTypeUri and get an
                            // empty toast text.
                            fragment.toastStr = ""
                            fragment.executeDefaultRequest(
                                qrTypes[0]!!.getString("qrTypeUri")!!,
                                sysParam.getString("ewmcontent")!!
                            )
                        }
                    }
                } else {
                    // Names fill the array in qrTypes order, so a popup position such as 1 maps
                    // back to qrTypes[1] in ScanTypeItemClick.
                    val qrTypeName: Array<String?> = arrayOfNulls(qrTypes.size())
                    var index = 0
                    for (qrType in qrTypes) {
                        qrTypeName[index] = qrType.getString("qrTypeName")
                        index++
                    }
                    val bottomPopupSelectView = BottomPopupSelectView(fragment.mActivity)
                    bottomPopupSelectView.setValue("", "", qrTypeName)
                    bottomPopupSelectView.setItemClick_(ScanTypeItemClick(this, bottomPopupSelectView, qrTypes, sysParam))
                    XPopup.Builder(fragment.mActivity).asCustom(bottomPopupSelectView).show()
                }
            }
        }
    }

    override fun onError(error: String) {
        XToast.normal(error)
    }

}
