/*
 * Closes the current XDialog when the today-work dialog's close button is tapped.
 */
package oa.fragment.daily

import android.view.View

import com.base.views.XDialog

/**
 * 功能：当日工作关闭按钮点击监听
 * 描述：关闭弹窗
 */
internal object OaDailyAddMainFragmentShowItemTodayWorkClosure : View.OnClickListener {

    override fun onClick(v: View) {
        XDialog.dismiss()
    }
}
