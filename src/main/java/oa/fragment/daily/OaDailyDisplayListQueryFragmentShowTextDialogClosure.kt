/*
 * Click listener that closes the current XDialog when a view is tapped.
 */
package oa.fragment.daily

import android.view.View

import com.base.views.XDialog

internal object OaDailyDisplayListQueryFragmentShowTextDialogClosure : View.OnClickListener {
    override fun onClick(v: View) {
        XDialog.dismiss()
    }

}
