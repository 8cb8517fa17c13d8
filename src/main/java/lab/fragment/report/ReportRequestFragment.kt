/*
 * Lets the user file a new violation report. initView wires the back button, a 200-character
 * counter, room selection, the image picker popup and ReportRequestSubmitListener. Tapping the
 * room field stores -1 under "roomListType" in the activity and opens LabRoomListFragment. The
 * fragment registers with the default EventBus in onStart and unregisters in onFinish; a PianoRoom
 * posted on the bus fills the room field. A picked photo comes back through onActivityResult,
 * which uploads the first file and, on success, keeps its server path in imgurl, which the submit
 * listener requires.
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
import base.bean.piano.PianoRoom
import base.http.HttpHelper
import base.http.OnOkGo
import base.views.BottomPopupSelectView

import com.base.views.XToast
import com.bumptech.glide.Glide
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView

import lab.R
import lab.fragment.lab.LabRoomListFragment

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import takePhoto.PhotoUtils

class ReportRequestFragment : BaseFragment() {
    /**
     * Stays empty until an upload succeeds; the submit listener blocks sending while it is empty.
     */
    var imgurl: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_lab_report_request)
    }

    override fun initView() {
        (requireView().findViewById<LinearLayout>(R.id.title_back))
            .setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(view: View) {
                        backTo()
                    }
                })
        (requireView().findViewById<TextView>(R.id.title_text)).setText("违规举报")
        (requireView().findViewById<EditText>(R.id.repair_request_content)).addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                (requireView().findViewById<TextView>(R.id.repair_request_limit)).setText("${s?.length}/200")
            }
            override fun afterTextChanged(s: Editable?) {}
        })
        (requireView().findViewById<TextView>(R.id.repair_request_room)).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                // The value is stored in the activity before navigating, so LabRoomListFragment
                // can read it there.
                mActivity.put("roomListType", -1)
                toggleTo(LabRoomListFragment::class.java)
            }
        })
        (requireView().findViewById<Button>(R.id.repair_request_submit)).setOnClickListener(ReportRequestSubmitListener(this))
        // A single popup is built once and shown again on every tap on the image.
        val customPopupView = BottomPopupSelectView(mActivity)
        (requireView().findViewById<ImageView>(R.id.repair_request_image)).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                XPopup.Builder(mActivity)
                    .asCustom(customPopupView as BasePopupView)
                    .show()
            }
        })
        customPopupView.setValue("",  arrayOf("拍照", "从相册选择"))
        photoUtils = PhotoUtils(mActivity)
        // 压缩图片
        photoUtils.setZipped(true)
        customPopupView.setItemClick_(object:BottomPopupSelectView.OnItemClick_{
            override fun onClick(view: View?, pos: Int, text: String) {
                // 0 takes a photo and 1 picks one from the album, matching the order of the items
                // set below. Other positions leave the popup open.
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
        // requestCode is not checked, so every result goes to PhotoUtils, and only its first item
        // is uploaded.
        val items = photoUtils.getItems(resultCode, data)
        if(items!=null&&items.size>0) {
            val file = items[0]
            // 上传
            HttpHelper.getInstance(mActivity).setParams("file", file).executeOpt("optdata/90004", object:OnOkGo<String>(){
                override fun onSuccess(result: String?) {
                    // The preview is swapped only after the server returns a path, so the picture
                    // shown matches what will be submitted.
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

    /**
     * Nothing to load: a new report starts with an empty form.
     */
    override fun initData() {
    }

    override fun onFinish() {
        super.onFinish()
        EventBus.getDefault().unregister(this)
    }
    override fun onStart() {
        super.onStart()
        // The check avoids a second registration when onStart runs again, for example after
        // returning from the room list; EventBus throws on duplicate registration.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }
    /**
     * Runs on the main thread, so the view can be updated directly. Only the room name is kept, so
     * the report carries the name, not an id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceive(room: PianoRoom) {
        requireView().findViewById<TextView>(R.id.repair_request_room).setText(room.roomname)
    }
}
