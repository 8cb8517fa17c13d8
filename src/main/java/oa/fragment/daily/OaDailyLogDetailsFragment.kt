/*
 * Shows one daily work log handed over by the host activity and lets the user read, add and delete
 * comments on it. initView creates three list adapters over empty lists for the day's events,
 * problems and next-day plans, plus a comment adapter over datas, and wires the title bar and the
 * comment popup. initData then reads the log, fills the header texts and the three lists, and
 * calls getComments to load the comments from the server. comment and del post to the server and,
 * on success, change datas and refresh the comment adapter.
 */
package oa.fragment.daily

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import base.base.BaseFragment
import base.bean.main.User
import base.http.Https
import base.http.OnOkGo

import com.afollestad.ason.Ason
import com.base.adapter.CommonAdapter
import com.base.adapter.ViewHolder
import com.base.utils.XAsonUtils
import com.base.utils.XDateUtils
import com.base.views.XToast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lxj.xpopup.XPopup

import java.util.Date

import oa.R
import oa.bean.LogComment
import oa.bean.OADailyDisplayList
import oa.bean.OADailyDisplayListTodayEvent
import oa.bean.OADailyDisplayListTodayProblem
import oa.bean.OADailyDisplayListTomorrowPlan
import oa.fragment.comment.CommentPopupEditText
import oa.utils.ListViewEC

import org.json.JSONArray

/**
 * @ function 工作日志详情
 */
class OaDailyLogDetailsFragment : BaseFragment() {
    //流水账列表
    private lateinit var todayEventDatas: MutableList<OADailyDisplayListTodayEvent>
    //疑难列表
    private lateinit var todayProblemDatas: MutableList<OADailyDisplayListTodayProblem>
    //计划列表
    private lateinit var tomorrowPlanDatas: MutableList<OADailyDisplayListTomorrowPlan>
    //流水账适配器
    private lateinit var todayEventAdapter: CommonAdapter<OADailyDisplayListTodayEvent>
    //疑难适配器
    private lateinit var todayProblemAdapter: CommonAdapter<OADailyDisplayListTodayProblem>
    //计划适配器
    private lateinit var tomorrowPlanAdapter: CommonAdapter<OADailyDisplayListTomorrowPlan>
    //实体
    private var repair: OADailyDisplayList? = null
    //评论

