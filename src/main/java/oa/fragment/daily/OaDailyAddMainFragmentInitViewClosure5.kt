/*
 * Item-click handler that edits one entry of fragment.todayEventDatas in a dialog at width 0.9f.
 * It loads the entry's matters and results into two EditTexts. On confirm, an empty first field
 * only brings up a warning dialog. Otherwise the entry is replaced with a fresh
 * OADailyDisplayListTodayEvent, todayEventAdapter is refreshed, and the whole list is written as
 * JSON to the todayEventDatas preferences.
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
import oa.bean.OADailyDisplayListTodayEvent

internal class OaDailyAddMainFragmentInitViewClosure5(private val fragment: OaDailyAddMainFragment) : AdapterView.OnItemClickListener {

	override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
		val dialog = XViewHelper(fragment.mActivity, R.layout.layout_open_detail_dialog_reviews)
		val workEvent = dialog.getView(R.id.work_event) as EditText
		val workSituation = dialog.getView(R.id.work_situation) as EditText
		//回写数据
		workEvent.setText(fragment.todayEventDatas[position].matters)
		workSituation.setText(fragment.todayEventDatas[position].results)

		dialog.setOnClickListener(R.id.cancel, { XDialog.dismiss() })
		dialog.setOnClickListener(R.id.confirm, {
			// Only an exactly empty first field is rejected; input made only of spaces passes,
			// while an empty second field is accepted.
			if (workEvent.text.toString() == "") {
				XDialog.getInstance(fragment.mActivity).setWarm("请输入工作事项").setCancelBtn("").setOnBtnClick({ v, dialog, p -> }).show()
			} else {
				XDialog.dismiss()
				//修改
				val ot = OADailyDisplayListTodayEvent()
				ot.setMatters(workEvent.text.toString())
				ot.setResults(workSituation.text.toString())
				//修改指定的条目
				fragment.todayEventDatas[position] = ot
				//刷新适配器
				fragment.todayEventAdapter.notifyDataSetChanged()

				// The full list is rewritten under one key, so the stored JSON matches the
				// adapter's data after each edit.
				val todayEventDatas = Gson().toJson(fragment.todayEventDatas)
				val sp = fragment.mActivity.getSharedPreferences("todayEventDatas", Context.MODE_PRIVATE)
				val edit = sp.edit()
				edit.putString("todayEventDatas", todayEventDatas)
				edit.apply()
			}
		})
		XDialog.getInstance(fragment.mActivity).setCustomView(dialog.getConvertView()).setWidth(0.9f).show()
	}
}
