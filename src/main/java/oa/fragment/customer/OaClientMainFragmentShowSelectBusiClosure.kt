/*
 * Handles the reply to a customer-type lookup. It turns the reply rows into options in
 * fragment.busiData and opens a picker. Picking an option records its index, shows the chosen name
 * and reloads the page.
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

class OaClientMainFragmentShowSelectBusiClosure(val fragment: OaClientMainFragment) : OnOkGo<Ason>() {
    override fun onSuccess(result: Ason) {
        // The first entry is the dialog's title placeholder
        var param = Param()
        param.paramname = "客户类型"
        fragment.busiData.add(param)
        // Each row adds one option, with id in paramId and infoName in paramname. For example, two
        // rows give three entries, with the placeholder first.
        for (ason in result.getJsonArray("rows")) {
            var param = Param()
            param.paramname = ason.getString("infoName")
            param.paramId = ason.getInt("id")
            fragment.busiData.add(param)
        }
        SelectDialogHelper.showCustomSelect(fragment.mActivity, fragment.busiData,
            "客户类型", object : SelectDialogHelper.ObjectBack {
                override fun onBack(t: String?, index: Int) {
                    fragment.busiIndex = index
                    fragment.view!!.findViewById<TextView>(R.id.select_busi).text = t
                    // The flag is set before refresh(), so it is already true when the reload
                    // starts. Both view!! calls need the fragment's view to still exist when the
                    // user picks.
                    fragment.showDialog = true
                    fragment.view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                }
            })

    }

    override fun onError(error: String) {
        XToast.normal(error)
    }
}
