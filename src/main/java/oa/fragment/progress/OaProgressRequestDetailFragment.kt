/*
 * Shows one approval request, which arrives as a sticky EventBus Approve. Its parameters build a
 * title text and a name-to-value map. The task history is then fetched from /act/getTaskInfo and
 * listed as a timeline in a RecyclerView. When the Approve carries a detail api, a button fetches
 * line items from that endpoint and shows them in a dialog, laid out according to each item's sn
 * prefix. EventBus registration happens in onStart and is undone in onFinish.
 */
package oa.fragment.progress

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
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
import oa.R
import oa.bean.Approve
import oa.bean.ApproveTask
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray

class OaProgressRequestDetailFragment : BaseFragment() {
    /**
     * Set by onReceive; initData does nothing while this is still null.
     */
    var approve: Approve? = null
    /**
     * Filled by initData; the adapter reads this same list, so changes only show after
     * notifyDataSetChanged.
     */
    private val datas = ArrayList<ApproveTask>()
    private val adapter: BaseQuickAdapter<ApproveTask, BaseViewHolder> by lazy {
        object : BaseQuickAdapter<ApproveTask, BaseViewHolder>(R.layout.layout_oa_progress_approve_detail, datas) {
            override fun convert(helper: BaseViewHolder, item: ApproveTask) {
                // Hides the connector line under the final row so the timeline stops there; with 3
                // tasks, the item at index 2 equals size - 1 and loses its line.
                if (datas.indexOf(item) == datas.size - 1) {
                    val line_1 = helper.getView(R.id.line) as View
                    line_1.visibility = View.GONE
                } else {
                    val line_2 = helper.getView(R.id.line) as View
                    line_2.visibility = View.VISIBLE
                }
                helper.setText(R.id.approve_content, item.name)
                helper.setText(R.id.approve_name, item.assignee)
                // An endTime of 0 marks a task not yet finished, shown with the waiting text and
                // icon instead of a timestamp.
                if (item.endTime == 0L) {
                    helper.setText(R.id.approve_date, "等待审批")
                    val icon_1 = helper.getView(R.id.image) as ImageView
                    icon_1.setImageResource(R.drawable.icon_oa_approve_wait)
                } else {
                    // The checks run in order, so an applying task reads as submitted whatever
                    // isPass holds; otherwise isPass picks passed or rejected.
                    val type = if (item.isApplyTask) " 提交了申请" else if (item.isPass) " 通过了申请" else " 拒绝了申请"
                    helper.setText(R.id.approve_date, XDateUtils.getDateToString(item.endTime, "yyyy-MM-dd HH:mm:ss") + type)
                    val icon_3 = helper.getView(R.id.image) as ImageView
                    icon_3.setImageResource(R.drawable.icon_oa_approve_complete)
                }
            }
        }
    }

