/*
 * Reads minimum and maximum temperature from the response rows into a PianoHVACBean with a fixed
 * device mark and name, then shows it in a PianoHVACLayout popup; request errors only show a
 * toast.
 */
package piano.fragment.piano

import base.http.OnOkGo
import com.afollestad.ason.Ason
import com.base.views.XToast
import com.lxj.xpopup.XPopup

class PianoMainFragmentShowControlViewClosure(val fragment: PianoMainFragment) : OnOkGo<Ason>() {
    override fun onSuccess(result: Ason) {
        val layout = PianoHVACLayout(fragment.context!!)
        val bean = PianoHVACBean()
        // Rows with lsId 193 set the minimum and 192 the maximum; a missing parValue becomes 0,
        // and a later matching row overwrites an earlier one.
        for (ason in result.getJsonArray<Ason>("rows")) {
            if (ason.getInt("lsId") == 193) {
                bean.minTemperature = (ason["parValue", "0"] as String).toInt()
            }
            if (ason.getInt("lsId") == 192) {
                bean.maxTemperature = (ason["parValue", "0"] as String).toInt()
            }
        }
        bean.deviceMark = -1L
        bean.devicename = "空调总控"
        layout.setData(bean, PianoMainFragmentShowControlViewOnSuccessClosure1x1(this))
        XPopup.Builder(fragment.context).asCustom(layout).show()
    }

    override fun onError(error: String) {
        XToast.normal(error)
    }

}
