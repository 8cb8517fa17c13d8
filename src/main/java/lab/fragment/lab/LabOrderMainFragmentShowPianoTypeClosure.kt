/*
 * Response callback that rebuilds the fragment's type list from the paramname field of each
 * returned row, then lets the user pick one. The picked value is written into the select_type
 * text, and fragment.initData() is called to reload with it.
 */
package lab.fragment.lab

import base.http.OnOkGo
import base.utils.SelectDialogHelper

import com.afollestad.ason.Ason
import com.base.views.XToast
import com.ruffian.library.widget.RTextView

import lab.R

class LabOrderMainFragmentShowPianoTypeClosure(private val fragment: LabOrderMainFragment) : OnOkGo<Ason>() {
    override fun onSuccess(result: Ason) {
        // Cleared first so that repeated requests don't pile up duplicate entries.
        fragment.typeDatas.clear()
        for (row in result.getJsonArray<Any>("rows")) {
            fragment.typeDatas.add((row as Ason).get("paramname", ""))
        }
        if (fragment.typeDatas.size == 0) {
            XToast.normal("暂无可选择类型")
        } else {
            SelectDialogHelper.showStringSelect(fragment.mActivity, fragment.typeDatas, "实验室类型", object : SelectDialogHelper.ObjectBack {
                override fun onBack(s: String?, index: Int) {
                    fragment.getView()!!.findViewById<RTextView>(R.id.select_type).setText(s)
                    fragment.initData()
                }
            })
        }
    }

    override fun onError(error: String) {
    }
}
