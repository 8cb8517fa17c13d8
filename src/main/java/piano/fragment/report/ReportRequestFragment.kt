/*
 * Files a new violation report. The submit button checks title, room, phone and image, posts the
 * fields as JSON to optdata/P1022, and a success dialog then returns to the previous page. A
 * bottom popup chooses camera or album through PhotoUtils, and onActivityResult uploads the first
 * picked file to optdata/90004, with the returned string becoming imgurl. imgurl starts empty and
 * initData loads nothing, so a successful upload is required before submission passes.
 */
package piano.fragment.report

import android.app.Dialog
import android.content.Context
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
import base.http.HttpHelper
import base.http.OnOkGo
import base.views.BottomPopupSelectView

import com.base.utils.XAsonUtils
import com.base.views.XDialog
import com.base.views.XToast
import com.bumptech.glide.Glide
import com.lxj.xpopup.XPopup
import com.zhl.cbdialog.CBDialogBuilder

import piano.R

import takePhoto.PhotoUtils

//举报请示
class ReportRequestFragment : BaseFragment() {

    /**
     * Assigned in initView and read by onActivityResult, so initView must run before a picker
     * result comes back.
     */
    private lateinit var  photoUtils: PhotoUtils
    /**
     * Holds the path returned by the upload. It stays empty until an upload succeeds, and while
     * empty it blocks submit.
     */
    var imgurl:String = "";

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_piano_report_request)
    }

    override fun initView() {

        view!!.findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        view!!.findViewById<TextView>(R.id.title_text).text = "违规举报"


        // Displays the memo length out of 200, e.g. 5 characters shows "5/200"; nothing here
        // limits input.
        view!!.findViewById<EditText>(R.id.repair_request_content).addTextChangedListener(object : TextWatcher{
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                view!!.findViewById<TextView>(R.id.repair_request_limit).text = "${s.length }/200"
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable) {
            }
        })

        // The first empty field, in the order title, room, phone, image, gets a toast and stops
        // the submit. The memo is not required, and only an exactly empty string fails a check.
        view!!.findViewById<Button>(R.id.repair_request_submit).setOnClickListener{

            if(view!!.findViewById<EditText>(R.id.repair_request_title).text.toString() == "")
                XToast.normal("请填写报修问题")
            else if(view!!.findViewById<EditText>(R.id.repair_request_room).text.toString() == "")
                XToast.normal("请填写琴房号码")
            else if(view!!.findViewById<EditText>(R.id.repair_request_reporter).text.toString() == "")
                XToast.normal("请填写手机号码")
            else if(imgurl == ""){
                XToast.normal("请先上传图片")
            }else{
                // No record id is sent, and values are read from the views at click time.
                HttpHelper.getInstance(mActivity)
                    .setParams("pnRuleLess", XAsonUtils.getAson()
                        .put("reason", view!!.findViewById<EditText>(R.id.repair_request_title).text.toString())      //报修标题
                        .put("memo", view!!.findViewById<EditText>(R.id.repair_request_content).text.toString())     //内容
                        .put("roomname", view!!.findViewById<EditText>(R.id.repair_request_room).text.toString())     //琴房号码
                        .put("phone", view!!.findViewById<EditText>(R.id.repair_request_reporter).text.toString())   //电话号码
                        .put("imgurl", imgurl)
                        .toString())
                    .executeOpt("optdata/P1022", object : OnOkGo<String>(){

                        override fun onError(error: String) {

                            XToast.normal(error)
                        }

                        // Every dialog button calls backTo, since which is not checked.
                        override fun onSuccess(result: String) {
                            XDialog.getInstance(mActivity)
                                .setWarm("举报成功")
                                .setCancelBtn("")
                                .setOnBtnClick(object : CBDialogBuilder.onDialogbtnClickListener{
                                    override fun onDialogbtnClick(context: Context?, dialog: Dialog?, which: Int) {
                                        backTo()
                                    }
                                }).show()
                        }
                    })
            }
        }

        val customPopupView = BottomPopupSelectView(mActivity)
        view!!.findViewById<ImageView>(R.id.repair_request_image).setOnClickListener {
            XPopup.Builder(mActivity)
                .asCustom(customPopupView)
                .show()
        }

        customPopupView.setValue("", arrayOf("拍照", "从相册选择"))
        photoUtils = PhotoUtils(mActivity)
        photoUtils.setZipped(true)

        customPopupView.setItemClick_(object : BottomPopupSelectView.OnItemClick_{
            // 0 and 1 match the order of the entries given to setValue; other positions are
            // ignored.
            override fun onClick(view: View?, position: Int, entry: String?) {
                when(position){
                    0 -> {
                        photoUtils.takePhoto()
                        customPopupView.dismiss()
                    }
                    1 -> {
                        photoUtils.takePic()
                        customPopupView.dismiss()
                    }
                }
            }
        })

    }

    /**
     * Any result is passed to getItems regardless of requestCode, and only items[0] is uploaded.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        val items = photoUtils.getItems(resultCode, data)
        if(items != null && items.size > 0){
            val file = items[0]

            HttpHelper.getInstance(mActivity).setParams("file", file)
                .executeOpt("optdata/90004", object : OnOkGo<String>(){
                    // A failed upload leaves imgurl unchanged and shows nothing.
                    override fun onError(error: String) {

                    }

                    override fun onSuccess(result: String) {
                        // The preview shows the local file once the server has accepted it.
                        imgurl = result
                        Glide.with(mActivity).load(file).into(view!!.findViewById<ImageView>(R.id.repair_request_image))
                    }
                })
        }else{
            XToast.normal("没有数据")
        }
    }

    /**
     * Nothing to load, since a new report starts from an empty form.
     */
    override fun initData() {
    }
}
