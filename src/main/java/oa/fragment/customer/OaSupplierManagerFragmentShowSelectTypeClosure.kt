/*
 * Handles a supplier-type request: success appends the fetched types to the fragment's shared
 * typeData list and opens a selection dialog over that list, while failure shows the error text as
 * a toast.
 */
package oa.fragment.customer


import base.bean.user.Param
import base.http.OnOkGo
import base.utils.SelectDialogHelper

import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.views.XToast

import org.json.JSONArray

/**
 * Loads the supplier categories and shows them in a selection dialog.
 */
class OaSupplierManagerFragmentShowSelectTypeClosure(val fragment: OaSupplierManagerFragment) : OnOkGo<JSONArray>() {
    override fun onSuccess(result: JSONArray) {
        run { 
            // An entry with only a name goes in before the fetched types, so it precedes them in
            // typeData.
            val param = Param().apply { paramname = "供应商分类" }
            fragment.typeData.add(param)
            // Each element supplies typeName and integer id; two elements give three appended
            // entries, counting that first one.
            for (ason in AsonArray<Ason>(result.toString())) {
                val p = Param().apply {
                    paramname = ason.getString("typeName") 
                    paramId = ason.getInt("id")
                }
                fragment.typeData.add(p)
            }
            
        }
        SelectDialogHelper.showCustomSelect(fragment.mActivity, fragment.typeData, "供应商分类", OaSupplierManagerFragmentShowSelectTypeOnSuccessClosure1x1(this))
    }

    override fun onError(error: String) {
        XToast.normal(error)
    }
}
