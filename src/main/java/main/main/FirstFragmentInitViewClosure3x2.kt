/*
 * This permission callback opens the system app-details settings screen for this package in a new
 * task. It then shows a toast saying the action cannot proceed without permission.
 */
package main.main

import android.content.Intent
import android.net.Uri

import com.base.XActivity
import com.base.views.XToast
import com.yanzhenjie.permission.Action

class FirstFragmentInitViewClosure3x2(private val fragment: FirstFragment) : Action {

    override fun onAction(permissions: List<String>) {
        val mActivity: XActivity = fragment.mActivity
        // The package: URI selects this app's own details page.
        val uri = Uri.parse("package:" + mActivity.packageName)
        val settings = Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri)
        settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        fragment.startActivity(settings)
        XToast.normal("没有权限无法操作")
    }
}
