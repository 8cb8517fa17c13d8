/*
 * Drives the send-code button's countdown: each tick shows the fragment's downCount with an "s"
 * suffix, then decrements it.
 */
package main.user

import android.graphics.Color
import android.widget.TextView

import com.base.utils.XHandler
import com.base.utils.XUtils
import com.seul8660.ysl.R

internal class SendYzmCountdownCallback(private val callback: UserFragmentSendYzmClosure) : XHandler.CallBack {
    override fun onBack() {
        callback.fragment.phoneBindHelper.getView<TextView>(R.id.send_code).text =
            XUtils.convertToStr(callback.fragment.downCount) + "s"
        callback.fragment.downCount--
        if (callback.fragment.downCount == 0) {
            XHandler.get().clearTask("YZM_DOWN_COUNT")
            (callback.fragment.phoneBindHelper.getView<TextView>(R.id.send_code)).setTextColor(
                Color.parseColor(
                    "#29ACFE"
                )
            )
            callback.fragment.phoneBindHelper.getView<TextView>(R.id.send_code).text = "重新发送"
        }
    }
}
