/*
 * Callback for the area list request that rebuilds fragment.areas with a fixed leading entry plus
 * the deserialized Area objects, then opens a selection dialog whose choice AreaSelectBack
 * handles.
 */
package piano.fragment.piano


import base.bean.piano.Area
import base.http.OnOkGo
import base.utils.SelectDialogHelper

import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.views.XToast

/**
 * 区域列表请求回调
 */
class PianoOrderMainFragmentShowAreaClosure(val fragment: PianoOrderMainFragment) : OnOkGo<AsonArray<*>>() {
    override fun onSuccess(result: AsonArray<*>) {
        fragment.areas.clear()
        // This entry sits at index 0, so server areas start at position 1 in both the list and the
        // dialog.
        val area = Area(0, "所有区域")
        fragment.areas.add(area)
        fragment.areas.addAll(Ason.deserializeList(result, Area::class.java))
        if (fragment.areas.size == 0) {
            XToast.normal("暂无可选择区域")
        } else {
            SelectDialogHelper.showCustomSelect(fragment.mActivity, fragment.areas, "选择区域", AreaSelectBack(this))
        }

    }

    override fun onError(error: String) {

    }
}