    /**
     * Maps each parameter's paramName to its paramValue; onReceive clears and rebuilds it for
     * every delivered Approve.
     */
    val map = HashMap<String, String?>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_oa_progress_request_detail)
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener {
            backTo()
        }
        val title = requireView().findViewById<TextView>(R.id.title_text)
        title.text = "申请详情"
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = adapter
        val manager = LinearLayoutManager(mActivity)
        // Looks up the same RecyclerView again to set its vertical linear layout manager.
        val recyclerView_1 = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView_1.layoutManager = manager
    }

    /**
     * Sends sn and the current user's tenant id as JSON under "fee" to "/" + url; success hands
     * the array to showDetail, failure shows the error as a toast and calls Https.disShow.
     */
    fun getDetail(url: String, sn: String) {
        val fee = Ason()
        fee.put("sn", sn).put("tenantId", User.get().tenant.tenantId)
        Https.getInstance(mActivity).setParams("fee", fee.toString()).executeData("/$url", object : OnOkGo<JSONArray>() {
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
     * Opens a dialog at 0.9 height whose button dismisses it, then adds one row per result item.
     */
    fun showDetail(result: JSONArray) {
        val detailView = XViewHelper(mActivity, R.layout.dialog_oa_approve_detail)
        val btn_detail = detailView.getView(R.id.detail_btn) as Button
        val detail_layout = detailView.getView(R.id.detail_layout) as LinearLayout
        btn_detail.setOnClickListener {
            XDialog.dismiss()
        }
        XDialog.getInstance(mActivity).setCustomView(detailView.convertView).setHeight(0.9f).show()
        // Clears earlier rows so a reused layout does not stack old items.
        detail_layout.removeAllViews()
        val ar = AsonArray<Ason>(result.toString())
        for (ason in ar) {
            // A missing sn falls back to "1234", whose prefix matches neither branch, so that item
            // adds no row.
            if (ason.getString("sn", "1234")!!.substring(0, 4) == "FYBX") {
                val dialogView_item = XViewHelper(mActivity, R.layout.dialog_oa_approve_detail_item)
                detail_layout.addView(dialogView_item.convertView)
                dialogView_item.setText(R.id.detail_title_1, "金额：")
                dialogView_item.setText(R.id.detail_title_2, "时间：")
                dialogView_item.setText(R.id.detail_title_3, "费用类型：")
                dialogView_item.setText(R.id.detail_title_4, "备注：")
                dialogView_item.setText(R.id.detail_content_1, XUtils.doubleToString(ason.getDouble("amount", 0.0)))
                dialogView_item.setText(R.id.detail_content_2, XDateUtils.getDateToString(ason.getLong("time", 0L), "yyyy-MM-dd HH:mm:ss"))
                dialogView_item.setText(R.id.detail_content_3, ason.getString("costTypeName", ""))
                dialogView_item.setText(R.id.detail_content_4, ason.getString("memo", ""))
                // Expense items fill only four fields, so the fifth row is hidden; LFBX items fill
                // all five and keep it as inflated.
                val detail_title_5 = dialogView_item.getView(R.id.detail_layout_5) as LinearLayout
                detail_title_5.visibility = View.GONE
            } else if (ason.getString("sn", "1234")!!.substring(0, 4) == "LFBX") {
                val dialogView_item = XViewHelper(mActivity, R.layout.dialog_oa_approve_detail_item)
                detail_layout.addView(dialogView_item.convertView)
                dialogView_item.setText(R.id.detail_title_1, "地点：")
                dialogView_item.setText(R.id.detail_title_2, "金额：")
                dialogView_item.setText(R.id.detail_title_3, "交通工具：")
                dialogView_item.setText(R.id.detail_title_4, "事由：")
                dialogView_item.setText(R.id.detail_title_5, "备注：")
                dialogView_item.setText(R.id.detail_content_1, ason.getString("address", ""))
                dialogView_item.setText(R.id.detail_content_2, XUtils.doubleToString(ason.getDouble("amount", 0.0)))
                dialogView_item.setText(R.id.detail_content_3, ason.getString("tool", ""))
                dialogView_item.setText(R.id.detail_content_4, ason.getString("reason", ""))
                dialogView_item.setText(R.id.detail_content_5, ason.getString("memo", ""))
            }
        }
    }

    /**
     * Loads the approval's task history by process instance id and appends the tasks to the list.
     */
    override fun initData() {
        if (approve == null) {
            return
        }
        val taskVo = Ason()
        taskVo.put("procInstId", approve?.procInstId)
        Https.getInstance(mActivity).setParams("taskVo", taskVo.toString()).executeData("/act/getTaskInfo", object : OnOkGo<JSONArray>() {
            override fun onSuccess(result: JSONArray) {
                // Converts each JSON object into an ApproveTask before the adapter is told to
                // redraw.
                datas.addAll(Ason.deserializeList(AsonArray<Ason>(result.toString()), ApproveTask::class.java))
                adapter.notifyDataSetChanged()
            }

            override fun onError(error: String) {
                XToast.normal(error)
            }
        })
    }

    /**
     * Pairs with the registration in onStart so the fragment stops getting events once finished.
     */
    override fun onFinish() {
        super.onFinish()
        EventBus.getDefault().unregister(this)
    }

    override fun onStart() {
        super.onStart()
        // onStart can run more than once, and the check avoids registering twice.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
    }

    /**
     * Because the subscription is sticky, the last posted Approve is delivered as soon as
     * registration happens, even if it was posted earlier. It runs on the main thread because it
     * changes views.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onReceive(value: Approve) {
        this.approve = value
        // For procInstName "X" with one parameter whose paramDesc is "Days" and paramValue is "3",
        // the title becomes "申请事项：X\nDays:3".
        var title = "申请事项：${value.procInstName}"
        this.map.clear()
        value.paramList.forEach {
            title += "\n${it.get("paramDesc", "")}:${it.get("paramValue", "")}"
            map[it.get("paramName", "")] = it.get("paramValue", "")
        }
        val approve_title = requireView().findViewById<TextView>(R.id.approve_title)
        approve_title.text = title
        // The delete reason is written only when one is present; otherwise the view keeps its
        // layout text.
        if (value.deleteReason != "") {
            val approve_del = requireView().findViewById<TextView>(R.id.approve_del)
            approve_del.text = value.deleteReason
        }
        //查看明细
        if (value.detail.getString("api", "") == "") {
            val btn_detail = requireView().findViewById<Button>(R.id.approve_btn_detail)
            btn_detail.visibility = View.GONE
        } else {
            val btn_detail = requireView().findViewById<Button>(R.id.approve_btn_detail)
            btn_detail.visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.approve_btn_detail).setOnClickListener {
                getDetail(value.detail.getString("api", "")!!, value.detail.getString("sn", "")!!)
            }
        }
        // Runs after approve is assigned so that initData's null guard lets the task request go
        // out.
        initData()
    }
}
