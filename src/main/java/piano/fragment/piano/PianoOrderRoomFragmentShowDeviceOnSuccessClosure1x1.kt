/*
 * Handles a device pick by storing the entry at the chosen index of the owning fragment's devices
 * list and showing its label.
 */
package piano.fragment.piano

import android.widget.TextView

import base.utils.SelectDialogHelper

import piano.R

class PianoOrderRoomFragmentShowDeviceOnSuccessClosure1x1(private val owner: PianoOrderRoomFragmentShowDeviceClosure) : SelectDialogHelper.ObjectBack {
    override fun onBack(s: String, index: Int) {
        owner.fragment.curDevice = owner.fragment.devices!![index]
        owner.fragment.fvById<TextView>(R.id.room_device).text = s
    }
}
