/*
 * Drives one camera through Camera2 for a TextureView. When the surface is ready, initCamera picks
 * a camera by facing, sizes the view and an ImageReader to a preview size, and asks for camera
 * permission, handing off to OpenCameraAction on grant. createCaptureSession runs a repeating
 * preview with the reader as a second output; takePic stops it and sends one still to the reader,
 * and reStart resumes it from the saved request. exchangeCamera and a destroyed surface go through
 * releaseCamera.
 */
package main.tools.camera

import android.Manifest
import android.app.Activity
import android.content.Context
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.media.ImageReader
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.Size
import android.view.Surface
import android.view.TextureView

import com.base.views.XToast
import com.yanzhenjie.permission.AndPermission

/**
 * Camera2 预览与拍照：在 TextureView 上预览，拍到的 JPEG 交给 ImageReader 的监听（主线程）
 */
open class Camera2Helper(protected val mActivity: Activity, protected val mTextureView: AutoFitTextureView) {
    val mCameraManager = mActivity.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    var mCameraId = ""
    var mCameraDevice: CameraDevice? = null
    /**
     * Started at construction; mCameraHandler runs session and capture callbacks on this thread,
     * off the main thread.
     */
    private var handlerThread: HandlerThread? = HandlerThread("Camera2Helper").apply { start() }
    val mCameraHandler = Handler(handlerThread!!.looper)

    /**
     * This is the wanted facing; initCamera replaces it with the facing of the camera it actually
     * chose.
     */
    protected var mCameraFacing = CameraCharacteristics.LENS_FACING_FRONT
    protected var mCharacteristics: CameraCharacteristics? = null
    private var mCameraSession: CameraCaptureSession? = null
    private var mPreviewBuilder: CaptureRequest.Builder? = null
    private var mImageReader: ImageReader? = null
    private var imageAvailableListener: ImageReader.OnImageAvailableListener? = null
    private var previewSize = Size(640, 480)

    /** 预览的每一帧结果（人脸检测用） */
    protected open val captureCallback: CameraCaptureSession.CaptureCallback? = null

    init {
        mTextureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                initCamera()
            }

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}

            // Returning true lets the TextureView release the SurfaceTexture itself once the
            // camera is closed.
            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                releaseCamera()
                return true
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
        }
        // A surface that is already available will not trigger the available callback, so the
        // camera is set up at once.
        if (mTextureView.isAvailable) initCamera()
    }

    /**
     * The listener is also kept, so the ImageReader made by each later initCamera gets it too; it
     * runs on the main thread.
     */
    fun setImageAvailableListener(listener: ImageReader.OnImageAvailableListener) {
        imageAvailableListener = listener
        mImageReader?.setOnImageAvailableListener(listener, Handler(Looper.getMainLooper()))
    }

    private fun initCamera() {
        val ids = mCameraManager.cameraIdList
        if (ids.isEmpty()) {
            XToast.normal("没有可用的相机")
            return
        }
        // Picks the first camera with the wanted facing, else the first id; e.g. asking for the
        // back camera on a device with only a front one yields ids[0].
        mCameraId = ids.firstOrNull {
            mCameraManager.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING) == mCameraFacing
        } ?: ids[0]
        val characteristics = mCameraManager.getCameraCharacteristics(mCameraId)
        mCharacteristics = characteristics
        mCameraFacing = characteristics.get(CameraCharacteristics.LENS_FACING) ?: mCameraFacing
        // 不超过 1920x1080 的最大预览尺寸，照片取同样的尺寸
        val map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
        // E.g. from 3840x2160, 1920x1080 and 1280x720, the first is filtered out and 1920x1080 has
        // the larger area.
        previewSize = map?.getOutputSizes(SurfaceTexture::class.java)
                ?.filter { it.width <= 1920 && it.height <= 1080 }
                ?.maxByOrNull { it.width * it.height } ?: previewSize
        // Width and height are passed swapped, so 1920x1080 gives the view a 1080:1920 portrait
        // ratio.
        mTextureView.setAspectRatio(previewSize.height, previewSize.width)
        // The reader holds at most one image, so the listener has to close each image before the
        // next can be acquired.
        mImageReader = ImageReader.newInstance(previewSize.width, previewSize.height, ImageFormat.JPEG, 1).apply {
            setOnImageAvailableListener(imageAvailableListener, Handler(Looper.getMainLooper()))
        }
        AndPermission.with(mActivity)
                .permission(Manifest.permission.CAMERA)
                .onGranted(OpenCameraAction(this))
                .onDenied(NoCameraPermissionAction)
                .start()
    }

    /** 相机打开后开始预览 */
    open fun createCaptureSession(cameraDevice: CameraDevice) {
        val texture = mTextureView.surfaceTexture ?: return
        val reader = mImageReader ?: return
        // Sizing the buffer to previewSize keeps the frames at the ratio the view was given.
        texture.setDefaultBufferSize(previewSize.width, previewSize.height)
        val surface = Surface(texture)
        val builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
        builder.addTarget(surface)
        builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
        // Subclass settings go in before the builder is saved, so reStart repeats them too.
        onPreviewRequest(builder)
        mPreviewBuilder = builder
        @Suppress("DEPRECATION")
        cameraDevice.createCaptureSession(listOf(surface, reader.surface), object : CameraCaptureSession.StateCallback() {
            override fun onConfigured(session: CameraCaptureSession) {
                mCameraSession = session
                // captureCallback is null in this class, so per-frame results are only observed
                // when a subclass overrides it.
                session.setRepeatingRequest(builder.build(), captureCallback, mCameraHandler)
            }

            override fun onConfigureFailed(session: CameraCaptureSession) {
                XToast.normal("开启预览会话失败！")
            }
        }, mCameraHandler)
    }

    /** 子类在预览请求上加设置 */
    protected open fun onPreviewRequest(builder: CaptureRequest.Builder) {}

    /** 停住预览并拍一张 */
    fun takePic() {
        val device = mCameraDevice ?: return
        val session = mCameraSession ?: return
        val reader = mImageReader ?: return
        val builder = device.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE)
        builder.addTarget(reader.surface)
        // Stopping the repeating request first leaves the preview frozen until reStart is called.
        session.stopRepeating()
        session.capture(builder.build(), null, mCameraHandler)
    }

    /** 拍照后重新开始预览 */
    fun reStart() {
        val builder = mPreviewBuilder ?: return
        mCameraSession?.setRepeatingRequest(builder.build(), captureCallback, mCameraHandler)
    }

    /** 前后摄像头切换 */
    fun exchangeCamera() {
        if (mCameraDevice == null || !mTextureView.isAvailable) return
        mCameraFacing = if (mCameraFacing == CameraCharacteristics.LENS_FACING_FRONT)
            CameraCharacteristics.LENS_FACING_BACK else CameraCharacteristics.LENS_FACING_FRONT
        // The new initCamera builds a fresh ImageReader, which picks up the stored image listener.
        releaseCamera()
        initCamera()
    }

    fun releaseCamera() {
        mCameraSession?.close()
        mCameraSession = null
        mCameraDevice?.close()
        mCameraDevice = null
        mImageReader?.close()
        mImageReader = null
    }

    fun releaseThread() {
        // mCameraHandler keeps this thread's looper, so work posted to it after the quit is not
        // run.
        handlerThread?.quitSafely()
        handlerThread = null
    }
}
