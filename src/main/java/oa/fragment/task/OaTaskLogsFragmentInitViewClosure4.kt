/*
 * Click handler that asks the user to confirm finishing the task in a warning dialog on the
 * owner's activity, passing button clicks to OaTaskLogsFragmentInitViewClosure4x1.
 */
package oa.fragment.task

import android.view.View

import com.base.views.XDialog

internal class OaTaskLogsFragmentInitViewClosure4(val owner: OaTaskLogsFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        XDialog.getInstance(owner.mActivity)
                .setWarm("确定完成任务？")
                .setOnBtnClick(OaTaskLogsFragmentInitViewClosure4x1(this))
                .show()
    }
}
