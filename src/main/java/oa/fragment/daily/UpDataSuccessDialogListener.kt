/*
 * After a successful submit, the confirmation button clears each saved draft value of the add page
 * by key and then leaves the page through backTo.
 */
package oa.fragment.daily

import android.app.Dialog
import android.content.Context

import com.zhl.cbdialog.CBDialogBuilder

/**
 * 功能：提交(确认)按钮点击事件监听(提交成功)
 * 描述：将所有参数清空
 */
internal class UpDataSuccessDialogListener(private val callback: OaDailyAddMainFragmentUpDataClosure4) : CBDialogBuilder.onDialogbtnClickListener {

    override fun onDialogbtnClick(context: Context, dialog: Dialog, which: Int) {
        val fragment = callback.fragment
        // The nine keys cover the selection states, the text fields, the date and the three lists;
        // tomorrowPlanDatas is the same name ConfirmPlanClickListener writes under.
        fragment.clearData(fragment.mActivity, "selectWorkAll")
        fragment.clearData(fragment.mActivity, "selectWorkDone")
        fragment.clearData(fragment.mActivity, "selectWorkUnDone")
        fragment.clearData(fragment.mActivity, "workContent")
        fragment.clearData(fragment.mActivity, "undoneReason")
        fragment.clearData(fragment.mActivity, "formatDateTime")
        fragment.clearData(fragment.mActivity, "todayEventDatas")
        fragment.clearData(fragment.mActivity, "todayProblemDatas")
        fragment.clearData(fragment.mActivity, "tomorrowPlanDatas")
        // Clearing runs before backTo, so the saved drafts are already gone when the page is left.
        fragment.backTo()
    }
}
