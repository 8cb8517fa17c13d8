/*
 * Long-pressing a row in today's-problem edit list opens a delete confirmation dialog. Confirming
 * removes that row from todayProblemDatasEdit and refreshes todayProblemAdapterEdit; cancelling
 * only closes the dialog.
 */
package oa.fragment.daily

import android.content.Context
import android.view.View
import android.widget.AdapterView

import com.base.utils.XViewHelper
import com.base.views.XDialog

import oa.R

class OaDailyLogDetailsEditFragmentInitViewClosure7(private val fragment: OaDailyLogDetailsEditFragment) : AdapterView.OnItemLongClickListener {

    override fun onItemLongClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long): Boolean {
        val helper = XViewHelper(fragment.mActivity as Context, R.layout.layout_open_detail_dialog_reviews_work_del)
        helper.setOnClickListener(R.id.cancel_del, View.OnClickListener {
            XDialog.dismiss()
        })
        helper.setOnClickListener(R.id.confirm_del, View.OnClickListener {
            // Later entries shift down one place, e.g. removing index 2 of five moves the old
            // indices 3 and 4 to 2 and 3.
            fragment.todayProblemDatasEdit.removeAt(position)
            fragment.todayProblemAdapterEdit.notifyDataSetChanged()
            XDialog.dismiss()
        })
        XDialog.getInstance(fragment.mActivity).setCustomView(helper.convertView).setWidth(0.7f).show()
        // Returning true consumes the long press, so no item click follows it.
        return true
    }
}
