/*
 * Lets the user view and replace their avatar. In onCreate, a bottom popup offers two entries: a
 * camera capture or an album pick, both cropped through PhotoUtils. onActivityResult uploads the
 * first file PhotoUtils returns, and on success saves the returned address into the user record.
 * photoUtils is created in onCreate, so it exists before any result arrives.
 */
package main.user

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import base.base.BaseActivity
import base.bean.main.User
import base.http.Https
import base.http.OnOkGo
import base.views.BottomPopupSelectView

import com.afollestad.ason.Ason
import com.base.views.XDialog
import com.base.views.XToast
import com.bumptech.glide.Glide
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.photoview.PhotoView

import main.R

import takePhoto.PhotoUtils

class UserHeadActivity : BaseActivity() {
    private lateinit var photoUtils: PhotoUtils

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_head)
        findViewById<LinearLayout>(R.id.title_back).setOnClickListener {
            backTo()
        }

        // When no avatar is stored, nothing is loaded and the view keeps its layout default.
        if (!TextUtils.isEmpty(User.get().headImage)) {
            Glide.with(mContext).load(User.get().headImage).into(findViewById<PhotoView>(R.id.user_head_image))
        }

        val customPopupView = BottomPopupSelectView(mContext)
        findViewById<ImageView>(R.id.user_head_more).setOnClickListener {

            XPopup.Builder(mContext).asCustom(customPopupView).show()
        }
        customPopupView.setValue("", arrayOf("拍照", "从相册选择"))
        photoUtils = PhotoUtils(mContext)
        // Position 0 is the camera entry and position 1 the album entry, in the order given to
        // setValue. Any other position is ignored.
        customPopupView.setItemClick_ { _, pos, _ ->
            when (pos) {
                0 -> {
                    photoUtils.takePhotoWithCrop()
                    customPopupView.dismiss()
                }
                1 -> {
                    photoUtils.takePicWithCrop()
                    customPopupView.dismiss()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is handed to PhotoUtils, whatever its request code. A null or empty list
        // ends in the no-data toast.
        val items = photoUtils.getItems(resultCode, data)
        if (items != null && items.size > 0) {
            val file = items[0]
            XDialog.getInstance(mContext).showLoading("头像保存中...")
            Https.getInstance(mContext)
                .setDefaultDialog(false)
                .setFile("file", file)
                .executeCloud("optdata/img_user", object : OnOkGo<Ason>() {
                    override fun onSuccess(res: Ason) {
                        User.get().headImage = res.get("src")
                        User.update()
                        Glide.with(mContext).load(file).into(findViewById<PhotoView>(R.id.user_head_image))
                    }

                    override fun onError(error: String) {
                        XToast.normal(error)
                    }
                })
        } else {
            Toast.makeText(this, "没有数据", Toast.LENGTH_SHORT).show()
        }
    }
}
