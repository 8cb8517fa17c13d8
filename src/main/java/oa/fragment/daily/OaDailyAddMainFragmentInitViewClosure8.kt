/*
 * Long-press handler for the fragment's todayProblemDatas list. It shows a delete-confirmation
 * dialog at width 0.7f, where cancel only dismisses the dialog. Confirm removes the pressed row,
 * refreshes todayProblemAdapter, and saves the remaining list as JSON under the key
 * todayProblemDatas in the private preferences file of the same name.
 */
package oa.fragment.daily

import android.content.Context
import android.view.View
import android.widget.AdapterView

import com.base.utils.XViewHelper
import com.base.views.XDialog
import com.google.gson.Gson

import oa.R

class OaDailyAddMainFragmentInitViewClosure8(private val fragment: OaDailyAddMainFragment) : AdapterView.OnItemLongClickListener {

	override fun onItemLongClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long): Boolean {
		val dialog = XViewHelper(fragment.mActivity, R.layout.layout_open_detail_dialog_reviews_work_del)
		dialog.setOnClickListener(R.id.cancel_del, { XDialog.dismiss() })
		dialog.setOnClickListener(R.id.confirm_del, {
			fragment.todayProblemDatas.removeAt(position)
			fragment.todayProblemAdapter.notifyDataSetChanged()
			XDialog.dismiss()
			val todayProblemDatas = Gson().toJson(fragment.todayProblemDatas)
			val sharedPreferences = fragment.mActivity.getSharedPreferences("todayProblemDatas", Context
					.MODE_PRIVATE)
			val edit = sharedPreferences.edit()
			edit.putString("todayProblemDatas", todayProblemDatas)
			edit.apply()
		})
		XDialog.getInstance(fragment.mActivity).setCustomView(dialog.getConvertView
		()).setWidth(0.7f).show()
		// Returning true consumes the long press, so no ordinary item click follows it.
		return true
	}
}
