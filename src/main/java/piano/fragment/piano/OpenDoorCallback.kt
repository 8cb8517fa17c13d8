/*
 * Handles the open-door request's reply by showing a success toast and ignoring errors.
 */
package piano.fragment.piano

import base.http.OnOkGo

import com.base.views.XToast

/**
 *  http callback
 */
internal class OpenDoorCallback : OnOkGo<String>() {

    override fun onSuccess(result: String) {
        XToast.normal("执行成功")
    }

    override fun onError(error: String) {}
}
