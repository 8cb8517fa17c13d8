/*
 * Tapping a row in today's-problem edit list opens a dialog pre-filled with that entry's
 * difficultQuestions and workaround so both can be edited. On confirm, an empty question field
 * shows a warning dialog and nothing changes. Otherwise the edit dialog closes, and a new
 * OADailyDisplayListTodayProblem with the two edited values replaces the entry at the same
 * position in todayProblemDatasEdit. todayProblemAdapterEdit is then refreshed.
 */
package oa.fragment.daily

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.EditText

import com.base.utils.XViewHelper
import com.base.views.XDialog
import com.zhl.cbdialog.CBDialogBuilder

import oa.R
import oa.bean.OADailyDisplayListTodayProblem

class OaDailyLogDetailsEditFragmentInitViewClosure6(private val fragment: OaDailyLogDetailsEditFragment) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val helper = XViewHelper(fragment.mActivity as Context, R.layout.layout_open_detail_dialog_reviews_work_problem)

        // These views come from the problem layout and use its own ids, which differ from the
        // event dialog's work_event and work_situation.
        val editWorkEventProblem = helper.getView(R.id.work_event_problem) as EditText
        val editWorkSituationProblem = helper.getView(R.id.work_situation_problem) as EditText
        editWorkEventProblem.setText(fragment.todayProblemDatasEdit[position].difficultQuestions)
        editWorkSituationProblem.setText(fragment.todayProblemDatasEdit[position].workaround)
        helper.setOnClickListener(R.id.cancel_problem, View.OnClickListener {
            XDialog.dismiss()
        })
        helper.setOnClickListener(R.id.confirm_problem, View.OnClickListener {
            // Only an exactly empty question is rejected; whitespace passes, and the workaround
            // may be empty.
            if (editWorkEventProblem.text.toString() == "") {
                XDialog.getInstance(fragment.mActivity)
                        .setWarm("请输入今日问题")
                        .setCancelBtn("")
                        .setOnBtnClick(object : CBDialogBuilder.onDialogbtnClickListener {
                            // The empty body means the warning's button does nothing beyond what
                            // the dialog itself does.
                            override fun onDialogbtnClick(context: Context?, dialog: Dialog?, i: Int) {
                            }
                        }).show()
            } else {
                XDialog.dismiss()
                val oaDailyDisplayListTodayProblem = OADailyDisplayListTodayProblem()
                oaDailyDisplayListTodayProblem.difficultQuestions = editWorkEventProblem.text.toString()
                oaDailyDisplayListTodayProblem.workaround = editWorkSituationProblem.text.toString()
                // Replacing in place keeps the list length, so the other rows keep their
                // positions.
                fragment.todayProblemDatasEdit[position] = oaDailyDisplayListTodayProblem
                fragment.todayProblemAdapterEdit.notifyDataSetChanged()
            }
        })
        XDialog.getInstance(fragment.mActivity).setCustomView(helper.convertView).setWidth(0.9f).show()
    }
}
