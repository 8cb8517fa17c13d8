/*
 * Lets the user edit an existing report. initData fills the form from the Repair held by the
 * activity under "reportItem" and takes imgurl from that report's stored image path. initView
 * wires the back button, a character counter, an image picker popup and
 * ReportModifySubmitListener. A picked photo comes back through onActivityResult, which uploads
 * the first file and, on success, replaces imgurl and shows the new picture. The submit listener
 * reads repair and imgurl from this fragment, so both must be filled before submitting.
 */
package lab.fragment.report

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import base.base.BaseFragment
import base.bean.main.User
import base.bean.piano.Repair
import base.http.HttpHelper
import base.http.OnOkGo
import base.views.BottomPopupSelectView

import com.base.views.XToast
import com.bumptech.glide.Glide
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView

import lab.R

import takePhoto.PhotoUtils

class ReportModifyFragment : BaseFragment() {
    /**
     * Filled by initData from the activity's "reportItem". The submit listener reads its
     * pnRulelessId, so it has to be set before the user submits.
     */
    var repair: Repair? = null
    /**
     * Server-side image path sent on submit. It starts empty, is copied from the existing report
     * in initData, and is replaced after each successful upload. The submit listener refuses to
     * send while it is empty.
     */
    var imgurl = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_lab_report_modify)
    }

    override fun initView() {
        (requireView().findViewById<LinearLayout>(R.id.title_back))
            .setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(view: View) {
                        backTo()
                    }
                })
        (requireView().findViewById<TextView>(R.id.title_text)).setText("举报修改")
        (requireView().findViewById<EditText>(R.id.repair_request_content)).addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Shows the current length against 200; for example, 37 characters gives "37/200". It
            // only displays the count and does not cap the input.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                (requireView().findViewById<TextView>(R.id.repair_request_limit)).setText("${s?.length}/200")
            }
            override fun afterTextChanged(s: Editable?) {}
        })
        (requireView().findViewById<Button>(R.id.repair_request_submit)).setOnClickListener(ReportModifySubmitListener(this))
        // One popup instance is built here and reused for every tap on the image, so its items and
        // click handler are set only once below.
        val customPopupView = BottomPopupSelectView(mActivity)
        (requireView().findViewById<ImageView>(R.id.repair_request_image)).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                XPopup.Builder(mActivity)
                    .asCustom(customPopupView as BasePopupView)
                    .show()
            }
        })
        customPopupView.setValue("",  arrayOf("拍照", "从相册选择"))
        // onActivityResult relies on this lateinit field, so it has to be assigned here in
        // initView.
        photoUtils = PhotoUtils(mActivity)
        // 压缩图片
        photoUtils.setZipped(true)
        customPopupView.setItemClick_(object:BottomPopupSelectView.OnItemClick_{
            override fun onClick(view: View?, pos: Int, text: String) {
                // Position 0 is the first item set above, the camera, and 1 is the album. Any
                // other position does nothing and leaves the popup open.
                when(pos) {
                    0->{
                        photoUtils.takePhoto()
                        customPopupView.dismiss()
                    }
                    1->{
                        photoUtils.takePic()
                        customPopupView.dismiss()
                    }
                }
            }
        })
    }
    private lateinit var photoUtils: PhotoUtils
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is handed to PhotoUtils without checking requestCode, and only the
        // first returned item is uploaded.
        val items = photoUtils.getItems(resultCode, data)
        if(items!=null&&items.size>0) {
            val file = items[0]
            // 上传
            HttpHelper.getInstance(mActivity).setParams("file", file).executeOpt("optdata/90004", object:OnOkGo<String>(){
                override fun onSuccess(result: String?) {
                    // The path and the preview change together, and only after the upload
                    // succeeds. On failure both keep their previous values.
                    imgurl = result!!
                    Glide.with(mActivity).load(file).into(requireView().findViewById<ImageView>(R.id.repair_request_image))
                }

                override fun onError(error: String?) {
                }
            })
        } else {
            XToast.normal("没有数据")
        }
    }
    override fun initData() {
        repair = mActivity.get("reportItem", null)
        // When no report was passed in, a toast is shown and the form stays empty.
        if(repair==null) {
            XToast.normal("系统出错")
        } else {
            (requireView().findViewById<EditText>(R.id.repair_request_title)).setText(repair!!.reason)
            (requireView().findViewById<EditText>(R.id.repair_request_content)).setText(repair!!.memo)
            // The stored imgurl is relative, so the current tenant's sysUri is put in front to
            // build the full address. The placeholder shows until the image loads.
            Glide.with(this).load(User.get().tenant.sysUri + repair!!.imgurl).placeholder(R.drawable.icon_pic_no_data).into(requireView().findViewById<ImageView>(R.id.repair_request_image))
            (requireView().findViewById<EditText>(R.id.repair_request_room)).setText(repair!!.roomname)
            (requireView().findViewById<EditText>(R.id.repair_request_reporter)).setText(repair!!.phone)
            // Taking imgurl from the report lets the user submit without uploading a new picture.
            imgurl = repair!!.imgurl
        }
    }
}
