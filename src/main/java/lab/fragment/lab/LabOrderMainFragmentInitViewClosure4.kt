/*
 * Click handler that opens a string picker over the timing options it was given, or shows a toast
 * when there are none.
 */
package lab.fragment.lab

import android.view.View

import base.utils.SelectDialogHelper

import com.base.views.XToast

class LabOrderMainFragmentInitViewClosure4(internal val fragment: LabOrderMainFragment, private val balanceDatas: java.util.ArrayList<String>) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The size is checked at click time, since the list is held by reference.
        if (balanceDatas.size != 0) {
            SelectDialogHelper.showStringSelect(fragment.mActivity, balanceDatas, "计时选择", LabOrderMainFragment.LabOrderMainFragmentInitViewClosure4x1(this))
        } else {
            XToast.normal("暂无可选择计时")
        }
    }
}
