/*
 * Click listener that closes a dialog through XDialog's static dismiss method.
 */
package oa.fragment.daily

import android.view.View

import com.base.views.XDialog

internal object OaDailyLogDetailsEditFragmentShowItemTodayWorkClosure : View.OnClickListener {
    override fun onClick(view: View?) {
        XDialog.dismiss()
    }
}
