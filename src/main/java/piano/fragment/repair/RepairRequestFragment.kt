/*
 * Lets the user create a new repair report from an empty form. Tapping the picture opens a camera
 * or gallery popup; onActivityResult uploads the first chosen file to "optdata/90004" and stores
 * the returned value in imgurl, which must be set before submit. Submit validates title, room,
 * contact and picture, sends the fields without any id to "optdata/P1021", and goes back once the
 * success dialog's button is pressed. photoUtils is created in initView, which therefore has to
 * run before onActivityResult.
 */
package piano.fragment.repair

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

class RepairRequestFragment: BaseFragment() {
    private lateinit var photoUtils: PhotoUtils
    /**
     * Stays empty until an upload succeeds, and while empty the submit button only shows a toast.
     */
    var imgurl = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_piano_repair_request)
    }

    override fun initView() {
        //返回
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener {
            backTo()
        }
        requireView().findViewById<TextView>(R.id.title_text).text = "故障报修"

        (requireView().findViewById<EditText>(R.id.repair_request_content)).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Shows the content length against 200, e.g. 12 characters gives "12/200"; the count
            // is only displayed here.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                (requireView().findViewById<TextView>(R.id.repair_request_limit)).text = s!!.length.toString()+"/200"
            }

        })

        (requireView().findViewById<Button>(R.id.repair_request_submit)).setOnClickListener {
            // Fields are checked in the order title, room, contact, picture and only the first
            // missing one is reported; content is optional.
            if (requireView().findViewById<EditText>(R.id.repair_request_title).text.toString() == "") {
                XToast.normal("请填写报修问题")
            } else if (requireView().findViewById<EditText>(R.id.repair_request_room).text.toString() == "") {
                XToast.normal("请填写琴房号码")
            } else if (requireView().findViewById<EditText>(R.id.repair_request_reporter).text.toString() == "") {
                XToast.normal("请填写联系方式")
            } else if(imgurl == ""){
                XToast.normal("请先上传图片")
            } else {

                // Unlike the edit screen, no pnRepairId is sent and a different endpoint is
                // called, so this always submits a new report.
                HttpHelper.getInstance(mActivity).setParams("pnRepair",
                    XAsonUtils.getAson().put("reason",requireView().findViewById<EditText>(R.id.repair_request_title).text.toString())
                        .put("memo",requireView().findViewById<EditText>(R.id.repair_request_content).text.toString())
                        .put("roomname",requireView().findViewById<EditText>(R.id.repair_request_room).text.toString())
                        .put("linkman",requireView().findViewById<EditText>(R.id.repair_request_reporter).text.toString())
                        .put("imgurl",imgurl).toString()
                )
                    .executeOpt("optdata/P1021", object : OnOkGo<String>() {
                        // Returning happens only when the dialog button is pressed, not as soon as
                        // the request succeeds.
                        override fun onSuccess(result: String) {
                            //提示
                            XDialog.getInstance(mActivity).setWarm("报修成功").setCancelBtn("").setOnBtnClick(
                                object : CBDialogBuilder.onDialogbtnClickListener{
                                    override fun onDialogbtnClick(context: Context?, dialog: Dialog?, which: Int) {
                                        backTo()
                                    }
                                }).show()
                        }

                        // The error text is shown and the entered values stay for another attempt.
                        override fun onError(error: String) {
                            XToast.normal(error)
                        }
                    })

            }
        }

        // A single popup is reused for every tap on the picture.
        val customPopupView = BottomPopupSelectView(mActivity)
        requireView().findViewById<ImageView>(R.id.repair_request_image).setOnClickListener {
            XPopup.Builder(mActivity).asCustom(customPopupView).show()
        }

        // Labels map to positions 0 (camera) and 1 (gallery) in the click handler.
        customPopupView.setValue("", arrayOf("拍照", "从相册选择"))

        photoUtils = PhotoUtils(mActivity)
        photoUtils.setZipped(true)

        customPopupView.setItemClick_(object : BottomPopupSelectView.OnItemClick_ {
            override fun onClick(popupWindow: View?, position: Int, word: String?) {
                when (position) {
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

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any activity result is passed to getItems without checking the request code, and only
        // the first item is uploaded.
        val items = photoUtils.getItems(resultCode, data)
        if(items != null && items.size>0) {
            val file = items.get(0)
            HttpHelper.getInstance(mActivity).setParams("file",file).executeOpt("optdata/90004", object :OnOkGo<String>(){
                override fun onSuccess(result: String?) {
                    imgurl = result!!
                    // The preview loads the local file, not the uploaded value, so what is shown
                    // is the picked image itself.
                    Glide.with(mActivity).load(file).into(requireView().findViewById<ImageView>(R.id.repair_request_image))
                }

                // An upload error is ignored, leaving imgurl empty or at its earlier value.
                override fun onError(error: String?) {
                }
            })
        }else{
            // Shown when the picker gives back no items.
            XToast.normal("没有数据")
        }


    }


    /**
     * Nothing to load because a new report starts with an empty form.
     */
    override fun initData() {

    }
}
