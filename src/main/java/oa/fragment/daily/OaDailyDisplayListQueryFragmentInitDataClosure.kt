/*
 * Handles the response of the request for daily work heads. It replaces the fragment's
 * tempWorkHead list with the deserialized "rows" array and uses the first head's state to pick
 * what happens next. State 1 loads the data and work upload. State 2 also pins the department to
 * the current user's and hides the selector. Any other state shows a warning dialog whose button
 * returns via backTo.
 */
package oa.fragment.daily

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.LinearLayout

import base.bean.main.User
import base.http.OnOkGo

import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.views.XDialog
import com.base.views.XToast
import com.zhl.cbdialog.CBDialogBuilder

import oa.R
import oa.bean.OADailyDisplayListWorkHead

class OaDailyDisplayListQueryFragmentInitDataClosure(private val fragment: OaDailyDisplayListQueryFragment) : OnOkGo<Ason>() {
    override fun onSuccess(result: Ason) {
        fragment.tempWorkHead.clear()
        // A missing "rows" key falls back to an empty AsonArray, which gives an empty list.
        fragment.tempWorkHead.addAll(Ason.deserializeList(result.get("rows", AsonArray()), OADailyDisplayListWorkHead::class.java))
        if (fragment.tempWorkHead.firstOrNull()?.state == 1) {
            fragment.initGetData()
            fragment.initWorkUpload()
        } else if (fragment.tempWorkHead.firstOrNull()?.state == 2) {
            // Restricted to the user's own department, so the department picker is hidden
            fragment.areaName = User.get().tenant.deptName
            fragment.areaId = User.get().tenant.deptId
            val ll = fragment.view!!.findViewById<LinearLayout>(R.id.oa_daily_display_list_select_department_ll)
            ll.visibility = View.GONE
            fragment.initGetData()
            fragment.initWorkUpload()
        } else {
            // Reached for every other state, including an empty rows list, because firstOrNull
            // then gives null.
            XDialog.getInstance(fragment.mActivity).setWarm("没有权限查看")
                .setCancelBtn("")
                .setOnBtnClick(object : CBDialogBuilder.onDialogbtnClickListener {
                    override fun onDialogbtnClick(context: Context, dialog: Dialog, confirmClick: Int) {
                        fragment.backTo()
                    }

                })
                .show()
        }
    }

    override fun onError(errorMessage: String) {
        XToast.normal(errorMessage)
    }

}
