/*
 * Shows one approval received as a sticky EventBus event and lets the user pass or refuse it.
 * After onStart registers the fragment, onReceive stores the Approve, copies its parameters into
 * map, fills the header and calls initData, which loads the earlier tasks into the list. opt posts
 * an approvalVo built from the approval, the current user and map to the path named by the
 * approval's category. A non-empty reply with its own category makes opt2 resubmit the same object
 * to that path. getDetail and showDetail fill an optional dialog with line items.
 */
package oa.fragment.progress

import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import android.widget.EditText
import android.content.Context
import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager

import base.base.BaseFragment
import base.bean.main.User
import base.http.Https
import base.http.OnOkGo

import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.utils.XDateUtils
import com.base.utils.XUtils
import com.base.utils.XViewHelper
import com.base.views.XDialog
import com.base.views.XToast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zhl.cbdialog.CBDialogBuilder


import oa.R
import oa.bean.Approve
import oa.bean.ApproveTask

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray

class OaProgressApproveDetailFragment: BaseFragment() {
    /**
     * Each getter calls findViewById on every access, so these properties only work after onCreate
     * has set the layout.
     */
    private val title_back: LinearLayout get() = findViewById(R.id.title_back)
    private val title_text: TextView get() = findViewById(R.id.title_text)
    private val recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
    private val approve_btn_pass: Button get() = findViewById(R.id.approve_btn_pass)
    private val approve_btn_refuse: Button get() = findViewById(R.id.approve_btn_refuse)
    private val approve_btn_detail: Button get() = findViewById(R.id.approve_btn_detail)
    private val approve_content: EditText get() = findViewById(R.id.approve_content)
    private val approve_title: TextView get() = findViewById(R.id.approve_title)
    private val approve_layout: LinearLayout get() = findViewById(R.id.approve_layout)
    private val approve_del: TextView get() = findViewById(R.id.approve_del)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_oa_progress_approve_detail)
    }

    /**
     * Reading adapter here is its first access, so the lazy adapter is built with datas as its
     * backing list.
     */
    override fun initView() {
        title_back.setOnClickListener {
            backTo()
        }
        title_text.text = "审批操作"
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(mActivity)
        approve_btn_pass.setOnClickListener {
            opt(true)
        }
        approve_btn_refuse.setOnClickListener {
            opt(false)
        }
    }

    /**
     * Keyed by paramName with paramValue as the value; onReceive refills it, and opt adds each
     * entry to approvalVo after the fixed fields.
     */
    val map = HashMap<String,String>()
    /**
     * Sends sn and the tenant id as a JSON string under "fee" to "/" plus url; only success opens
     * the dialog, and errors show a toast.
     */
    fun getDetail(url:String,sn:String){
        Https.getInstance(mActivity)
                .setParams("fee",Ason()
                        .put("sn",sn)
                        .put("tenantId",User.get().tenant.tenantId)
                        .toString())
                .executeData("/$url",object: OnOkGo<JSONArray>(){
                    override fun onSuccess(result: JSONArray) {
                        showDetail(result)
                    }
                    override fun onError(error: String) {
                        XToast.normal(error)
                        Https.disShow()
                    }
                })
    }

    /**
     * Opens the dialog first, then adds one item view for each array element whose sn starts with
     * FYBX or LFBX; elements with any other prefix add nothing.
     */
    fun showDetail(result: JSONArray){
        val helper = XViewHelper(mActivity, R.layout.dialog_oa_approve_detail)
        val detailBtn = helper.getView(R.id.detail_btn) as Button
        val detailLayout = helper.getView(R.id.detail_layout) as LinearLayout
        detailBtn.setOnClickListener(OaProgressApproveDetailFragmentShowDetailClosure)
        XDialog.getInstance(mActivity).setCustomView(helper.getConvertView()).setHeight(0.9f).show()
        // Clears the container so that it holds only the item views added by the loop below.
        detailLayout.removeAllViews()
        for(ason in AsonArray<Ason>(result.toString())){
            // The first four characters of sn choose the labels; a missing sn falls back to the
            // given default, which matches neither branch, so that element is skipped.
            if(ason.getString("sn","1234")!!.substring(0,4) == "FYBX"){
                val view = XViewHelper(mActivity, R.layout.dialog_oa_approve_detail_item)
                detailLayout.addView(view.getConvertView())
                view.setText(R.id.detail_title_1,"金额：")
                view.setText(R.id.detail_title_2,"时间：")
                view.setText(R.id.detail_title_3,"费用类型：")
                view.setText(R.id.detail_title_4,"备注：")
                view.setText(R.id.detail_content_1,ason.getString("amount"))
                // A missing time is formatted from 0 rather than skipped.
                view.setText(R.id.detail_content_2,XDateUtils.getDateToString(ason.getLong("time", 0), "yyyy-MM-dd HH:mm:ss"))
                view.setText(R.id.detail_content_3,ason.getString("costTypeName", ""))
                view.setText(R.id.detail_content_4,ason.getString("memo", ""))
                (view.getView(R.id.detail_layout_5) as LinearLayout).visibility = View.GONE
            }else if(ason.getString("sn","1234")!!.substring(0,4) == "LFBX"){
                val view = XViewHelper(mActivity, R.layout.dialog_oa_approve_detail_item)
                detailLayout.addView(view.getConvertView())
                view.setText(R.id.detail_title_1,"地点：")
                view.setText(R.id.detail_title_2,"金额：")
                view.setText(R.id.detail_title_3,"交通工具：")
                view.setText(R.id.detail_title_4,"事由：")
                view.setText(R.id.detail_title_5,"备注：")
                view.setText(R.id.detail_content_1,ason.getString("address", ""))
                view.setText(R.id.detail_content_2,ason.getString("amount"))
                view.setText(R.id.detail_content_3,ason.getString("tool", ""))
                view.setText(R.id.detail_content_4,ason.getString("reason", ""))
                view.setText(R.id.detail_content_5,ason.getString("memo", ""))
            }
        }
    }

    /**
     * Backing list for the adapter; initData appends the fetched tasks to it.
     */
    val datas = ArrayList<ApproveTask>()
    private val adapter by lazy {
        object : BaseQuickAdapter<ApproveTask, BaseViewHolder>(R.layout.layout_oa_progress_approve_detail,datas){
            override fun convert(helper: BaseViewHolder, item: ApproveTask) {
                // Only the last task hides its divider line. For example, with 3 tasks only the
                // row at index 2 hides it. The else branch restores visibility on rows that the
                // RecyclerView reuses.
                if(datas.indexOf(item)==datas.size-1){
                    helper.getView<View>(R.id.line).visibility = View.GONE
                }else{
                    helper.getView<View>(R.id.line).visibility = View.VISIBLE
                }
                helper.setText(R.id.approve_content,item.name)
                helper.setText(R.id.approve_name,item.assignee)
                // The suffix is chosen in order: an apply task counts as submitted, otherwise
                // isPass picks passed or refused.
                helper.setText(R.id.approve_date,XDateUtils.getDateToString(item.endTime, "yyyy-MM-dd HH:mm:ss")+
                        (if(item.isApplyTask) " 提交了申请" else if(item.isPass) " 通过了申请" else " 拒绝了申请"))
            }
        }
    }
    var approve: Approve?=null
    /**
     * Returns early until onReceive has set approve; onReceive calls this method again after
     * setting it.
     */
    override fun initData() {
        if(approve==null)return
        Https.getInstance(mActivity)
                .setParams("procInstRecordVo",Ason()
                        .put("processId",approve?.procInstId)
                        .toString())
                .executeData("/act/getAllPreviousTask",object: OnOkGo<JSONArray>(){
                    override fun onSuccess(result: JSONArray) {
                        // Appends the tasks to datas and then notifies the adapter so the list
                        // redraws.
                        datas.addAll(Ason.deserializeList(AsonArray(result.toString()), ApproveTask::class.java))
                        adapter.notifyDataSetChanged()
                    }

                    override fun onError(error: String) {
                        XToast.normal(error)
                    }
                })
    }

    /**
     * A refusal needs text in approve_content; passing accepts an empty reason.
     */
    private fun opt(pass:Boolean){
        if(!pass && TextUtils.isEmpty(approve_content.text.toString())){
            XToast.normal("请填写拒绝理由")
            return
        }
        val params = Ason()
                .put("processId",approve?.procInstId)
                .put("userId", XUtils.convertToInt(User.get().tenant.memberId))
                .put("assignee",User.get().tenant.userName)
                .put("isApproval",pass)
                .put("reason",approve_content.text.toString())
                .put("executionId",approve?.executionId)
                .put("tenantId",User.get().tenant.tenantId)
                .put2 {
                    for(key in map.keys){
                        put(key,map[key])
                    }
                }
        // Each terminal branch below calls Https.disShow() itself before showing a toast or the
        // final dialog.
        Https.getInstance(mActivity)
                .setDefaultDialog(true)
                .setDisDialog(false)
                .setParams("approvalVo",params.toString())
                .executeData("/${approve?.category}",object:OnOkGo<Ason>(){
                    override fun onSuccess(result: Ason) {
                        // The flow ends when the reply is empty or has an empty category.
                        // Otherwise the reply's category names the next endpoint.
                        if(result.size()!=0){
                            // isAgree is read before the branch. For example, isAgree 2 with
                            // reason "x" sets isApproval to false and passes "x" to opt2, while
                            // isAgree 1 sets isApproval to true and passes an empty reason.
                            val isAgree = result.getInt("isAgree")
                            if(result.get("category","")==""){
                                Https.disShow()
                                XDialog.getInstance(mActivity).setWarm("提交成功").setCancelBtn("")
                                        .setOnBtnClick(object:CBDialogBuilder.onDialogbtnClickListener{
                                            override fun onDialogbtnClick(context: Context, dialog: Dialog, which: Int) {
                                                backTo()
                                            }
                                        })
                                        .show()
                            }else {
                                //还有后续流程时，沿用本次参数继续提交
                                params.put("userId", XUtils.convertToInt(User.get().tenant.memberId))
                                // The same params object is reused, so processId, executionId,
                                // tenantId and the map entries carry over; only these four fields
                                // are replaced.
                                params.put("assignee", User.get().tenant.userName)
                                params.put("isApproval", isAgree == 1)
                                params.put("reason", result.get("reason", ""))
                                opt2(params, result.get("category", ""),
                                        if (isAgree == 2) result.get("reason", "") else "")
                            }
                        }else{
                            // An empty reply is treated as a finished submission; confirming the
                            // dialog returns to the previous screen.
                            Https.disShow()
                            XDialog.getInstance(mActivity).setWarm("提交成功").setCancelBtn("")
                                    .setOnBtnClick(object:CBDialogBuilder.onDialogbtnClickListener{
                                        override fun onDialogbtnClick(context: Context, dialog: Dialog, which: Int) {
                                            backTo()
                                        }
                                    })
                                    .show()
                        }
                    }
                    override fun onError(error: String) {
                        XToast.normal(error)
                        Https.disShow()
                    }
                })
    }
    /**
     * Posts the updated params to "/" plus url. The reply goes to
     * OaProgressApproveDetailFragmentOpt2Closure, which is given this fragment and the reason.
     */
    internal fun opt2(params: Ason, url:String, reason:String){
        Https.getInstance(mActivity)
                .setDefaultDialog(false)
                .setDisDialog(true)
                .setParams("approvalVo", params.toString())
                .executeData("/$url",OaProgressApproveDetailFragmentOpt2Closure(this, reason))
    }

    override fun onFinish() {
        super.onFinish()
        // Pairs with the registration in onStart.
        EventBus.getDefault().unregister(this)
    }

    override fun onStart() {
        super.onStart()
        // The isRegistered check stops a repeated onStart from registering twice, which EventBus
        // rejects with an exception.
        if(!EventBus.getDefault().isRegistered(this))EventBus.getDefault().register(this)
    }

    /**
     * Because the event is sticky, the last posted Approve is delivered as soon as the fragment
     * registers. MAIN mode lets the handler update the views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN,sticky = true)
    fun onReceive(value: Approve){
        approve = value
        var msg = "审批事项：${value.name}"
        // Clearing the map keeps the parameters of an earlier approval out of the next opt call.
        map.clear()
        for(data in value.paramList){
            // For example, an entry with paramDesc "Days", paramName "days" and paramValue "3"
            // adds the title line "Days:3" and sets map["days"] to "3".
            msg += "\n${data.get("paramDesc","")}:${data.get("paramValue","")}"
            map[data.get("paramName","")] = data.get("paramValue","")
        }
        approve_title.text = msg
        // A finished approval hides the input area and the pass and refuse buttons.
        approve_layout.visibility = if(value.isFinish) View.GONE else View.VISIBLE
        // The text is only set when deleteReason is non-empty; otherwise approve_del keeps
        // whatever text it already had.
        if(value.deleteReason!=""){
            approve_del.text = value.deleteReason
        }
        // The detail button is shown only when the detail object has a non-empty api; clicking it
        // sends that api and the sn to getDetail.
        if(value.detail.getString("api", "")==""){
            approve_btn_detail.visibility = View.GONE
        }else{
            approve_btn_detail.visibility = View.VISIBLE
            approve_btn_detail.setOnClickListener {
                getDetail(value.detail.getString("api", "")!!,value.detail.getString("sn", "")!!)
            }
        }
        // Loads the task history now that approve is set.
        initData()
    }
}
