/*
 * This click handler is the confirm action for editing one tomorrow-plan entry. It holds the two
 * EditTexts and the row position it was created with, and reaches the fragment through the given
 * OaDailyLogDetailsEditFragmentInitViewClosure9. An empty plan field shows a warning and changes
 * nothing. Otherwise the dialog closes, and a new OADailyDisplayListTomorrowPlan replaces the
 * entry at that position in tomorrowPlanDatasEdit before the adapter redraws.
 */
package oa.fragment.daily

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.EditText

import com.base.views.XDialog
import com.zhl.cbdialog.CBDialogBuilder

import oa.bean.OADailyDisplayListTomorrowPlan

class OaDailyLogDetailsEditFragmentInitViewClosure9x2(private val listener: OaDailyLogDetailsEditFragmentInitViewClosure9, private val editWorkEventPlan: EditText, private val editWorkSituationPlan: EditText, private val position: Int) : View.OnClickListener{

    override fun onClick(v: View?) {
        // Only exactly empty text is rejected; tomTarget may be empty.
        if (editWorkEventPlan.text.toString() == "") {
            XDialog.getInstance(listener.fragment.mActivity)
                    .setWarm("请输入工作计划")
                    .setCancelBtn("")
                    .setOnBtnClick(object : CBDialogBuilder.onDialogbtnClickListener {
                        override fun onDialogbtnClick(context: Context?, dialog: Dialog?, index: Int) {
                        }
                    })
                    .show()
        } else {
            XDialog.dismiss()
            val oaDailyDisplayListTomorrowPlan = OADailyDisplayListTomorrowPlan()
            oaDailyDisplayListTomorrowPlan.specificPlans = editWorkEventPlan.text.toString()
            oaDailyDisplayListTomorrowPlan.tomTarget = editWorkSituationPlan.text.toString()
            // The position is the one given at construction, so it is the index of the row that
            // opened this dialog.
            listener.fragment.tomorrowPlanDatasEdit[position] = oaDailyDisplayListTomorrowPlan
            listener.fragment.tomorrowPlanAdapterEdit.notifyDataSetChanged()
        }
    }

}
