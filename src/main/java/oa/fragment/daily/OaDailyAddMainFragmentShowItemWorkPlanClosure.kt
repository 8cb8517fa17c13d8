/*
 * Closes the current XDialog when the work-plan dialog's close button is tapped.
 */
package oa.fragment.daily

import android.view.View

import com.base.views.XDialog

/**
 * 功能：工作计划关闭按钮点击监听
 * 描述：关闭打开弹窗
 */
internal object OaDailyAddMainFragmentShowItemWorkPlanClosure : View.OnClickListener {

    override fun onClick(v: View) {
        XDialog.dismiss()
    }
}
