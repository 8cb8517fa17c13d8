/*
 * Handles a click on a dialog of the room list fragment. The click opens a confirmation dialog
 * whose text joins the fragment title with the chosen names. If the first button is pressed, it
 * sends an openDoor request for the room at the given position, with the chosen ids as the door
 * list. The room's code, name and paramValue are taken from the fragment's datas when the button
 * is pressed, so they come from whatever list the fragment holds at that moment. The earlier
 * selection dialog, alertDialog3, is closed as soon as the confirmation dialog is shown.
 */
package piano.fragment.piano

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface

import base.bean.main.User
import base.http.HttpHelper
import base.http.OnOkGo

import com.base.utils.XAsonUtils
import com.base.views.XDialog
import com.base.views.XToast
import com.zhl.cbdialog.CBDialogBuilder

internal class PianoRoomListFragmentShowMutilAlertDialogClosure2(private val fragment: PianoRoomListFragment, private val myString: ArrayList<String>, private val position: Int, private val myInt: ArrayList<Int>) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        XDialog.getInstance(fragment.mActivity)
                .setWarm("确定" + fragment.titleText + " 打开" + myString.toString() + "?")
                .setOnBtnClick(object : CBDialogBuilder.onDialogbtnClickListener {
                    override fun onDialogbtnClick(context: Context, dialog: Dialog, which: Int) {
                        // Only button index 0 sends the request. Any other button closes the
                        // dialog without a request.
                        if (which == 0) {
                            // The assigntype value is the room list type, except that 36 and 85
                            // are both sent as 7. For example, type 12 is sent as 12 and type 85
                            // is sent as 7.
                            HttpHelper.getInstance(fragment.mActivity)
                                    .setParams("openDoor", XAsonUtils.getAson()
                                            .put("membercode", User.get().tenant.memberCode)
                                            .put("pnRoomId", fragment.datas[position].pnRoomId)
                                            .put("roomname", fragment.datas[position].roomname)
                                            .put("paramValue", fragment.datas[position].paramValue)
                                            .put("doorList", myInt)
                                            .put("assigntype", if (fragment.roomListType != 36 && fragment.roomListType != 85) fragment.roomListType else 7).toString())
                                    .executeOpt("optdata/10017", object : OnOkGo<String>() {
                                        override fun onSuccess(result: String) {
                                            XToast.normal("执行成功")
                                        }

                                        override fun onError(error: String) {

                                        }

                                    })
                        }
                    }
                })
                .show()
        // This runs right after show() and does not wait for the answer, so the selection dialog
        // closes whether or not the user confirms.
        fragment.alertDialog3.dismiss()
    }

}
