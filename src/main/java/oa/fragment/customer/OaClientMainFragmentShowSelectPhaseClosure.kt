/*
 * Handles the reply to a customer-phase lookup. It builds fragment.phaseData as a placeholder
 * followed by one option per row, then opens a picker. The selection sets phaseIndex, shows the
 * phase name and reloads the page.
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

class OaClientMainFragmentShowSelectPhaseClosure(val fragment: OaClientMainFragment) : OnOkGo<Ason>() {
    override fun onSuccess(result: Ason) {
        // The first entry is the dialog's title placeholder
        var param = Param()
        param.paramname = "客户阶段"
        fragment.phaseData.add(param)
        // Each row adds one option from its id and infoName. For example, four rows produce five
        // entries, the first being the placeholder.
        for (ason in result.getJsonArray("rows")) {
            var param = Param()
            param.paramname = ason.getString("infoName")
            param.paramId = ason.getInt("id")
            fragment.phaseData.add(param)
        }
        SelectDialogHelper.showCustomSelect(fragment.mActivity, fragment.phaseData,
            "客户阶段", object : SelectDialogHelper.ObjectBack {
                override fun onBack(t: String?, index: Int) {
                    fragment.phaseIndex = index
                    fragment.view!!.findViewById<TextView>(R.id.select_phase).text = t
                    // showDialog is set before the reload so it is in effect when refresh() runs.
                    // view!! throws if the fragment has no view at selection time.
                    fragment.showDialog = true
                    fragment.view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                }
            })
    }

    override fun onError(error: String) {
        XToast.normal(error)
    }
}
