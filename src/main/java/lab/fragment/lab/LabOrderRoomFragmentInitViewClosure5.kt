/*
 * Handles taps on the room date field by opening a time picker. The chosen date is written once as
 * text into the fragment's room start time and into the room_date view. The fragment's list is
 * then reloaded.
 */
package lab.fragment.lab

import android.view.View
import android.widget.TextView

import base.picker.SelectTimeHelper

import com.base.utils.XDateUtils

import java.util.Date

import lab.R

import org.jaaksi.pickerview.picker.TimePicker

internal class LabOrderRoomFragmentInitViewClosure5(private val fragment: LabOrderRoomFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        SelectTimeHelper.timePicker(
            fragment.context,
            31,
            5,
            object : TimePicker.OnTimeSelectListener {
                override fun onTimeSelect(picker: TimePicker, date: Date) {
                    // The start time is stored before getList is called, so the reload runs after
                    // the new value is in place.
                    fragment.room.dateTimeStart = XDateUtils.dateToString(date, "yyyy-MM-dd HH:mm:ss")
                    // The view shows the same formatted string that was stored, so the screen and
                    // the stored value match.
                    fragment.requireView().findViewById<TextView>(R.id.room_date).text = XDateUtils.dateToString(date, "yyyy-MM-dd HH:mm:ss")
                    fragment.getList()
                }

            }
        )
    }
}
