/*
 * Handles a task-type list response by adding one catch-all entry, then one Param per string in
 * the array, to the fragment's selectTypes, and opening a selection dialog over that list; errors
 * are ignored.
 */
package oa.fragment.progress

import base.bean.user.Param
import base.http.OnOkGo
import base.utils.SelectDialogHelper
import org.json.JSONArray

class OaProgressApproveMainFragmentSelectTypeClosure2(val fragment: OaProgressApproveMainFragment) : OnOkGo<JSONArray>() {
    override fun onSuccess(result: JSONArray) {
        val param_all = Param()
        param_all.paramname = "所有分类"
        param_all.id = ""
        fragment.selectTypes.add(param_all)
        for (i in 0 until result.length()) {
            val param = Param()
            // Each array element serves as both the shown name and the id.
            param.paramname = result.getString(i)
            param.id = result.getString(i)
            fragment.selectTypes.add(param)
        }
        SelectDialogHelper.showCustomSelect(fragment.mActivity, fragment.selectTypes, "任务类型", OaProgressApproveMainFragmentSelectTypeOnSuccessClosure2x1(this))
    }

    override fun onError(error: String) {

    }
}
