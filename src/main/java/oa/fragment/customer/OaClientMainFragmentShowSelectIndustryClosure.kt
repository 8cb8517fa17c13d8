/*
 * Handles the reply to an industry lookup. It fills fragment.industryData with a placeholder and
 * then the returned rows, and shows them in a picker. The choice sets industryIndex, updates the
 * industry label and reloads the page.
 */
package oa.fragment.customer

import android.widget.TextView

import base.bean.user.Param
import base.http.OnOkGo
import base.utils.PageRefreshLayout
import base.utils.SelectDialogHelper

import com.afollestad.ason.Ason
import com.base.views.XToast

import oa.R

class OaClientMainFragmentShowSelectIndustryClosure(val fragment: OaClientMainFragment) : OnOkGo<Ason>() {
    override fun onSuccess(result: Ason) {
        // The first entry is the dialog's title placeholder
        var param = Param()
        param.paramname = "客户行业"
        fragment.industryData.add(param)
        // Each row adds one option from its id and infoName. For example, three rows leave four
        // entries, with the placeholder at the front.
        for (ason in result.getJsonArray("rows")) {
            var param = Param()
            param.paramname = ason.getString("infoName")
            param.paramId = ason.getInt("id")
            fragment.industryData.add(param)
        }
        SelectDialogHelper.showCustomSelect(fragment.mActivity, fragment.industryData,
            "客户行业", object : SelectDialogHelper.ObjectBack {
                override fun onBack(t: String?, index: Int) {
                    fragment.industryIndex = index
                    fragment.view!!.findViewById<TextView>(R.id.select_industry).text = t
                    // showDialog is raised before refresh(), so the reload starts with it set.
                    // view!! throws if the fragment's view is gone by the time the user picks.
                    fragment.showDialog = true
                    fragment.view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                }
            })
    }

    override fun onError(error: String) {
        XToast.normal(error)
    }
}
