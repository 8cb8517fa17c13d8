/*
 * Handles the reply to a customer-category lookup. The reply arrives as a plain JSONArray rather
 * than an Ason object. Its items become options in fragment.typeData after a placeholder, and a
 * picker opens. Picking an option stores typeIndex, shows the name and reloads the page.
 */
package oa.fragment.customer

import android.widget.TextView

import base.bean.user.Param
import base.http.OnOkGo
import base.utils.PageRefreshLayout
import base.utils.SelectDialogHelper

import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.views.XToast

import oa.R

import org.json.JSONArray

class OaClientMainFragmentShowSelectTypeClosure(val fragment: OaClientMainFragment) : OnOkGo<JSONArray>() {
    override fun onSuccess(result: JSONArray) {
        // The first entry is the dialog's title placeholder
        var param = Param()
        param.paramname = "客户分类"
        fragment.typeData.add(param)
        // The array is re-parsed from its string form into an AsonArray so each item can be read
        // as an Ason.
        for (ason in AsonArray<Ason>(result.toString())) {
            var param = Param()
            // Items here carry their label in typeName, not infoName as in the other lookups. For
            // example, two items give three entries, with the placeholder first.
            param.paramname = ason.getString("typeName")
            param.paramId = ason.getInt("id")
            fragment.typeData.add(param)
        }
        SelectDialogHelper.showCustomSelect(fragment.mActivity, fragment.typeData,
            "客户分类", object : SelectDialogHelper.ObjectBack {
                override fun onBack(t: String?, index: Int) {
                    fragment.typeIndex = index
                    fragment.view!!.findViewById<TextView>(R.id.select_type).text = t
                    // Set before refresh(), so the reload starts with showDialog already true.
                    // view!! needs the fragment's view to exist when the choice is made.
                    fragment.showDialog = true
                    fragment.view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                }
            })
    }

    override fun onError(error: String) {
        XToast.normal(error)
    }
}
