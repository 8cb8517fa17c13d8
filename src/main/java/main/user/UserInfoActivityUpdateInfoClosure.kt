/*
 * Callback for user-info update requests: both success and error just show the returned message as
 * a toast.
 */
package main.user

import base.http.OnOkGo

import com.base.views.XToast

/**
 * Description: 修改用户信息回调
 *
 */
class UserInfoActivityUpdateInfoClosure : OnOkGo<String>() {
    override fun onSuccess(result: String) {
        XToast.normal(result)
    }

    override fun onError(error: String) {
        XToast.normal(error)
    }
}
