/*
 * Fills owner.typeDatas with the paramname of each entry in the reply's rows and lets the user
 * pick one in a select dialog. The picked name goes into the select_type view, and
 * owner.initData() is then called. If there are no names, a toast is shown instead of the dialog.
 */
package lab.fragment.lab


import base.http.OnOkGo
import base.utils.SelectDialogHelper

import com.afollestad.ason.Ason
import com.base.views.XToast
import com.ruffian.library.widget.RTextView

import lab.R

class  LabFaceFragmentShowPianoTypeClosure(private val owner: LabFaceFragment): OnOkGo<Ason>() {
    override fun onSuccess(result: Ason) {
        // The list is cleared first, so repeated loads replace the names instead of appending to
        // them.
        owner.typeDatas.clear()
        for (type in result.getJsonArray("rows")) {
            // Each row is cast to Ason, and a row without paramname adds an empty string.
            owner.typeDatas.add((type as Ason).get("paramname", ""))
        }
        if(owner.typeDatas.size == 0){
            XToast.normal("暂无可选择类型")
        }else {
            SelectDialogHelper.showStringSelect(
                owner.mActivity,
                owner.typeDatas,
                "仪器类型",
                object : SelectDialogHelper.ObjectBack {
                    override fun onBack(index: String?, position: Int) {
                        val selectType: RTextView = owner.view!!.findViewById(R.id.select_type)
                        selectType.text = index
                        owner.initData()
                    }
                })
        }
    }

    /**
     * A failed request only shows the error text and leaves typeDatas unchanged.
     */
    override fun onError(error: String) {
        XToast.normal(error)
    }

}
