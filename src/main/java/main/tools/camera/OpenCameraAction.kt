/*
 * Opens the camera chosen by a Camera2Helper, using the helper's manager, camera id and handler.
 * Once the device reports it is open, the action stores it on that helper and asks the helper to
 * build a capture session. A disconnect is only logged, while an error is logged and also shown as
 * a toast with its code.
 */
package main.tools.camera

import android.annotation.SuppressLint
import android.hardware.camera2.CameraDevice
import com.base.views.XToast
import com.orhanobut.logger.Logger
import com.yanzhenjie.permission.Action

/**
 * Opens the helper's camera once the camera permission has been granted.
 */
internal class OpenCameraAction(private val helper: Camera2Helper) : Action {

    @SuppressLint("MissingPermission")
    override fun onAction(permissions: MutableList<String>?) {
        helper.mCameraManager.openCamera(helper.mCameraId, object : CameraDevice.StateCallback() {
            override fun onOpened(camera: CameraDevice) {
                Logger.d("onOpened")
                helper.mCameraDevice = camera
                // The device is stored on the helper before the session is built, so the helper
                // already holds it while the session is set up.
                helper.createCaptureSession(camera)
            }

            override fun onDisconnected(camera: CameraDevice) {
                Logger.d("onDisconnected")
            }

            override fun onError(camera: CameraDevice, error: Int) {
                Logger.d("onError $error")
                XToast.normal("打开相机失败！$error")
            }
        }, helper.mCameraHandler)
    }
}
