/*
 * Callback for the send-verification-code request on phoneBindHelperWx. On success it stores the
 * number in curPhoneWx, shows the server message, and counts down on that view's send_code button
 * with downCountWx, under the same "YZM_DOWN_COUNT" task key that UserInfoActivitySendYzmClosure
 * uses.
 */
package main.user

import android.graphics.Color
import android.widget.TextView

import base.http.OnOkGo

import com.base.utils.XHandler
import com.base.utils.XUtils
import com.base.views.XToast

import main.R

class UserInfoActivitySendYzmWxClosure(private val activity: UserInfoActivity) : OnOkGo<String>() {
    override fun onSuccess(result: String) {
        activity.curPhoneWx = activity.phoneBindHelperWx.getView<TextView>(R.id.phone_number).text.toString()
        XToast.normal(result)
        activity.downCountWx = 60
        activity.phoneBindHelperWx.getView<TextView>(com.seul8660.ysl.R.id.send_code).setTextColor(Color.parseColor("#999999"))
        // Countdown shown on the send button, ticking once per second
        XHandler.get().putTask(0, 1000, "YZM_DOWN_COUNT", XHandler.CallBack {
            activity.phoneBindHelperWx.getView<TextView>(com.seul8660.ysl.R.id.send_code).text = XUtils.convertToStr(activity.downCountWx) + "s"
            // The label is shown before the decrement, so from 60 the button reads 60s through 1s;
            // when the counter reaches 0, the task is cleared and the button is reset.
            activity.downCountWx--
            if (activity.downCountWx == 0) {
                XHandler.get().clearTask("YZM_DOWN_COUNT")
                activity.phoneBindHelperWx.getView<TextView>(com.seul8660.ysl.R.id.send_code).setTextColor(Color.parseColor("#29ACFE"))
                activity.phoneBindHelperWx.getView<TextView>(com.seul8660.ysl.R.id.send_code).text = "重新发送"
            }
        })
    }

    override fun onError(error: String) {
        XToast.normal(error)
    }
}
