/*
 * Lets the user file a report made of a required reason text and an optional photo. The photo
 * lives in `file`: `onActivityResult` sets it, and the delete button clears it. On submit, empty
 * text is rejected. With no photo, `report` is called directly with an empty image URL. With a
 * photo, `uploadFile` runs first and passes the returned `src` on to `report`. A successful report
 * closes the screen after a short delay.
 */
package main.interaction

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import base.base.BaseActivity
import base.http.Https
import base.http.OnOkGo

import com.afollestad.ason.Ason
import com.base.utils.XHandler
import com.base.utils.XSPUtils
import com.base.views.XDialog
import com.base.views.XToast
import com.bumptech.glide.Glide

import java.io.File

import main.R

import takePhoto.PhotoUtils

class InteractionReportActivity : BaseActivity() {
    private val photoUtils: PhotoUtils by lazy { PhotoUtils(mContext) }
    /**
     * Type and id come lazily from `XSPUtils` under fixed keys, falling back to 0 and an empty
     * string when absent.
     */
    private val reportType: Int? by lazy { XSPUtils.get("interactionReportType", 0) }
    private val reportId: String by lazy { XSPUtils.get("interactionReportId", "") }
    /**
     * Null means no photo is attached, so submit skips the upload step.
     */
    private var file: File? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_interaction_report)
        findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        (findViewById<TextView>(R.id.title_text)).text = "举报"


        findViewById<ImageView>(R.id.image).setOnClickListener {
            // The picker opens only while no photo is attached, so a photo must be deleted before
            // another is picked.
            if (file == null) {
                photoUtils.takePic()
            }
        }
        findViewById<ImageView>(R.id.del).setOnClickListener {
            file = null
            (findViewById<ImageView>(R.id.del)).visibility = View.GONE
            Glide.with(mContext).load(getDrawable(R.drawable.icon_generic_photo_hint)).into(findViewById(R.id.image))
        }
        findViewById<Button>(R.id.bt_submit).setOnClickListener {
            if ((findViewById<EditText>(R.id.content)).text.toString() == "") {
                XToast.normal("请输入举报理由...")
            } else {
                // The direct path shows its own loading dialog (`showDialog` true).
                if (file == null) {
                    report(true, "")
                } else {
                    uploadFile()
                }
            }

        }

    }

    private fun uploadFile() {
        Https.getInstance(mContext).setFile("file", file).setDefaultDialog(true).setDisDialog(false).executeCloud("optdata/img_report", object : OnOkGo<Ason>() {
            override fun onSuccess(result: Ason) {
                // `report` runs with `showDialog` false here, since the upload call set up the
                // loading dialog. The `!!` throws if the response lacks `src`.
                report(false, result.getString("src")!!)
            }

            override fun onError(error: String) {
                // The loading dialog is closed here because no `report` call follows a failed
                // upload.
                XDialog.disLoading()
                XToast.normal(error)
            }
        })
    }

    private fun report(showDialog: Boolean, url: String) {
        Https.getInstance(mContext).setDefaultDialog(showDialog).setParams("repType", reportType).setParams("repTpyeId", reportId).setParams("repContent", findViewById<EditText>(R.id.content).text.toString()).setParams("repImg", url).executeCloud("optdata/10016", object : OnOkGo<String>() {
            override fun onSuccess(result: String) {
                XToast.normal(result)
                // The screen is left 300 ms after the success toast.
                XHandler.get().putTask(300, object : XHandler.CallBack {
                    override fun onBack() {
                        backTo()
                    }
                })
            }

            override fun onError(error: String) {
                XToast.normal(error)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //选择图片和拍照
        val items = photoUtils.getItems(resultCode, data)
        // Only exactly one returned item is accepted; zero or several clear `file` and leave the
        // image view as it was.
        if (items.size == 1) {
            file = items[0]
            (findViewById<ImageView>(R.id.del)).visibility = View.VISIBLE
            Glide.with(mContext).load(file).into(findViewById(R.id.image))
        } else {
            file = null
        }
    }


}
