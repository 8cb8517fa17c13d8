/*
 * Click listener that opens a picker over selectTypes. The chosen entry's paramId becomes the
 * fragment's selectType, its paramname goes into the select_type label, and the data is then
 * reloaded.
 */
package lab.fragment.startClass

import android.view.View
import android.widget.TextView
import base.bean.user.Param
import base.utils.SelectDialogHelper
import lab.R

internal class LabStartClassMainFragmentInitViewClosure4(private val fragment: LabStartClassMainFragment, private val selectTypes: ArrayList<Param>) : View.OnClickListener {
    override fun onClick(view: View?) {
        SelectDialogHelper.showCustomSelect(fragment.mActivity, selectTypes, "请选择录入状态", object : SelectDialogHelper.ObjectBack {
            override fun onBack(value: String?, position: Int) {
                // position indexes selectTypes directly, so the dialog must list the same entries
                // in the same order.
                fragment.selectType = selectTypes[position].paramId
                fragment.view!!.findViewById<TextView>(R.id.select_type).text = selectTypes[position].paramname
                fragment.initData()
            }
        })
    }
}
