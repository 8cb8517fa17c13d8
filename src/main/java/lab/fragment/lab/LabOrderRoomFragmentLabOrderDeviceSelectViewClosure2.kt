package lab.fragment.lab

import android.widget.TextView

import lab.R

/**
 * Builds the device selection view for the fragment. Each confirmed choice is written as text into
 * the room_device view.
 */
internal class LabOrderRoomFragmentLabOrderDeviceSelectViewClosure2(private val fragment: LabOrderRoomFragment) : () -> LabOrderDeviceSelectView {
    override fun invoke(): LabOrderDeviceSelectView {
        return LabOrderDeviceSelectView(
            fragment.mActivity,
            object : LabOrderDeviceSelectView.SelectBtnListener {
                override fun onConfirm(it: String) {
                    fragment.requireView().findViewById<TextView>(R.id.room_device).text = it
                }
            })
    }

}
