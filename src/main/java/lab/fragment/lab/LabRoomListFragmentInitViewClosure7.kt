/*
 * Handles a tap on a room list item, acting on the fragment's roomListType. At -1 the tapped item
 * is posted on the default EventBus and the fragment navigates back. At 1 getVideoCount is reset,
 * a loading dialog is shown and getVideoUrl is called for the room. Any other non-zero value asks
 * for confirmation, then sends an open-door request with the member code, room id, room name and
 * the type as assigntype.
 */
package lab.fragment.lab

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.AdapterView

import base.bean.main.User
import base.bean.piano.PianoRoom
import base.http.HttpHelper
import base.http.OnOkGo

import com.base.utils.XAsonUtils
import com.base.views.XDialog
import com.base.views.XToast
import com.zhl.cbdialog.CBDialogBuilder

import org.greenrobot.eventbus.EventBus

class LabRoomListFragmentInitViewClosure7(private val fragment: LabRoomListFragment) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The branches are checked in order, so -1 and 1 are handled before the catch-all != 0,
        // and a type of 0 does nothing.
        when {
            fragment.roomListType == -1 -> {
                EventBus.getDefault().post(fragment.datas[position])
                fragment.backTo()
            }
            fragment.roomListType == 1 -> {
                // The counter is zeroed before each new fetch starts.
                fragment.getVideoCount = 0
                XDialog.getInstance(fragment.mActivity).showLoading("")
                fragment.getVideoUrl(fragment.datas[position] as PianoRoom)
            }
            fragment.roomListType != 0 -> {
                XDialog.getInstance(fragment.mActivity).setWarm("确定${fragment.titleText}？")
                        .setOnBtnClick(object : CBDialogBuilder.onDialogbtnClickListener {
                            override fun onDialogbtnClick(context: Context?, dialog: Dialog?, which: Int) {
                                // Only button index 0 sends the request; any other index does
                                // nothing here.
                                if (which == 0) {
                                    HttpHelper.getInstance(fragment.mActivity)
                                            .setParams("openDoor", XAsonUtils.getAson()
                                                    .put("membercode", User.get().tenant.memberCode)
                                                    .put("pnRoomId", (fragment.datas[position] as PianoRoom).pnRoomId)
                                                    .put("roomname", (fragment.datas[position] as PianoRoom).roomname)
                                                    .put("assigntype", fragment.roomListType).toString())
                                            .executeOpt("optdata/10017", object : OnOkGo<String>() {
                                                override fun onSuccess(result: String) {
                                                    XToast.normal("执行成功")
                                                }

                                                // Failures show nothing; only success gives a toast.
                                                override fun onError(error: String) {}
                                            })
                                }
                            }
                        }).show()
            }
        }
    }
}
