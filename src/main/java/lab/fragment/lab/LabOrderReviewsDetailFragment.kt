/*
 * Shows the details of one reservation record and lets the reviewer approve or reject it through a
 * dialog. initView reads the record from the activity under the key "item" and fills the text
 * views from it. confirm and refuse then send that record's reserveId to the same endpoint, with
 * status 1 or 2 and the typed remark. Both go back on success, so they need initView to have
 * loaded item first.
 */
package lab.fragment.lab

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import base.base.BaseFragment
import base.bean.piano.PianoRecord
import base.http.HttpHelper
import base.http.OnOkGo

import com.base.utils.XDateUtils
import com.base.utils.XUtils
import com.base.utils.XViewHelper
import com.base.views.XDialog
import com.base.views.XToast

import lab.R

class LabOrderReviewsDetailFragment : BaseFragment(){

    /**
     * Record under review. It is null until initView reads it, and confirm and refuse dereference
     * it with !!.
     */
    private var item:PianoRecord?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_lab_order_reviews_detail)
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        requireView().findViewById<TextView>(R.id.title_text).text = "预约审批"
        // This listener is set before item is loaded. Once a record is loaded, the button below is
        // hidden for records that already have a review.
        requireView().findViewById<Button>(R.id.bt_confirm).setOnClickListener {
            // The dialog is built fresh on every tap, so the remark field always starts empty.
            val viewHelper = XViewHelper(mActivity, R.layout.layout_dialog_reviews)
            val et = viewHelper.getView<EditText>(R.id.desc)
            viewHelper.setOnClickListener(R.id.cancel){ XDialog.dismiss() }
            // Approving accepts an empty remark, while rejecting below refuses to proceed without
            // one.
            viewHelper.setOnClickListener(R.id.confirm, {
                XDialog.dismiss()
                confirm(et.text.toString())
            })
            viewHelper.setOnClickListener(R.id.refuse, {
                // An empty remark only shows a prompt toast and leaves the dialog open. A remark
                // of only spaces is not "" and passes.
                if (et.text.toString()=="") XToast.normal("请输入拒绝说明")
                else{
                    XDialog.dismiss()
                    refuse(et.text.toString())
                }
            })
            XDialog.getInstance(mActivity).setCustomView(viewHelper.convertView).setWidth(0.7f).show()
        }


        // If no record is stored, the fields stay at their layout defaults and the button stays
        // visible.
        item = mActivity["item", null]
        item?.run {
            val bt = requireView().findViewById<Button>(R.id.bt_confirm)
            bt.visibility = if (isHasReview) View.GONE else View.VISIBLE
            val deviceName = requireView().findViewById<TextView>(R.id.device_name)
            // Falls back to devNames only when devicename is exactly the empty string.
            deviceName.text = if (devicename!="") devicename else devNames
            val roomName = requireView().findViewById<TextView>(R.id.room_name)
            roomName.text = pnRoomname
            val orderTime = requireView().findViewById<TextView>(R.id.order_time)
            // reservedate is formatted as a full date and time, to the second.
            orderTime.text = XDateUtils.getDateToString(reservedate,"yyyy-MM-dd HH:mm:ss")
            val orderLong = requireView().findViewById<TextView>(R.id.order_long)
            orderLong.text = XUtils.convertToStr(reservetimelong)
            val memberName = requireView().findViewById<TextView>(R.id.member_name)
            memberName.text = membername
            val orderRemark = requireView().findViewById<TextView>(R.id.order_desc)
            orderRemark.text = checkMemo
            val projectNameView = requireView().findViewById<TextView>(R.id.order_project_name)
            projectNameView.text = applyProj
            val projectPhoneView = requireView().findViewById<TextView>(R.id.order_project_phone)
            projectPhoneView.text = phone
            val projectTeacher = requireView().findViewById<TextView>(R.id.order_project_teacher)
            projectTeacher.text = teacher
            val projectType = requireView().findViewById<TextView>(R.id.order_project_type)
            projectType.text = projTypeNames
            val projectContent = requireView().findViewById<TextView>(R.id.order_project_desc)
            projectContent.text = porjStatus

        }

    }

    /**
     * Approves the loaded record by posting status "1" with desc as the remark. On success it
     * shows a toast and returns to the previous screen.
     */
    fun confirm(desc:String){
        HttpHelper.getInstance(mActivity).setParams("reserveId",item!!.reserveId)
                .setParams("status","1")
                .setParams("remark",desc)
                .executeOpt("optdata/P1009_3",object :OnOkGo<String>(){
                    override fun onError(error: String) {

                    }

                    override fun onSuccess(result: String) {
                        XToast.normal("审批成功")
                        backTo()
                    }

                })
    }
    /**
     * Rejects the loaded record with status "2". It uses the same endpoint, toast and navigation
     * as confirm, and differs only in the status value.
     */
    fun refuse(desc:String){
        HttpHelper.getInstance(mActivity).setParams("reserveId",item!!.reserveId)
                .setParams("status","2")
                .setParams("remark",desc)
                .executeOpt("optdata/P1009_3",object :OnOkGo<String>(){
                    override fun onError(error: String) {

                    }

                    override fun onSuccess(result: String) {
                        XToast.normal("审批成功")
                        backTo()

                    }

                })
    }

    override fun initData() {

    }


}
