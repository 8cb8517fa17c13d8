/*
 * Runs once per tick of the "YZM_DOWN_COUNT" task. It shows the remaining seconds on the send_code
 * view and then decrements activity.downCount. When the count reaches zero, it cancels the task
 * and restores the resend label.
 */
package main.main

import android.graphics.Color
import android.widget.TextView
import com.base.utils.XHandler
import com.base.utils.XUtils
import com.seul8660.ysl.R

internal class LoginCountDownCallback(private val activity: LoginActivity) : XHandler.CallBack {
    override fun onBack() {
        // The label is written before decrementing, so starting at 60 it shows 60s down to 1s.
        activity.phoneBindHelper.getView<TextView>(R.id.send_code).text =
            XUtils.convertToStr(activity.downCount) + "s"
        activity.downCount--
        if (activity.downCount == 0) {
            XHandler.get().clearTask("YZM_DOWN_COUNT")
            activity.phoneBindHelper.getView<TextView>(R.id.send_code).setTextColor(Color.parseColor("#29ACFE"))
            activity.phoneBindHelper.getView<TextView>(R.id.send_code).text = "重新发送"
        }
    }
}
