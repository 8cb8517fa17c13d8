/*
 * Click listener that opens a time picker. It stores the picked day as the fragment's end date,
 * shows it in select_date_end and reloads the data.
 */
package lab.fragment.startClass

import android.view.View
import android.widget.TextView
import base.picker.SelectTimeHelper
import com.base.utils.XDateUtils
import lab.R
import org.jaaksi.pickerview.picker.TimePicker
import java.util.Date

internal class LabStartClassMainFragmentInitViewClosure6(private val fragment: LabStartClassMainFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        SelectTimeHelper.timePicker(fragment.mActivity, 7, object : TimePicker.OnTimeSelectListener {
            override fun onTimeSelect(picker: TimePicker?, date: Date?) {
                // The time of day is dropped by the yyyy-MM-dd format. The field is set before
                // initData runs, so the reload uses the new end date.
                fragment.selectTimeEnd = XDateUtils.dateToString(date, "yyyy-MM-dd")
                fragment.view!!.findViewById<TextView>(R.id.select_date_end).text = fragment.selectTimeEnd
                fragment.initData()
            }

        })
    }

}
