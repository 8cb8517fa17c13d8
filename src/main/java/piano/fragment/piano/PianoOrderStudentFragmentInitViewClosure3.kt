/*
 * Handles a tap on a room in the reservation list. It checks the room's restriction fields and
 * then either shows a short message or fills the fragment's shared confirm view and opens a
 * booking dialog. The confirm view is reused on every tap, so each field, including whether the
 * end-time row is visible, is set again each time. Choosing the confirm button calls the
 * fragment's order method with the tapped room.
 */
package piano.fragment.piano

import android.view.View
import android.widget.AdapterView
import android.widget.TextView

import base.bean.piano.ReserveRoom

import com.base.utils.XDateUtils
import com.base.views.XDialog
import com.base.views.XToast
import com.ruffian.library.widget.RTextView

import piano.R

internal class PianoOrderStudentFragmentInitViewClosure3(val fragment: PianoOrderStudentFragment) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val room: ReserveRoom = fragment.datas[position]
        // The checks run in order and the first match wins: untrustable must be exactly "false",
        // and a non-empty fit field is shown as the message.
        when {
            room.untrustable != "false" -> XToast.normal("失信账户不可预约")
            room.timefit != "" -> XToast.normal(room.timefit)
            room.dayFit != "" -> XToast.normal(room.dayFit)
            room.timeSpanFit != "" -> XToast.normal(room.timeSpanFit)
            else -> {
                fragment.confirmViewHelper.setText(R.id.name, "琴房名称：${room.roomname}")
                fragment.confirmViewHelper.setText(R.id.content, "琴房简介：${room.attr1}")
                // The date is copied from the select_date text that the time picker writes.
                fragment.confirmViewHelper.setText(R.id.date, "预约时间：${fragment.requireView().findViewById<RTextView>(R.id.select_date).text}")
                fragment.confirmViewHelper.setText(R.id.time, "预约时长：2 小时")
                val endTimeText = fragment.confirmViewHelper.getView(R.id.endtime) as TextView
                // An endtime of 0 hides the row; any other value is formatted as yyyy-MM-dd
                // HH:mm:ss.
                if (room.endtime != 0L) {
                    endTimeText.visibility = View.VISIBLE
                    endTimeText.text = "预计签退时间：${XDateUtils.getDateToString(room.endtime, "yyyy-MM-dd HH:mm:ss")}"
                } else endTimeText.visibility = View.GONE
                // Only button position 0 places the order; other positions do nothing in this
                // handler.
                XDialog.getInstance(fragment.mActivity)
                        .setCustomView(fragment.confirmViewHelper.convertView)
                        .setOnBtnClick { _, _, btnPosiPos ->
                            if (btnPosiPos == 0) {//确定
                                fragment.order(room)
                            }
                        }
                        .setBtnClickDismiss(true)
                        .setCancelBtn("取消")
                        .setConfirmBtn("预约")
                        .show()
            }
        }
    }

}
