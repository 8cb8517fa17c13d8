/*
 * Item-click handler that edits one entry of fragment.todayProblemDatas in a dialog at width 0.9f.
 * It loads the entry's difficultQuestions and workaround into two EditTexts. On confirm, an empty
 * first field only brings up a warning dialog. Otherwise the entry is replaced with a fresh
 * OADailyDisplayListTodayProblem, todayProblemAdapter is refreshed, and the whole list is written
 * as JSON to the todayProblemDatas preferences.
 */
package oa.fragment.daily

import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.EditText

import com.base.utils.XViewHelper
import com.base.views.XDialog
import com.google.gson.Gson

import oa.R
import oa.bean.OADailyDisplayListTodayProblem

internal class OaDailyAddMainFragmentInitViewClosure7(private val fragment: OaDailyAddMainFragment) : AdapterView.OnItemClickListener {

	override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
		val dialog = XViewHelper(fragment.mActivity, R.layout.layout_open_detail_dialog_reviews_work_problem)
		val workEvent = dialog.getView(R.id.work_event_problem) as EditText
		val workSituation = dialog.getView(R.id.work_situation_problem) as EditText
		//回写数据
		workEvent.setText(fragment.todayProblemDatas[position].difficultQuestions)
		workSituation.setText(fragment.todayProblemDatas[position].workaround)

		dialog.setOnClickListener(R.id.cancel_problem, { XDialog.dismiss() })
		dialog.setOnClickListener(R.id.confirm_problem, {
			// Only an exactly empty first field is rejected; input made only of spaces passes,
			// while an empty workaround field is accepted.
			if (workEvent.text.toString() == "") {
				XDialog.getInstance(fragment.mActivity).setWarm("请输入今日问题").setCancelBtn("").setOnBtnClick({ v, dialog, p -> }).show()
			} else {
				XDialog.dismiss()
				// A new object is built instead of changing the old one, and only
				// difficultQuestions and workaround are set on it.
				val ot = OADailyDisplayListTodayProblem()
				ot.setDifficultQuestions(workEvent.text.toString())
				ot.setWorkaround(workSituation.text.toString())
				//修改指定的条目
				fragment.todayProblemDatas[position] = ot
				//刷新适配器
				fragment.todayProblemAdapter.notifyDataSetChanged()
				// The full list is rewritten under one key, so the stored JSON matches the
				// adapter's data after each edit; apply() writes it to disk asynchronously.
				val todayProblemDatas = Gson().toJson(fragment.todayProblemDatas)
				val sharedPreferences = fragment.mActivity.getSharedPreferences("todayProblemDatas", Context
						.MODE_PRIVATE)
				val edit = sharedPreferences.edit()
				edit.putString("todayProblemDatas", todayProblemDatas)
				edit.apply()
			}
		})
		XDialog.getInstance(fragment.mActivity).setCustomView(dialog.getConvertView()).setWidth(0.9f).show()
	}
}