    private lateinit var adapter: BaseQuickAdapter<LogComment, BaseViewHolder>
    /**
     * Built lazily on first use, which happens in initView, so mActivity is already set when the
     * popup is constructed.
     */
    private val commentPopupEditText: CommentPopupEditText by lazy {
        CommentPopupEditText(mActivity)
    }
    /**
     * Backing list for the comment adapter; getComments replaces its contents, comment appends to
     * it and del removes from it, each followed by notifyDataSetChanged.
     */
    private val datas = arrayListOf<LogComment>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_oa_daily_log_details)
    }

    /**
     * Must run before initData, because initData adds to the lateinit lists created here; using
     * them earlier throws UninitializedPropertyAccessException.
     */
    override fun initView() {
        requireView().findViewById<TextView>(R.id.title_text).setText("日志详情")
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        // Text sent from the popup goes straight to comment, which posts it under the current
        // log's workId.
        commentPopupEditText.setCallBack(object : CommentPopupEditText.CallBack {
            override fun onSend(result: String) {
                comment(result)
            }
        })
        //listView初始化
        todayEventDatas = ArrayList<OADailyDisplayListTodayEvent>()
        // Each adapter below wraps one of these list instances, so initData adds rows by mutating
        // these same lists rather than by assigning new ones.
        todayProblemDatas = ArrayList<OADailyDisplayListTodayProblem>()
        tomorrowPlanDatas = ArrayList<OADailyDisplayListTomorrowPlan>()
        //流水账
        todayEventAdapter = object : CommonAdapter<OADailyDisplayListTodayEvent>(
            mActivity,
            todayEventDatas,
            R.layout.layout_item_oa_daily_display_list_log_today_event
        ){
            // Each event row shows the matter and its result.
            override fun convert(viewHolder: ViewHolder, item: OADailyDisplayListTodayEvent) {
                viewHolder.setText(R.id.oa_daily_log_event, item.matters)
                viewHolder.setText(R.id.oa_daily_log_situation, item.results)

            }
        }
        val listViewToadyEvent  = requireView().findViewById<ListViewEC>(R.id.work_listView_today)
        listViewToadyEvent.adapter = todayEventAdapter
        //疑难
        todayProblemAdapter = object : CommonAdapter<OADailyDisplayListTodayProblem>(
            mActivity,
            todayProblemDatas,
            R.layout.layout_item_oa_daily_display_list_log_today_problem
        ) {
            // Each problem row shows the difficult question and how it was worked around.
            override fun convert(viewHolder: ViewHolder, item: OADailyDisplayListTodayProblem) {
                viewHolder.setText(R.id.oa_daily_log_problem, item.difficultQuestions)
                viewHolder.setText(R.id.oa_daily_log_handle, item.workaround)
            }

        }
        val listViewToadyProblem  = requireView().findViewById<ListViewEC>(R.id.work_listView_today_problem)
        listViewToadyProblem.adapter = todayProblemAdapter
        //计划
        tomorrowPlanAdapter = object : CommonAdapter<OADailyDisplayListTomorrowPlan>(
            mActivity,
            tomorrowPlanDatas,
            R.layout.layout_item_oa_daily_display_list_log_tomorrow
        ){
            // Each plan row shows the concrete plan and its target.
            override fun convert(viewHolder: ViewHolder, item: OADailyDisplayListTomorrowPlan) {
                viewHolder.setText(R.id.oa_daily_log_plan, item.specificPlans)
                viewHolder.setText(R.id.oa_daily_log_target, item.tomTarget)
            }
        }
        val listViewTomorrowPlan  = requireView().findViewById<ListViewEC>(R.id.work_listView_tomorrow)
        listViewTomorrowPlan.adapter = tomorrowPlanAdapter
        //评论
        adapter = OaDailyLogDetailsFragmentInitViewClosure6(
            this,
            R.layout.layout_oa_issue_detail_log_daily, datas
        )
        requireView().findViewById<RecyclerView>(R.id.recyclerView_log).setAdapter(adapter)
        requireView().findViewById<RecyclerView>(R.id.recyclerView_log).layoutManager = LinearLayoutManager(mActivity)
        // Clears any view animation set on the list.
        requireView().findViewById<RecyclerView>(R.id.recyclerView_log).setAnimation(null)
        requireView().findViewById<TextView>(R.id.comment_text_log).setOnClickListener {
            // Opens the comment popup with the soft keyboard already raised; sending from it
            // triggers the callback set above.
            XPopup.Builder(mActivity).autoOpenSoftInput(true).asCustom(commentPopupEditText).show()
        }
    }

    override fun initData() {
        // Reads the log stored under the key "OaDailyDisplayList", with null as the default when
        // nothing is stored there.
        repair = mActivity.get<OADailyDisplayList>("OaDailyDisplayList", null)
        if (repair == null) {
            XToast.normal("系统出错")
        } else {
            val timestamp = repair!!.finishTime
            val date = Date(timestamp)
            val formatTime = XDateUtils.getFormatDateTime(date, "yyyy-MM-dd")
            // A finishTime whose local date formats as 1970-01-01, such as 0 when the device zone
            // is UTC or east of it, is shown as a single space instead of a date.
            if (formatTime == "1970-01-01"){
                requireView().findViewById<TextView>(R.id.daily_work_plan_time).setText(" ")
            }else {
                requireView().findViewById<TextView>(R.id.daily_work_plan_time).setText(
                    XDateUtils.getFormatDateTime(
                        Date(repair!!.finishTime),
                        "yyyy-MM-dd"
                    )
                )
            }
            // Builds the heading as the user name, two spaces, the fill date as yyyy-MM-dd, and
            // the summary suffix.
            requireView().findViewById<TextView>(R.id.toay_work_time).setText(
                repair!!.userName + "  " + XDateUtils.getFormatDateTime(
                    Date(repair!!.fillDate),
                    "yyyy-MM-dd"
                )  + " 工作总结"
            )
            // Concatenating with "" turns the value into a String, so an Int count is shown as
            // text rather than taken as a string resource id by setText(int).
            requireView().findViewById<TextView>(R.id.daily_work_all).setText("" + repair!!.workItems)

            requireView().findViewById<TextView>(R.id.daily_work_done).setText("" + repair!!.itemsDone)

            requireView().findViewById<TextView>(R.id.daily_work_undone).setText("" + repair!!.itemsUnfinished)

            requireView().findViewById<TextView>(R.id.daily_work_undone_reason).setText(repair!!.unfCause)
            // An empty experience is replaced by a placeholder message.
            if (repair!!.experience.equals("")) {
                requireView().findViewById<TextView>(R.id.daily_work_summary_content).setText("暂无工作日志")
            } else {
                requireView().findViewById<TextView>(R.id.daily_work_summary_content).setText(repair!!.experience)
            }
            // Counts the characters actually displayed, so when the placeholder is shown the count
            // is that of the placeholder (6), not 0.
            requireView().findViewById<TextView>(R.id.daily_work_summary_limit).setText("${requireView().findViewById<TextView>(R.id.daily_work_summary_content).length()} 字")
            //当天任务列表循环展示
            for (wmHe in repair!!.completeList) {
                val employLaborHourEntity = OADailyDisplayListTodayEvent()
                employLaborHourEntity.matters = wmHe.matters
                employLaborHourEntity.results = wmHe.results
                todayEventDatas.add(employLaborHourEntity)
            }
            //疑难列表
            for (wmLebe in repair!!.workQuestionList) {
                val maintRepairsLaborHourEntity = OADailyDisplayListTodayProblem()
                maintRepairsLaborHourEntity.difficultQuestions  = wmLebe.difficultQuestions
                maintRepairsLaborHourEntity.workaround = wmLebe.workaround
                todayProblemDatas.add(maintRepairsLaborHourEntity)
            }
            //计划列表
            for (wmAe in repair!!.workTomPlanList) {
                val maintRepairsAttachmentsEntity = OADailyDisplayListTomorrowPlan()
                maintRepairsAttachmentsEntity.specificPlans = wmAe.specificPlans
                maintRepairsAttachmentsEntity.tomTarget = wmAe.tomTarget
                tomorrowPlanDatas.add(maintRepairsAttachmentsEntity)
            }

            // Called only on this branch, so getComments can rely on repair being non-null.
            getComments()
        }
    }

    /**
     * Deletes the comment by its commentsId; the local list and the empty label are updated only
     * after the server reports success.
     */
    fun del(item: LogComment) {
        val messages = Ason()
            .put("commentsId", item.commentsId)
        Log.d("test", "3,删除")

        Https.getInstance(mActivity)
            .setParams("comments", messages.toString())
            .setDefaultDialog(false)
            .setDisDialog(false)
            .executeData(
                "/wokcomments/deleteWorkComments",
                object : OnOkGo<String>() {
                    override fun onSuccess(result: String) {
                        Log.d("test", "4,删除完成")
                        // The server's reply text is shown to the user as is.
                        XToast.normal(result)
                        // Removes by equality, so the first element of datas equal to item is the
                        // one taken out.
                        datas.remove(item)
                        // Shows the empty label when the last comment has been removed, hides it
                        // otherwise.
                        if (datas.size == 0) {
                            requireView().findViewById<TextView>(R.id.empty_log).visibility = View.VISIBLE
                        } else {
                            requireView().findViewById<TextView>(R.id.empty_log).visibility = View.GONE
                        }
                        adapter.notifyDataSetChanged()
                    }

                    override fun onError(error: String) {
                        XToast.normal(error)
                    }
                })

    }

    /**
     * Fetches every comment for the current workId and replaces datas with the parsed array, so
     * repeated calls do not duplicate entries.
     */
    private fun getComments() {
        Https.getInstance(mActivity)
            .setParams(
                "comments",
                XAsonUtils.getAson()
                    .put("workId", repair!!.workId)
                    .toString()
            )
            .setDefaultDialog(true)
            .setDisDialog(true)
            .executeData(
                "/wokcomments/selectWorkComments",
                object : OnOkGo<JSONArray>() {
                    override fun onSuccess(result: JSONArray) {
                        // Clearing first makes the list match the server's response exactly.
                        datas.clear()
                        // Each element of the JSON array becomes one LogComment via Ason
                        // deserialization.
                        datas.addAll(
                            Ason.deserializeList(
                                result.toString(),
                                LogComment::class.java
                            )
                        )
                        // The empty label's visibility follows whether any comments came back.
                        if (datas.size == 0) {
                            requireView().findViewById<TextView>(R.id.empty_log).visibility = View.VISIBLE
                        } else {
                            requireView().findViewById<TextView>(R.id.empty_log).visibility = View.GONE
                        }
                        adapter.notifyDataSetChanged()
                    }

                    override fun onError(s: String) {
                        XToast.normal(s)
                    }
                })

    }

    /**
     * 评论
     */
    fun comment(value: String) {

        // repair is assumed non-null here; the comment popup is reachable only after initView, and
        // a missing log only shows a toast in initData.
        val messages = Ason()
            .put("workId", repair!!.workId)
            .put("userName", User.get().tenant.memberName)
            .put("content", value)
            .put("userId", User.get().tenant.memberId)
        adapter.notifyDataSetChanged()


        Https.getInstance(mActivity)
            .setParams("comment", messages.toString())
            .setDefaultDialog(false)
            .setDisDialog(false)
            .executeData(
                "/wokcomments/savecomments",
                object : OnOkGo<Ason>() {
                    override fun onSuccess(result: Ason) {
                        // The server's returned object, not the locally typed text, is what gets
                        // added, so the row carries whatever fields the server filled in.
                        datas.add(
                            Ason.deserialize(
                                result,
                                LogComment::class.java
                            )
                        )
                        if (datas.size == 0) {
                            requireView().findViewById<TextView>(R.id.empty_log).visibility = View.VISIBLE
                        } else {
                            requireView().findViewById<TextView>(R.id.empty_log).visibility = View.GONE
                        }
                        adapter.notifyDataSetChanged()
                    }

                    override fun onError(error: String) {
                    }
                })
    }

}
