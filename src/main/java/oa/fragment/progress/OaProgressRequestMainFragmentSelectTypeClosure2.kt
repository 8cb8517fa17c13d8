/*
 * Handles the type-list response for OaProgressRequestMainFragment by appending a catch-all Param
 * with an empty id, then one Param per array string (used as both name and id), to the fragment's
 * selectTypes. It then opens a selection dialog over that list, handing the choice to
 * OaProgressRequestMainFragmentSelectTypeOnSuccessClosure2x1.
 */
package oa.fragment.progress

import base.bean.user.Param
import base.http.OnOkGo
import base.utils.SelectDialogHelper

import org.json.JSONArray

class OaProgressRequestMainFragmentSelectTypeClosure2 internal constructor(internal val fragment: OaProgressRequestMainFragment) : OnOkGo<JSONArray>() {

    override fun onSuccess(result: JSONArray) {
        val allParam = Param().also {
            it.paramname = "所有分类"
            it.id = ""
        }
        fragment.selectTypes.add(allParam)

        result.let { jsonArray ->
            for (i in 0 until jsonArray.length()) {
                fragment.selectTypes.add(Param().also {
                    it.paramname = jsonArray.getString(i)
                    it.id = jsonArray.getString(i)
                })
            }
        }
        SelectDialogHelper.showCustomSelect(fragment.mActivity, fragment.selectTypes, "任务类型", OaProgressRequestMainFragmentSelectTypeOnSuccessClosure2x1(this))
    }

    override fun onError(error: String) {

    }
}
