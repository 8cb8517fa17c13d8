/*
 * Supplies the saved project-text map from XSPUtils. It yields an empty map when nothing is stored
 * under that key.
 */
package lab.fragment.lab

import base.bean.labs.LabRoomTextBean

import com.base.utils.XSPUtils

internal object LabOrderRoomFragmentLabRoomTextMapClosure2 : () -> HashMap<String, LabRoomTextBean> {
    override fun invoke(): HashMap<String, LabRoomTextBean> {
        return XSPUtils.get("labRoomTextMap", hashMapOf<String, LabRoomTextBean>())
    }
}
