/*
 * Handles the confirm button of the tomorrow-plan edit dialog. An empty plan is refused with a
 * warning dialog. Otherwise it closes the dialog, replaces the entry at the tapped position in the
 * fragment's tomorrowPlanDatas, refreshes the list adapter and saves the whole list as JSON to
 * shared preferences.
 */
package oa.fragment.daily

import android.content.Context
import android.view.View
import android.widget.EditText

import com.base.views.XDialog
import com.google.gson.Gson

import oa.bean.OADailyDisplayListTomorrowPlan

/**
 * 功能：确认(计划)点击事件监听
 */
internal class ConfirmPlanClickListener(private val outer: OaDailyAddMainFragmentInitViewClosure9,
                                        private val editWorkEventPlan: EditText,
                                        private val editWorkSituationPlan: EditText,
                                        private val position: Int) : View.OnClickListener{

    override fun onClick(v: View) {
        // Only exactly empty text is refused; a plan made of spaces passes this check.
        if (editWorkEventPlan.text.toString() == "") {
            XDialog.getInstance(outer.fragment.mActivity).setWarm("请输入工作计划").
                    setCancelBtn("").setOnBtnClick(OaDailyAddMainFragmentInitViewClosure9x2x1).show()
        } else {
            XDialog.dismiss()
            // A fresh entry replaces the old one, so only these two fields are set and any other
            // field of the old entry is not carried over.
            val change = OADailyDisplayListTomorrowPlan()
            change.specificPlans = editWorkEventPlan.text.toString()
            change.tomTarget = editWorkSituationPlan.text.toString()
            outer.fragment.tomorrowPlanDatas[position] = change
            outer.fragment.tomorrowPlanAdapter.notifyDataSetChanged()
            val json = Gson().toJson(outer.fragment.tomorrowPlanDatas)
            // The list is stored in a private preferences file and key both named
            // tomorrowPlanDatas, the same name later passed to clearData after a successful
            // submit; apply writes in the background.
            val editor = outer.fragment.mActivity.getSharedPreferences("tomorrowPlanDatas", Context.MODE_PRIVATE).edit()
            editor.putString("tomorrowPlanDatas", json)
            editor.apply()
        }
    }
}
