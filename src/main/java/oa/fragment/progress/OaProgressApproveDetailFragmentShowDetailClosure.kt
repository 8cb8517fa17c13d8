/*
 * Single shared click listener that calls XDialog.dismiss on every click, ignoring which view was
 * clicked.
 */
package oa.fragment.progress

import android.view.View

import com.base.views.XDialog

internal object OaProgressApproveDetailFragmentShowDetailClosure : View.OnClickListener {
    override fun onClick(view: View?) {
        XDialog.dismiss()
    }
}
