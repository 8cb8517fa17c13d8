/*
 * Handles the server reply for the type filter, which arrives as a bare JSON array rather than an
 * object with rows. It fills typeData with a header entry plus one Param per element, then shows a
 * selection dialog. A pick saves the index, shows the chosen text in the filter label and reloads
 * the page.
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

class OaClientManagerFragmentShowSelectTypeClosure(private val fragment: OaClientManagerFragment): OnOkGo<JSONArray>() {
    override fun onSuccess(result: JSONArray) {
        val param = Param()
        param.paramname="客户分类"
        fragment.typeData.add(param)
        // The array is turned back into text and parsed again as an AsonArray, so each element can
        // be read with getString and getInt. The label comes from typeName instead of infoName.
        for (it in AsonArray<Ason>(result.toString())){
            val p = Param()
            p.paramname= it.getString("typeName")
            p.paramId= it.getInt("id")
            fragment.typeData.add(p)
        }
        SelectDialogHelper.showCustomSelect(fragment.mActivity, fragment.typeData,"客户分类",object:SelectDialogHelper.ObjectBack{
            override fun onBack(pos: String, index: Int) {
                fragment.typeIndex=index
                fragment.view!!.findViewById<TextView>(R.id.select_type).text=pos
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
