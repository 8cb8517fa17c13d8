/*
 * Opens an edit dialog when a tomorrow-plan row is tapped. The row's plan and target are copied
 * into two EditTexts, the cancel and confirm buttons get their listeners, and the custom view is
 * shown through XDialog. The confirm listener receives this object, both fields and the same
 * position, so it writes back into the row that was tapped.
 */
package oa.fragment.daily

import android.view.View
import android.widget.AdapterView
import android.widget.EditText

import com.base.utils.XViewHelper
import com.base.views.XDialog

import oa.R

/**
 * 功能：工作计划点击事件监听
 */
internal class OaDailyAddMainFragmentInitViewClosure9(internal val fragment: OaDailyAddMainFragment) : AdapterView.OnItemClickListener{

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        val PlanHelper = XViewHelper(fragment.mActivity, R.layout.layout_open_detail_dialog_reviews_plan)
        val editWorkEventPlan = PlanHelper.getView<EditText>(R.id.work_event_plan)
        val editWorkSituationPlan = PlanHelper.getView<EditText>(R.id.work_situation_plan)
        // position is used directly as the index into tomorrowPlanDatas with no offset, so it must
        // be a valid index into that list.
        editWorkEventPlan.setText(fragment.tomorrowPlanDatas[position].specificPlans)
        editWorkSituationPlan.setText(fragment.tomorrowPlanDatas[position].tomTarget)
        PlanHelper.setOnClickListener(R.id.cancel_plan, OaDailyAddMainFragmentInitViewClosure9x1)//取消点击事件监听，关闭弹窗
        PlanHelper.setOnClickListener(R.id.confirm_plan, ConfirmPlanClickListener(this, editWorkEventPlan, editWorkSituationPlan, position))//确认点击事件监听

        XDialog.getInstance(fragment.mActivity).
                setCustomView(PlanHelper.convertView).
                setWidth(0.9f).
                show()
    }
}
