/*
 * Handles taps on the room list by branching on fragment.roomListType. Type 1 starts a video
 * lookup, type 0 ignores the tap, and every other type takes a door path. For types 7, 20, 21 and
 * 85, a room whose paramValue exceeds 1 has its device list fetched into fragment.pianoDoor before
 * showMutilAlertDialog is called. All other door paths show a confirm dialog and, on button 0,
 * post an openDoor request to optdata/10017. Room data is always read from fragment.datas at the
 * clicked position.
 */
package piano.fragment.piano

import android.view.View
import android.widget.AdapterView
import base.bean.main.User
import base.bean.piano.PianoDevice
import base.http.HttpHelper
import base.http.OnOkGo
import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.utils.XAsonUtils
import com.base.views.XDialog
import com.base.views.XToast
import com.zhl.cbdialog.CBDialogBuilder

internal class PianoRoomListFragmentInitViewClosure7(val fragment: PianoRoomListFragment) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Type 1 resets getVideoCount to 0 and shows a loading dialog before getVideoUrl runs for
        // the tapped item, then returns before any door logic.
        if (fragment.roomListType == 1) {
            fragment.getVideoCount = 0
            XDialog.getInstance(fragment.mActivity).showLoading("")
            fragment.getVideoUrl(fragment.datas[position])
            return
        }

        // Type 0 ignores taps entirely.
        if (fragment.roomListType == 0) return

        when (fragment.roomListType) {
            7,
            20,
            21,
            85 -> {
                // A paramValue above 1, such as 2 or 3, takes the device-list path, while 1 or
                // lower falls through to the single confirm dialog.
                if (fragment.datas[position].paramValue > 1) {//多开门房间
                    fragment.datas[position].paramValue
                    // Requests getlist/P1046 with the room's pnRoomId and its devicemark as a
                    // string, and expects an array of PianoDevice records back.
                    HttpHelper.getInstance(fragment.mActivity)
                            .setParams("pnRoomId", fragment.datas[position].pnRoomId)
                            .setParams("devicemark", fragment.datas[position].devicemark.toString())
                            .executeList("getlist/P1046", object : OnOkGo<AsonArray<*>>() {
                                override fun onSuccess(result: AsonArray<*>) {
                                    // Clearing before addAll leaves pianoDoor holding only this
                                    // room's devices, and showMutilAlertDialog is called only
                                    // after the list has been refilled.
                                    fragment.pianoDoor.clear()
                                    fragment.pianoDoor.addAll(Ason.deserializeList(result, PianoDevice::class.java))
                                    fragment.showMutilAlertDialog(position)
                                }

                                // A failed lookup only shows the error text, and no dialog opens.
                                override fun onError(s: String) {
                                    XToast.normal(s)
                                }
                            })
                } else {
                    // The prompt uses a fixed label for type 85 and titleText for types 7, 20 and
                    // 21.
                    XDialog.getInstance(fragment.mActivity
                    ).setWarm("确定" + (if (fragment.roomListType == 85) "一键开门" else fragment.titleText) + '？')
                            .setOnBtnClick(CBDialogBuilder.onDialogbtnClickListener { _, _, which ->
                                if (which != 0) return@onDialogbtnClickListener
                                // Runs only when button 0 is pressed. openDoor is sent as one JSON
                                // string, and in this branch type 85 is sent as assigntype 7 while
                                // 7, 20 and 21 are sent unchanged.
                                HttpHelper.getInstance(fragment.mActivity)
                                        .setParams("openDoor", XAsonUtils.getAson()
                                                .put("membercode", User.get().tenant.memberCode)
                                                .put("pnRoomId", fragment.datas[position].pnRoomId)
                                                .put("roomname", fragment.datas[position].roomname)
                                                .put("assigntype", if (fragment.roomListType == 36
                                                                || fragment.roomListType == 85) 7 else fragment.roomListType)
                                                .toString())
                                        .executeOpt("optdata/10017", object : OnOkGo<String>() {
                                            // Success is reported only by a toast, and the list is
                                            // not reloaded here.
                                            override fun onSuccess(result: String) {
                                                XToast.normal("执行成功")
                                            }

                                            override fun onError(error: String) {}
                                        })
                            }).show()
                }
            }
            else -> XDialog.getInstance(fragment.mActivity).setWarm("确定" + fragment.titleText + "？")
                    .setOnBtnClick(CBDialogBuilder.onDialogbtnClickListener { _, _, which ->
                        if (which != 0) return@onDialogbtnClickListener
                        // Sends the same request for all remaining types: type 36 becomes
                        // assigntype 7, and any other type, for example 10, is sent as itself.
                        HttpHelper.getInstance(fragment.mActivity)
                                .setParams("openDoor", XAsonUtils.getAson()
                                        .put("membercode", User.get().tenant.memberCode)
                                        .put("pnRoomId", fragment.datas[position].pnRoomId)
                                        .put("roomname", fragment.datas[position].roomname)
                                        .put("assigntype", if (fragment.roomListType == 36
                                                        || fragment.roomListType == 85) 7 else fragment.roomListType)
                                        .toString())
                                .executeOpt("optdata/10017", object : OnOkGo<String>() {
                                    override fun onSuccess(result: String) {
                                        XToast.normal("执行成功")
                                    }

                                    override fun onError(error: String) {}
                                })
                    }).show()
        }

    }
}
