/*
 * On a room row tap, this requests that room's devices by its id and fills the fragment's devDatas
 * with the parsed list. It then shows the device choice dialog, or a toast if no devices came
 * back.
 */
package layout

import android.view.View
import android.widget.AdapterView
import android.widget.Toast
import base.bean.piano.PianoRoom as ControlElectricity
import base.bean.piano.ControlElectricityDev
import base.http.HttpHelper
import base.http.OnOkGo
import com.afollestad.ason.Ason

/**
 * 点击房间后获取该房间的控电设备列表
 */
internal class PianoCElectricityFragmentInitViewClosure7(private val fragment: PianoC_ElectricityFragment) : AdapterView.OnItemClickListener {
    override fun onItemClick(view: AdapterView<*>, view1: View, i: Int, l: Long) {
        // The row must hold a PianoRoom (imported as ControlElectricity); any other type fails the
        // cast.
        val now = fragment.datas[i] as ControlElectricity
        fragment.titleTextDialog = now.getRoomname()//标题

        //网络获取该房间内设备列表
        HttpHelper.getInstance(fragment.mActivity).setParams("roomId", now.getPnRoomId()).executeOpt("getlist/P1073", object : OnOkGo<String>() {
            override fun onSuccess(result: String) {
                val devList: List<ControlElectricityDev> = Ason.deserializeList(result, ControlElectricityDev::class.java)
                // Clearing first replaces the previous room's devices rather than appending to
                // them.
                fragment.devDatas.clear()
                if (devList.size > 0) {
                    fragment.devDatas.addAll(devList)
                }
                if (fragment.devDatas.size > 0) {
                    fragment.showChoiceDevDialog()
                } else {
                    Toast.makeText(fragment.activity, "无控电设备", Toast.LENGTH_SHORT).show()
                }
            }

            // Failures are ignored: no message appears, and devDatas and the title already set
            // keep their values.
            override fun onError(error: String) {}
        })
    }
}
