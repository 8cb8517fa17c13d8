/*
 * Handles a granted camera/storage permission request by opening UserFaceActivity from the
 * fragment's activity.
 */
package main.user

import com.yanzhenjie.permission.Action

internal class CameraPermissionGrantedAction(private val clickListener: UserFragmentInitViewClosure3) : Action {
    override fun onAction(permissions: MutableList<String>?) {
        clickListener.fragment.mActivity.turnTo(UserFaceActivity::class.java)
    }

}
