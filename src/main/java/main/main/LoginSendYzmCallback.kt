/*
 * Handles the reply to the code-sending request. On success it records the phone number, shows the
 * server message and resets downCount to 60. It then greys the send_code view and starts the
 * ticking task that LoginCountDownCallback stops. On error it only shows the message.
 */
package main.main

import android.graphics.Color
import android.widget.TextView
import base.http.OnOkGo
import com.base.utils.XHandler
import com.base.views.XToast
import main.R

internal class LoginSendYzmCallback(private val activity: LoginActivity) : OnOkGo<String>() {
    override fun onSuccess(result: String) {
        // The number is taken from the field when the reply arrives, not when the request was
        // sent.
        activity.curPhone = activity.phoneBindHelper.getView<TextView>(R.id.phone_number).text.toString()
        XToast.normal(result)
        // This must be set before the task starts, because each tick reads downCount.
        activity.downCount = 60
        activity.phoneBindHelper.getView<TextView>(com.seul8660.ysl.R.id.send_code).setTextColor(Color.parseColor("#999999"))
        // Tick once per second to drive the resend countdown
        XHandler.get().putTask(0, 1000, "YZM_DOWN_COUNT", LoginCountDownCallback(activity))
    }

    override fun onError(error: String) {
        XToast.normal(error)
    }
}
