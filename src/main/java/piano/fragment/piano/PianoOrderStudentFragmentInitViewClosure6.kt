/*
 * Opens a time picker bounded by the startDate and endDate strings, which are first converted to
 * longs. When a time is chosen, it writes that time into select_date as yyyy-MM-dd HH:mm:ss and
 * then calls initData so the room list reloads for the new time.
 */
package piano.fragment.piano

import android.view.View

import base.picker.SelectTimeHelper

import com.base.utils.XDateUtils
import com.ruffian.library.widget.RTextView

import piano.R

internal class PianoOrderStudentFragmentInitViewClosure6(val fragment: PianoOrderStudentFragment, val startDate: String, val endDate: String) : View.OnClickListener {

    override fun onClick(v: View?) {
        SelectTimeHelper.timePicker(fragment.context,
                31,
                5,
                XDateUtils.convertTimeToLong(startDate),
                XDateUtils.convertTimeToLong(endDate)) { _, date ->
            val dateText = XDateUtils.dateToString(date, "yyyy-MM-dd HH:mm:ss")
            fragment.requireView().findViewById<RTextView>(R.id.select_date).text = dateText
            fragment.initData()
        }
    }

}
