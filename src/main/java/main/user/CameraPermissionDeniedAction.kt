/*
 * Handles a refused camera/storage permission request by opening this app's page in the system
 * settings, where the user can grant it, and showing a toast that the feature needs permission.
 */
package main.user

import android.content.Intent
import android.net.Uri
import android.provider.Settings

import com.base.views.XToast
import com.yanzhenjie.permission.Action

internal class CameraPermissionDeniedAction(private val clickListener: UserFragmentInitViewClosure3) :
    Action {
    override fun onAction(permissions: MutableList<String>?) {
        //没有权限
        val mActivity = clickListener.fragment.mActivity

        // The package: URI targets this app's own settings page.
        val packageURI = Uri.parse("package:" + mActivity.getPackageName())
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        clickListener.fragment.startActivity(intent)
        XToast.normal("没有权限无法使用")
    }

}
