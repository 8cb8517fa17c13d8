/*
 * Handles a click on a tomorrow-plan row by opening a dialog at 0.9 of the width. The dialog shows
 * that entry's specificPlans and tomTarget in two editable text fields, with cancel and confirm
 * handlers attached.
 */
package oa.fragment.daily

import android.view.View
import android.widget.AdapterView
import android.widget.EditText

import com.base.utils.XViewHelper
import com.base.views.XDialog

import oa.R

class OaDailyLogDetailsEditFragmentInitViewClosure9(val fragment: OaDailyLogDetailsEditFragment) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

        val helper = XViewHelper(fragment.mActivity, R.layout.layout_open_detail_dialog_reviews_plan)
        val eventPlanView = helper.getView<EditText>(R.id.work_event_plan)
        val situationPlanView = helper.getView<EditText>(R.id.work_situation_plan)
        // position is used directly as the index into tomorrowPlanDatasEdit, so the adapter's rows
        // must match that list one to one.
        eventPlanView.setText(fragment.tomorrowPlanDatasEdit[position].specificPlans)
        situationPlanView.setText(fragment.tomorrowPlanDatasEdit[position].tomTarget)
        helper.setOnClickListener(R.id.cancel_plan, OaDailyLogDetailsEditFragmentInitViewClosure9x1)
        // The confirm handler gets this listener, both text fields and the position, so it can
        // read the edited text for that exact row.
        helper.setOnClickListener(R.id.confirm_plan, OaDailyLogDetailsEditFragmentInitViewClosure9x2(this, eventPlanView, situationPlanView, position))
        XDialog.getInstance(fragment.mActivity)
                .setCustomView(helper.getConvertView())
                .setWidth(0.9f)
                .show()
    }
}
