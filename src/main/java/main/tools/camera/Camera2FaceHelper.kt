/*
 * Extends the Camera2 preview with face detection. Before the preview request is built, it turns
 * on the strongest face-detect mode the camera offers. For each completed preview frame, it maps
 * every face box from sensor coordinates onto the preview view and posts the faces with their
 * boxes to the listener.
 */
package main.tools.camera

import android.app.Activity
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.hardware.camera2.params.Face

/**
 * 带人脸检测的 Camera2 预览：每帧检测到的人脸（及其在预览上的位置）交给监听（主线程）
 */
class Camera2FaceHelper(activity: Activity, textureView: AutoFitTextureView) : Camera2Helper(activity, textureView) {

    interface FaceDetectListener {
        fun onFaceDetect(faces: Array<Face>, facesRect: ArrayList<RectF>)
    }

    private var faceDetectListener: FaceDetectListener? = null

    fun setFaceDetectListener(listener: FaceDetectListener) {
        faceDetectListener = listener
    }

    override fun onPreviewRequest(builder: CaptureRequest.Builder) {
        val modes = mCharacteristics?.get(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES) ?: return
        // Face detect modes are OFF 0, SIMPLE 1 and FULL 2, so the largest value is the most
        // detailed one; when only OFF is offered the request is left unchanged.
        val mode = modes.maxOrNull() ?: return
        if (mode != CaptureRequest.STATISTICS_FACE_DETECT_MODE_OFF) {
            builder.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE, mode)
        }
    }

    override val captureCallback = object : CameraCaptureSession.CaptureCallback() {
        override fun onCaptureCompleted(session: CameraCaptureSession, request: CaptureRequest, result: TotalCaptureResult) {
            // Results without the faces key are skipped, and the listener is not called for them.
            val faces = result.get(CaptureResult.STATISTICS_FACES) ?: return
            val rects = ArrayList<RectF>()
            val matrix = faceMatrix()
            faces.forEach { face ->
                val rect = RectF(face.bounds)
                // Without camera characteristics the matrix is null and boxes stay in sensor
                // coordinates.
                matrix?.mapRect(rect)
                rects.add(rect)
            }
            // Capture callbacks run on the camera handler thread, so the listener call is posted
            // to the UI thread.
            mActivity.runOnUiThread { faceDetectListener?.onFaceDetect(faces, rects) }
        }
    }

    /** 传感器坐标 → 预览控件坐标：按传感器方向旋转，前置摄像头左右镜像 */
    private fun faceMatrix(): Matrix? {
        val characteristics = mCharacteristics ?: return null
        val active: Rect = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE) ?: return null
        val orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 0
        val matrix = Matrix()
        // E.g. an active array of 4000x3000 with a face centre at 2000,1500: normalised to
        // 0.5,0.5, centred to 0,0, unchanged by rotation and mirroring, back to 0.5,0.5, then
        // scaled to 540,720 on a 1080x1440 view.
        matrix.postTranslate(-active.left.toFloat(), -active.top.toFloat())
        matrix.postScale(1f / active.width(), 1f / active.height())
        matrix.postTranslate(-0.5f, -0.5f)
        matrix.postRotate(orientation.toFloat())
        if (mCameraFacing == CameraCharacteristics.LENS_FACING_FRONT) matrix.postScale(-1f, 1f)
        matrix.postTranslate(0.5f, 0.5f)
        matrix.postScale(mTextureView.width.toFloat(), mTextureView.height.toFloat())
        return matrix
    }
}
