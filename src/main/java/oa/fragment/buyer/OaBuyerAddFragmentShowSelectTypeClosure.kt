/*
 * Handles the goods-type response by turning each JSON object's goodTypeName and id into a Param
 * and appending it to fragment.typeDatas. It then opens a selection dialog over that list, or
 * shows a toast if the list is empty. Picking an entry sets the type label, stores the chosen
 * index, sets showDialog and refreshes the page layout.
 */
package oa.fragment.buyer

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

class OaBuyerAddFragmentShowSelectTypeClosure(val fragment: OaBuyerAddFragment) : OnOkGo<JSONArray>() {

    override fun onSuccess(result: JSONArray) {
        val array = AsonArray<Ason>(result.toString())
        for (item in array) {
            val p = Param()
            p.paramname = item.getString("goodTypeName")
            p.paramId = item.getInt("id")
            fragment.typeDatas.add(p)
        }
        // typeDatas is appended to and never cleared here, so this size check also counts entries
        // added by earlier responses.
        if (fragment.typeDatas.size == 0) {
            XToast.normal("未获取到商品类型")
        } else {
            SelectDialogHelper.showCustomSelect(fragment.mActivity, fragment.typeDatas, "商品类型",
                    SelectDialogHelper.ObjectBack { s, i ->
                        val view = fragment.view!!.findViewById<TextView>(R.id.select_type)
                        view.text = s
                        fragment.typeIndex = i
                        fragment.showDialog = true
                        fragment.view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                    })
        }
    }

    override fun onError(error: String) {
        XToast.normal(error)
    }

}
