/*
 * Creates a device selection view on the fragment's activity. Confirming a choice writes the
 * chosen value into the class_content_5 text of the fragment's viewHelper.
 */
package lab.fragment.startClass

import android.widget.TextView
import lab.R
import lab.fragment.lab.LabOrderDeviceSelectView

internal class LabStartClassMainFragmentLabOrderDeviceSelectViewClosure2(private val fragment: LabStartClassMainFragment) : Function0<LabOrderDeviceSelectView> {
    override fun invoke() = LabOrderDeviceSelectView(fragment.mActivity, object : LabOrderDeviceSelectView.SelectBtnListener {
        override fun onConfirm(value: String) {
            // When viewHelper is null, the confirmed value is dropped without any error.
            fragment.viewHelper?.apply {
                getView<TextView>(R.id.class_content_5).text = value
            }
        }
    })
}
