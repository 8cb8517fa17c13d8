/*
 * Click handler that requests camera and external-storage read permissions for the fragment's
 * activity. A grant is passed to CameraPermissionGrantedAction, a refusal to
 * CameraPermissionDeniedAction.
 */
package main.user

import android.Manifest
import android.view.View

import com.yanzhenjie.permission.AndPermission

internal class UserFragmentInitViewClosure3(val fragment: UserFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        AndPermission.with(fragment.mActivity).permission(
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ).onGranted(CameraPermissionGrantedAction(this)).onDenied(CameraPermissionDeniedAction(this)).start()
    }
}
