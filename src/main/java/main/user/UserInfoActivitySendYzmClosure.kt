/*
 * Callback for the send-verification-code request on phoneBindHelper. On success it stores the
 * entered number in activity.curPhone, shows the server message, and starts a countdown on the
 * send_code button through an XHandler task keyed "YZM_DOWN_COUNT", using activity.downCount as
 * the counter.
 */
package main.user

import android.graphics.Color
import android.widget.TextView

import base.http.OnOkGo

import com.base.utils.XHandler
import com.base.utils.XUtils
import com.base.views.XToast

import main.R

/**
 * Description: 发送验证码回调
 *
 */
class UserInfoActivitySendYzmClosure(private val activity: UserInfoActivity) : OnOkGo<String>() {
    override fun onSuccess(result: String) {
        activity.curPhone = activity.phoneBindHelper.getView<TextView>(R.id.phone_number).text.toString()
        XToast.normal(result)
        activity.downCount = 60
        activity.phoneBindHelper.getView<TextView>(com.seul8660.ysl.R.id.send_code).setTextColor(Color.parseColor("#999999"))
        // Countdown shown on the send button, ticking once per second
        XHandler.get().putTask(0, 1000, "YZM_DOWN_COUNT", XHandler.CallBack {
            activity.phoneBindHelper.getView<TextView>(com.seul8660.ysl.R.id.send_code).text = XUtils.convertToStr(activity.downCount) + "s"
            // The label is set before the decrement: starting at 60 the button shows 60s down to
            // 1s, then the counter reaches 0, the task is cleared and the button turns blue with
            // "重新发送".
            activity.downCount--
            if (activity.downCount == 0) {
                XHandler.get().clearTask("YZM_DOWN_COUNT")
                activity.phoneBindHelper.getView<TextView>(com.seul8660.ysl.R.id.send_code).setTextColor(Color.parseColor("#29ACFE"))
                activity.phoneBindHelper.getView<TextView>(com.seul8660.ysl.R.id.send_code).text = "重新发送"
            }
        })
    }

    override fun onError(error: String) {
        XToast.normal(error)
    }
}
