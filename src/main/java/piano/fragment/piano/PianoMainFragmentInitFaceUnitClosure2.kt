/*
 * On a multi-click, calls XDialog.dismiss and then shows a confirmation. Only the button at index
 * 0 triggers executeFaceDownRequest on the fragment; any other button leaves state untouched.
 */
package piano.fragment.piano

import android.view.View

import com.base.listener.OnMultiClickListener
import com.base.views.XDialog
import com.zhl.cbdialog.CBDialogBuilder

class PianoMainFragmentInitFaceUnitClosure2 internal constructor(private val fragment: PianoMainFragment) : OnMultiClickListener() {

    override fun onMultiClick(view: View) {
        XDialog.dismiss()
        XDialog.getInstance(fragment.mActivity)
                .setWarm("确定下琴？")
                .setOnBtnClick(CBDialogBuilder.onDialogbtnClickListener { _, _, i ->
                    if (i == 0) {
                        fragment.executeFaceDownRequest()
                    }
                })
                .show()
    }

}
