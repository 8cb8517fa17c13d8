/*
 * Opens a string selection dialog of the given hour options when clicked, or shows a toast instead
 * if the list is empty.
 */
package piano.fragment.piano

import android.view.View

import base.utils.SelectDialogHelper

import com.base.views.XToast

/**
 * 琴时选择点击
 */
internal class PianoOrderMainFragmentInitViewClosure6(val fragment: PianoOrderMainFragment, val balanceDatas: ArrayList<String>) : View.OnClickListener {

    override fun onClick(v: View) {
        // This instance is passed to the selection handler so it can reach the fragment and the
        // options.
        if (balanceDatas.size != 0) {
            SelectDialogHelper.showStringSelect(fragment.mActivity, balanceDatas, "琴时选择",
                    PianoOrderMainFragmentInitViewClosure6x1(this))
        } else {
            XToast.normal("暂无可选择琴时")
        }
    }
}
