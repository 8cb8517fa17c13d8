/*
 * Provides a CBDialogBuilder button listener as a singleton whose handler body is empty, so clicks
 * run nothing here.
 */
package oa.fragment.daily

import android.app.Dialog
import android.content.Context

import com.zhl.cbdialog.CBDialogBuilder

internal object OaDailyLogDetailsEditFragmentSaveDataClosure3 : CBDialogBuilder.onDialogbtnClickListener {
    override fun onDialogbtnClick(context: Context?, dialog: Dialog?, which: Int) {

    }
}
