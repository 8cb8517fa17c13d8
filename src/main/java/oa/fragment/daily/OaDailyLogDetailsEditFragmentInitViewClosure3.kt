/*
 * Tapping a row in today's-event edit list opens a dialog pre-filled with that entry's matters and
 * results so the user can rewrite them. On confirm, an empty matters field shows a warning dialog
 * and leaves the list unchanged. Otherwise the edit dialog closes, and a new
 * OADailyDisplayListTodayEvent built from both fields replaces the entry at the same position in
 * todayEventDatasEdit. todayEventAdapterEdit is then told to redraw.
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
import oa.bean.OADailyDisplayListTodayEvent

class OaDailyLogDetailsEditFragmentInitViewClosure3(private val fragment: OaDailyLogDetailsEditFragment) : AdapterView.OnItemClickListener{

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val helper = XViewHelper(fragment.mActivity as Context, R.layout.layout_open_detail_dialog_reviews)
        // Both EditTexts are captured by the confirm handler below, which reads their current text
        // when pressed.
        val editWorkEvent = helper.getView(R.id.work_event) as EditText
        val editWorkSituation = helper.getView(R.id.work_situation) as EditText
        editWorkEvent.setText(fragment.todayEventDatasEdit[position].matters)
        editWorkSituation.setText(fragment.todayEventDatasEdit[position].results)
        helper.setOnClickListener(R.id.cancel, View.OnClickListener {
            XDialog.dismiss()
        })
        helper.setOnClickListener(R.id.confirm, View.OnClickListener {
            // Only exactly empty text is rejected; text made only of spaces passes, and the
            // results field may be left empty.
            if (editWorkEvent.text.toString() == "") {
                XDialog.getInstance(fragment.mActivity)
                        .setWarm("请输入工作事项")
                        .setCancelBtn("")
                        .setOnBtnClick(object : CBDialogBuilder.onDialogbtnClickListener {
                            // The callback body is empty, so the warning's button triggers no
                            // further action here.
                            override fun onDialogbtnClick(context: Context?, dialog: Dialog?, i: Int) {
                            }
                        }).show()
            } else {
                XDialog.dismiss()
                val oaDailyDisplayListTodayEvent = OADailyDisplayListTodayEvent()
                oaDailyDisplayListTodayEvent.matters = editWorkEvent.text.toString()
                oaDailyDisplayListTodayEvent.results = editWorkSituation.text.toString()
                // The old entry is replaced by a new object holding just these two values, so the
                // list size stays the same.
                fragment.todayEventDatasEdit[position] = oaDailyDisplayListTodayEvent
                fragment.todayEventAdapterEdit.notifyDataSetChanged()
            }
        })
        XDialog.getInstance(fragment.mActivity).setCustomView(helper.convertView).setWidth(0.9f).show()
    }

}
