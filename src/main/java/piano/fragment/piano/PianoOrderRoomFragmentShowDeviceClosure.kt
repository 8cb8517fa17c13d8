/*
 * Handles the device-list reply for the fragment by refilling its shared devices list from the
 * "rows" array, then either opening a selection dialog or showing a toast.
 */
package piano.fragment.piano


import base.bean.piano.PianoDevice
import base.http.OnOkGo
import base.utils.SelectDialogHelper

import com.afollestad.ason.Ason
import com.base.views.XToast

/**
 * 设备列表回调
 */
class PianoOrderRoomFragmentShowDeviceClosure(internal val fragment: PianoOrderRoomFragment) : OnOkGo<Ason>() {
    override fun onSuccess(result: Ason) {
        // Clearing first keeps repeated requests from stacking duplicates; devices must already be
        // non-null.
        fragment.devices!!.clear()
        fragment.devices!!.addAll(Ason.deserializeList(result.getJsonArray("rows"), PianoDevice::class.java))
        // An empty "rows" array leads to the not-found toast instead of an empty dialog.
        if (fragment.devices!!.size != 0)
            SelectDialogHelper.showCustomSelect(fragment.mActivity, fragment.devices, "选择设备", PianoOrderRoomFragmentShowDeviceOnSuccessClosure1x1(this))
        else
            XToast.normal("未找到琴房设备")
    }

    override fun onError(s: String) {
        XToast.normal("获取琴房设备失败")
    }
}
