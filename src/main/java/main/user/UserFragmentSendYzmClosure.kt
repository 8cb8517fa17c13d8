/*
 * Handles the send-verification-code response. On success it records the typed phone number, shows
 * the server's message, recolours the send button and starts a 60-step countdown. Errors only
 * produce a toast.
 */
package main.user

import android.graphics.Color
import android.widget.TextView

import base.http.OnOkGo

import com.base.utils.XHandler
import com.base.views.XToast

import main.R

class UserFragmentSendYzmClosure internal constructor(val fragment: UserFragment) : OnOkGo<String>() {

    override fun onSuccess(res: String) {
        fragment.curPhone = (fragment.phoneBindHelper.getView<TextView>(R.id.phone_number)).text.toString()
        XToast.normal(res)
        fragment.downCount = 60
        (fragment.phoneBindHelper.getView<TextView>(com.seul8660.ysl.R.id.send_code)).setTextColor(Color.parseColor("#999999"))
        // SendYzmCountdownCallback clears this same key when the count reaches zero.
        XHandler.get().putTask(0, 1000, "YZM_DOWN_COUNT", SendYzmCountdownCallback(this))
    }

    override fun onError(error: String) {

        XToast.normal(error)
    }
}
