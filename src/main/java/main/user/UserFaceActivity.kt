/*
 * Captures one face photo and uploads it as the current user's face image. Camera2FaceHelper
 * reports each detection result into faceCount and the FaceView overlay. The register button only
 * calls takePic when exactly one face was last reported. The captured image is decoded, rotated to
 * portrait if it is wider than tall, compressed to a JPEG file and uploaded. On success the
 * returned "src" is stored on User and the screen closes; on error the helper is restarted.
 */
package main.user

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.RectF
import android.hardware.camera2.params.Face
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout

import base.base.BaseActivity
import base.bean.main.User
import base.http.Https
import base.http.OnOkGo

import com.afollestad.ason.Ason
import com.base.utils.XBitmapUtil
import com.base.utils.XHandler
import com.base.views.XDialog
import com.base.views.XToast

import java.io.File

import main.R
import main.tools.camera.AutoFitTextureView
import main.tools.camera.Camera2FaceHelper
import main.tools.camera.FaceView

class UserFaceActivity : BaseActivity(), Camera2FaceHelper.FaceDetectListener {
    /**
     * Face count from the latest onFaceDetect call. It starts at 0, so tapping register before any
     * detection is refused.
     */
    private var faceCount: Int = 0
    /**
     * Created in setupCamera during onCreate. onDestroy and both click listeners assume it is
     * already initialised.
     */
    private lateinit var camera2FaceHelper: Camera2FaceHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_face)
        findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        setupCamera()

        // Only a count of exactly 1 reaches takePic. A count of 0 or 2 and above shows a toast
        // instead.
        findViewById<Button>(R.id.register).setOnClickListener {
            if (faceCount == 0) {
                XToast.normal("请确认检测到人脸")
            } else if (faceCount > 1) {
                XToast.normal("请确认人脸数只有一个")
            } else {
                camera2FaceHelper.takePic()
            }
        }
        // Tapping the preview asks the helper to switch cameras.
        findViewById<AutoFitTextureView>(R.id.textureView).setOnClickListener {
            camera2FaceHelper.exchangeCamera()
        }
    }

    private fun setupCamera() {
        var textureView = findViewById<AutoFitTextureView>(R.id.textureView)
        camera2FaceHelper = Camera2FaceHelper(this, textureView)
        camera2FaceHelper.setFaceDetectListener(this)
        camera2FaceHelper.setImageAvailableListener { im ->
            XDialog.getInstance(mContext).showLoading("人脸保存中...")
            // Plane 0 of the next image is copied into a byte array before im.close(), so decoding
            // never reads the buffer after its reader is closed.
            val buffer = im.acquireNextImage().planes[0].buffer
            val bytes = ByteArray(buffer.remaining())
            buffer.get(bytes)
            im.close()
            val imgBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            // Landscape captures are rotated to portrait before upload
            var imgFile: File = if (imgBitmap.getWidth() > imgBitmap.getHeight()) {
                // For example, a 1920x1080 capture is rotated -90 degrees into a 1080x1920 bitmap.
                // A capture that is already portrait is compressed unchanged.
                val m = Matrix()
                m.reset()
                m.postRotate(-90F)
                val bm = Bitmap.createBitmap(imgBitmap, 0, 0, imgBitmap.getWidth(), imgBitmap.getHeight(), m, true)
                XBitmapUtil.compressImage(mContext, bm, "face.jpg")
            } else {
                XBitmapUtil.compressImage(mContext, imgBitmap, "face.jpg")
            }
            // The upload request is built and started through runOnUiThread.
            runOnUiThread {
                Https.getInstance(mContext).setDefaultDialog(false)
                    .setFile("file", imgFile)
                    .executeCloud("optdata/faceImg_user", object : OnOkGo<Ason>() {
                        override fun onSuccess(obj: Ason) {
                            var u = User.get()
                            // The response's "src" value replaces faceImg, and User.update()
                            // persists the change.
                            u.faceImg = obj.get("src")
                            User.update()
                            XToast.normal("人脸保存成功")
                            // backTo runs 300 ms after the success toast.
                            XHandler.get().putTask(300,object :XHandler.CallBack{
                                override fun onBack() {
                                    backTo()
                                }
                            })
                        }
                        override fun onError(error: String) {
                            XToast.normal(error)
                            // Restarting the helper lets the user capture and register again.
                            camera2FaceHelper.reStart()
                        }
                    })
            }
        }
    }

    /**
     * Called by the helper with every detection result. The array size drives the register gate,
     * and the rectangles are handed to the overlay to draw.
     */
    override fun onFaceDetect(faces: Array<Face>, facesRect: ArrayList<RectF>) {
        faceCount = faces.size
        findViewById<FaceView>(R.id.faceView).setFaces(facesRect)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The camera is released before its thread.
        camera2FaceHelper.releaseCamera()
        camera2FaceHelper.releaseThread()
    }
}
