/*
 * Rebuilds the fragment's shared area list from an area response and opens a selection dialog over
 * it, where choosing an entry shows its label, stores that Area on the fragment and reloads
 * through initData.
 */
package piano.fragment.piano

import base.bean.piano.Area
import base.http.OnOkGo
import base.utils.SelectDialogHelper

import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.views.XToast
import com.ruffian.library.widget.RTextView

import piano.R

class PianoOrderStudentFragmentShowAreaClosure internal constructor(private val fragment: PianoOrderStudentFragment) :
    OnOkGo<AsonArray<*>>() {
    override fun onSuccess(result: AsonArray<*>) {
        fragment.areas.clear()
        // The id 0 "all areas" entry goes in first so it sits at index 0, and dialog positions map
        // one to one onto list indices.
        fragment.areas.add(Area(0, "所有区域"))
        fragment.areas.addAll(Ason.deserializeList(result, Area::class.java))
        if (fragment.areas.size == 0) {
            XToast.normal("暂无可选择区域")
        } else {
            SelectDialogHelper.showCustomSelect(fragment.mActivity, fragment.areas, "选择区域", { s, position ->
                val selectArea = fragment.view!!.findViewById<RTextView>(R.id.select_area)
                selectArea.text = s
                // The position indexes the rebuilt list, so position 0 stores the placeholder and
                // position 2 the second server area.
                fragment.area = fragment.areas[position]
                fragment.initData()
            })
        }
    }

    override fun onError(error: String) {
    }
}
