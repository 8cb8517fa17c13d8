/*
 * Handles the type-list response: it appends an "all categories" entry with an empty id, then one
 * entry per returned string, to the fragment's selectTypes, and opens a "task type" select dialog
 * over that list.
 */
package piano.fragment.repair


import base.bean.user.Param
import base.http.OnOkGo
import base.utils.SelectDialogHelper

import org.json.JSONArray

class PianoProgressApproveMainFragmentSelectTypeClosure2(val fragment: PianoProgressApproveMainFragment) : OnOkGo<JSONArray>() {

    override fun onSuccess(result: JSONArray) {
        val param = Param()
        param.paramname = "所有分类"
        param.id = ""
        fragment.selectTypes.add(param)

        (0 until result.length()).forEach { index ->
            val item = Param()
            // Each string serves as both display name and id.
            item.paramname = result.getString(index)
            item.id = result.getString(index)
            fragment.selectTypes.add(item)
        }

        SelectDialogHelper.showCustomSelect(fragment.mActivity,
                fragment.selectTypes,
                "任务类型",
                PianoProgressApproveMainFragmentSelectTypeOnSuccessClosure2x1(this))
    }

    override fun onError(error: String) {

    }
}
