/*
 * Reloads the fragment's reservation list from the server reply, then sets the queue button, the
 * empty-state text and the order button to visible or gone. The list is cleared before
 * listStudentReserveRoom is deserialized, so it holds only the latest rooms. The adapter is
 * notified last so the list view redraws from the new data. When isUsePnroom is true, a dialog
 * also opens whose buttons call the fragment's cancelQueue or confirmQueue.
 */
package piano.fragment.piano

import android.view.View
import android.widget.Button
import android.widget.TextView

import base.bean.piano.ReserveRoom
import base.http.OnOkGo

import com.afollestad.ason.Ason
import com.base.views.XDialog
import com.base.views.XToast

import piano.R

class PianoOrderStudentFragmentInitDataClosure(val fragment: PianoOrderStudentFragment) : OnOkGo<Ason>() {

    override fun onSuccess(result: Ason) {
        fragment.datas.clear()
        result.apply {
            fragment.datas.addAll(Ason.deserializeList(getJsonArray("listStudentReserveRoom"), ReserveRoom::class.java))
            val isList = getBool("isList")
            if (getBool("isUsePnroom"))
                // Button position 1 cancels the queue and any other position confirms it.
                XDialog.getInstance(fragment.mActivity)
                        .setWarm("排队成功，是否确认预约？")
                        .setCancelBtn("取消")
                        .setConfirmBtn("确定")
                        .setOnBtnClick { _, _, btnPosiPos ->
                            if (btnPosiPos == 1) {//取消
                                fragment.cancelQueue()
                            } else {//确定
                                fragment.confirmQueue()
                            }
                        }
                        .show()
            if (isList)
                fragment.requireView().findViewById<TextView>(R.id.btn_queue).visibility = View.VISIBLE
            else
                fragment.requireView().findViewById<TextView>(R.id.btn_queue).visibility = View.GONE
            // The empty text depends only on the room count and not on the queue flag.
            if (fragment.datas.size == 0)
                fragment.requireView().findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
            else
                fragment.requireView().findViewById<TextView>(R.id.empty).visibility = View.GONE
            // The order button shows only when there are no rooms and no active queue; for
            // example, an empty list with isList true shows the queue button and the empty text
            // but hides the order button.
            if (fragment.datas.size == 0 && !isList)
                fragment.requireView().findViewById<Button>(R.id.btn_order).visibility = View.VISIBLE
            else
                fragment.requireView().findViewById<Button>(R.id.btn_order).visibility = View.GONE
            fragment.adapter.notifyDataSetChanged()
        }
    }

    override fun onError(s: String) {
        XToast.normal(s)
    }

}
