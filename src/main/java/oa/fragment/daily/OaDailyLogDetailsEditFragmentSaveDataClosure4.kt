/*
 * Handles a string request result for the edit fragment and reports the outcome to the user.
 */
package oa.fragment.daily

import base.http.OnOkGo

import com.base.views.XDialog
import com.base.views.XToast

class OaDailyLogDetailsEditFragmentSaveDataClosure4 internal constructor(private val fragment: OaDailyLogDetailsEditFragment) : OnOkGo<String>() {
    override fun onSuccess(result: String) {
        // Any button click on this success dialog calls backTo on the fragment, whichever button
        // was pressed.
        XDialog.getInstance(fragment.mActivity).setWarm("保存成功").setCancelBtn("").setOnBtnClick { context, dialog, which -> fragment.backTo() }.show()

    }

    override fun onError(error: String) {
        // Errors only show a toast and leave the user on the page.
        XToast.normal(error)
    }
}
