/*
 * Click handler that requests camera and external-storage read permissions through AndPermission,
 * passing the fragment to one callback on grant and another on denial.
 */
package main.main

import android.view.View

import com.yanzhenjie.permission.AndPermission

class FirstFragmentInitViewClosure3(internal val fragment: FirstFragment): View.OnClickListener {

    override fun onClick(v: View?) {
        // 申请权限。
        AndPermission.with(fragment.mActivity)
            .permission("android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE")
            .onGranted(FirstFragmentInitViewClosure3x1(fragment))
            .onDenied(FirstFragmentInitViewClosure3x2(fragment))
            .start()
    }

}
