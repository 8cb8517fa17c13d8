/*
 * Dialog button listener whose handler is empty, so a click on that button runs no code here.
 */
package oa.fragment.daily

import android.app.Dialog
import android.content.Context

import com.zhl.cbdialog.CBDialogBuilder

/**
 * 功能：当年已完成工作事件标题为空
 */
internal object OaDailyAddMainFragmentShowItemTodayWorkClosure2x1 : CBDialogBuilder.onDialogbtnClickListener {

    override fun onDialogbtnClick(context: Context, dialog: Dialog, which: Int) {

    }
}
