package main.tools.camera

import com.base.views.XToast
import com.yanzhenjie.permission.Action

/**
 * Shown when the camera permission was denied.
 */
internal object NoCameraPermissionAction : Action {
    /**
     * Only shows a toast; the permission list is not read and may be null.
     */
    override fun onAction(permissions: MutableList<String>?) {
        XToast.normal("没有相机权限！")
    }

}
