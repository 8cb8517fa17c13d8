/*
 * Handles the server reply for the level filter. It fills the fragment's levelData with a header
 * entry followed by one Param per returned row, then shows a selection dialog over that list. A
 * pick saves the index, shows the chosen text in the filter label and reloads the page.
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

class OaClientManagerFragmentShowSelectLevelClosure(private val fragment: OaClientManagerFragment): OnOkGo<Ason>() {
    override fun onSuccess(result: Ason) {
        val param = Param()
        param.paramname="客户级别"
        fragment.levelData.add(param)
        // Each row supplies infoName as the label and id as paramId.
        for ( it in result.getJsonArray<Ason>("rows")){
            val p = Param()
            p.paramname= it.getString("infoName")
            p.paramId= it.getInt("id")
            fragment.levelData.add(p)
        }
        SelectDialogHelper.showCustomSelect(fragment.mActivity, fragment.levelData,"客户级别",object:SelectDialogHelper.ObjectBack{
            override fun onBack(pos: String, index: Int) {
                fragment.levelIndex=index
                fragment.view!!.findViewById<TextView>(R.id.select_level).text=pos
                // showDialog is set before refresh() so the reload started here sees it.
                fragment.showDialog=true
                fragment.view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
            }

        })
    }

    override fun onError(error: String) {
        XToast.normal(error)
    }

}
