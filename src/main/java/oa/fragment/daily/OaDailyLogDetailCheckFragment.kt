/*
 * Shows one daily work log record and the comments on it, and lets the user add and delete
 * comments. `onCreate` sets the layout. `initView` builds three list adapters over empty lists,
 * plus a recycler adapter over `datas` and the comment popup. `initData` then reads the record
 * from the activity under "OaDailyDisplayListCheck", fills the header views, copies the record's
 * three sublists into the adapters' lists and finally calls `getComments`. The shared state is
 * `repair` and `datas`: every network callback changes `datas` and then calls
 * `notifyDataSetChanged` on `adapter`.
 */
package oa.fragment.daily

import android.os.Bundle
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

class OaDailyLogDetailCheckFragment : BaseFragment() {
    /**
     * Comment rows backing `adapter`. `getComments` replaces the whole list, `comment` appends one
     * row and `del` removes one row; each then refreshes the adapter and the empty-view
     * visibility.
     */
    private val datas = ArrayList<LogComment>()
    /**
     * Assigned in `initView`. The network callbacks touch it after that, so a reply arriving
     * before `initView` would hit an uninitialised lateinit.
     */
    internal lateinit var adapter: BaseQuickAdapter<LogComment, BaseViewHolder>
    /**
     * Stays null until `initData` reads it from the activity. `getComments` and `comment`
     * dereference it with `!!`, so they depend on `initData` having found a record.
     */
    private var repair: OADailyDisplayList? = null
    private lateinit var todayEventAdapter: CommonAdapter<OADailyDisplayListTodayEvent>
    private lateinit var todayProblemAdapter: CommonAdapter<OADailyDisplayListTodayProblem>
    private lateinit var tomorrowPlanAdapter: CommonAdapter<OADailyDisplayListTomorrowPlan>
    /**
     * These three lists are created in `initView` and handed to the adapters, so the adapters hold
     * these same instances. `initData` later appends to them, which is why `initView` must run
     * first.
     */
    private lateinit var todayEventDatas: MutableList<OADailyDisplayListTodayEvent>
    private lateinit var todayProblemDatas: MutableList<OADailyDisplayListTodayProblem>
    private lateinit var tomorrowPlanDatas: MutableList<OADailyDisplayListTomorrowPlan>
    /**
     * Built on first use, when the comment button is tapped or `initView` sets its callback, so
     * `mActivity` must already be available then.
     */
    private val commentPopupEditText by lazy { CommentPopupEditText(mActivity) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout set here is what every later `requireView()` lookup in this class searches.
        setContentView(R.layout.fragment_oa_daily_log_details_check)
    }

    override fun initView() {
        requireView().findViewById<TextView>(R.id.title_text).setText("日志详情")
        requireView().findViewById<LinearLayout>(R.id.title_back)
            .setOnClickListener { backTo() }
        // Text sent from the popup goes straight to `comment`, which posts it and appends the
        // saved comment to the list.
        commentPopupEditText.setCallBack(object : CommentPopupEditText.CallBack {
            override fun onSend(result: String) {
                comment(result)
            }
        })
        todayEventDatas = ArrayList<OADailyDisplayListTodayEvent>()
        todayProblemDatas = ArrayList<OADailyDisplayListTodayProblem>()
        tomorrowPlanDatas = ArrayList<OADailyDisplayListTomorrowPlan>()

        // Each row adapter copies two fields of its item into two TextViews of its row layout. The
        // other two adapters below follow the same pattern.
        todayEventAdapter = object :
            CommonAdapter<OADailyDisplayListTodayEvent>(
                mActivity, todayEventDatas, R.layout.layout_item_oa_daily_display_list_log_today_event
            ) {
            override fun convert(
                helper: ViewHolder,
                item: OADailyDisplayListTodayEvent
            ) {
                helper.setText(R.id.oa_daily_log_event, item.matters)
                helper.setText(R.id.oa_daily_log_situation, item.results)
            }
        }
        requireView().findViewById<ListViewEC>(R.id.work_listView_today_check)
            .setAdapter(todayEventAdapter)

        todayProblemAdapter = object :
            CommonAdapter<OADailyDisplayListTodayProblem>(
                mActivity,
                todayProblemDatas,
                R.layout.layout_item_oa_daily_display_list_log_today_problem
            ) {
            override fun convert(
                helper: ViewHolder,
                item: OADailyDisplayListTodayProblem
            ) {
                helper.setText(R.id.oa_daily_log_problem, item.difficultQuestions)
                helper.setText(R.id.oa_daily_log_handle, item.workaround)
            }
        }
        requireView().findViewById<ListViewEC>(R.id.work_listView_today_problem_check).setAdapter(
            todayProblemAdapter
        )

        tomorrowPlanAdapter = object :
            CommonAdapter<OADailyDisplayListTomorrowPlan>(
                mActivity,
                tomorrowPlanDatas,
                R.layout.layout_item_oa_daily_display_list_log_tomorrow
            ) {
            override fun convert(
                helper: ViewHolder,
                item: OADailyDisplayListTomorrowPlan
            ) {
                helper.setText(R.id.oa_daily_log_plan, item.specificPlans)
                helper.setText(R.id.oa_daily_log_target, item.tomTarget)
            }
        }
        requireView().findViewById<ListViewEC>(R.id.work_listView_tomorrow_check)
            .setAdapter(tomorrowPlanAdapter)



        // Comment adapter built from this fragment, a row layout and `datas`, so the callbacks'
        // changes to `datas` show once they call `notifyDataSetChanged`.
        adapter = OaDailyLogDetailCheckFragmentInitViewClosure6(this, R.layout.layout_oa_issue_detail_log_daily, datas)
        requireView().findViewById<RecyclerView>(R.id.recyclerView_log_check).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView_log_check).layoutManager =
            LinearLayoutManager(mActivity)
        // Clears any view animation set on the recycler itself.
        requireView().findViewById<RecyclerView>(R.id.recyclerView_log_check).animation = null

        // Tapping the comment text opens the popup with the soft keyboard opened automatically.
        requireView().findViewById<TextView>(R.id.comment_text_log_check).setOnClickListener {
            XPopup.Builder(mActivity).autoOpenSoftInput(true).asCustom(commentPopupEditText).show()
        }




    }

    override fun initData() {

        // Falls back to null when nothing is stored under the key, and null is handled just below.
        repair = mActivity.get<OADailyDisplayList?>("OaDailyDisplayListCheck", null)
        // With no record, a toast is shown and the method stops. The lists stay empty and comments
        // are never fetched, so `repair!!` elsewhere is not reached through this path.
        if (repair == null) {
            XToast.normal("系统出错")
            return;
        }

        // A finish time at the epoch means none was set, so it is shown blank
        if ((XDateUtils.getFormatDateTime(
                Date(repair!!.finishTime!!),
                "yyyy-MM-dd"
            ) == "1970-01-01")
        ) {
            requireView().findViewById<TextView>(R.id.daily_work_plan_time_check).text = " "
        } else {
            requireView().findViewById<TextView>(R.id.daily_work_plan_time_check).text =
                XDateUtils.getFormatDateTime(Date(repair!!.finishTime!!), "yyyy-MM-dd")
        }
        // Builds the header as name, a space, the fill date formatted yyyy-MM-dd, then the summary
        // suffix. A null `fillDate` throws at `!!`.
        requireView().findViewById<TextView>(R.id.toay_work_time_check).text =
            repair!!.userName + " " + XDateUtils.getFormatDateTime(
                Date(repair!!.fillDate!!),
                "yyyy-MM-dd"
            ) + " 工作总结"
        requireView().findViewById<TextView>(
            R.id.daily_work_all_check
        ).text = repair!!.workItems.toString()
        requireView().findViewById<TextView>(R.id.daily_work_done_check)
            .setText(repair!!.itemsDone.toString())
        requireView().findViewById<TextView>(R.id.daily_work_undone_check)
            .setText(repair!!.itemsUnfinished.toString())
        requireView().findViewById<TextView>(R.id.daily_work_undone_reason_check).text =
            repair!!.unfCause
        // Only an exact empty string selects the placeholder text; any other value, including
        // null, goes to the else branch.
        if (repair!!.experience == "") {
            requireView().findViewById<TextView>(R.id.daily_work_summary_content_check)
                .setText("暂无工作日志")
        } else {
            requireView().findViewById<TextView>(R.id.daily_work_summary_content_check).setText(
                repair!!.experience
            )
        }
        // Counts whatever the content view now holds, in characters. When `experience` is empty,
        // the count is therefore the length of the placeholder, not zero.
        requireView().findViewById<TextView>(R.id.daily_work_summary_limit_check).text =
            requireView().findViewById<TextView>(R.id.daily_work_summary_content_check).length()
                .toString() + " 字"


        // Each source item is copied field by field into a new display object, so the adapter
        // lists hold their own objects, separate from those in `repair`.
        for (dto in repair!!.completeList) {
            val event = OADailyDisplayListTodayEvent()
            event.matters = dto.matters
            event.results = dto.results
            todayEventDatas.add(event)
        }

        for (dto in repair!!.workQuestionList) {
            val problem = OADailyDisplayListTodayProblem()
            problem.difficultQuestions = dto.difficultQuestions
            problem.workaround = dto.workaround
            todayProblemDatas.add(problem)
        }

        for (dto in repair!!.workTomPlanList) {
            val plan = OADailyDisplayListTomorrowPlan()
            plan.specificPlans = dto.specificPlans
            plan.tomTarget = dto.tomTarget
            tomorrowPlanDatas.add(plan)
        }


        // Fetched last, after `repair` has been checked non-null, because the request body needs
        // `repair!!.workId`.
        getComments()
    }


    /**
     * Deletes a comment by its `commentsId`, sent under the "comments" parameter with both dialog
     * flags off. On success it toasts the server's string and removes `item` from `datas` using
     * list equality.
     */
    fun del(item: LogComment) {
        Https.getInstance(mActivity)
            .setParams("comments", Ason().apply {
                put("commentsId", item.commentsId)
            }.toString())
            .setDefaultDialog(false)
            .setDisDialog(false)
            .executeData(
                "/wokcomments/deleteWorkComments",
                object : OnOkGo<String>() {
                    override fun onSuccess(result: String) {
                        XToast.normal(result)
                        datas.remove(item)
                        // The empty view is shown only when the last comment has just been
                        // removed; otherwise it is hidden.
                        if (datas.size == 0) {
                            requireView().findViewById<TextView>(R.id.empty_log_check).visibility =
                                View.VISIBLE
                        } else {
                            requireView().findViewById<TextView>(R.id.empty_log_check).visibility =
                                View.GONE
                        }
                        adapter.notifyDataSetChanged()
                    }

                    override fun onError(error: String) {
                        XToast.normal(error)
                    }
                })
    }

    /**
     * Loads every comment for `repair.workId` with both dialog flags on. The JSON array reply is
     * deserialised into `LogComment` objects.
     */
    private fun getComments() {
        Https.getInstance(mActivity)
            .setParams("comments", XAsonUtils.getAson().put("workId", repair!!.workId).toString())
            .setDefaultDialog(true)
            .setDisDialog(true)
            .executeData("/wokcomments/selectWorkComments", object : OnOkGo<JSONArray>() {
                override fun onSuccess(result: JSONArray) {
                    // Clearing before `addAll` makes repeated calls replace the list instead of
                    // stacking duplicates.
                    datas.clear()
                    datas.addAll(
                        Ason.deserializeList(
                            result.toString(),
                            LogComment::class.java
                        )
                    )
                    // For example, a reply of `[]` leaves `datas` empty and shows the empty view,
                    // while three entries hide it.
                    if (datas.size == 0) {
                        requireView().findViewById<TextView>(R.id.empty_log_check).visibility =
                            View.VISIBLE
                    } else {
                        requireView().findViewById<TextView>(R.id.empty_log_check).visibility =
                            View.GONE
                    }
                    adapter.notifyDataSetChanged()
                }

                override fun onError(s: String) {
                    XToast.normal(s)
                }

            })
    }

    /**
     * Posts a new comment made of the log's `workId`, the current tenant's member name and id, and
     * the text from the popup. The saved comment returned by the server is appended to `datas`.
     */
    fun comment(value: String) {
        val ason = Ason()
        ason.put("workId", repair!!.workId)
        ason.put("userName", User.get().tenant.memberName)
        ason.put("content", value)
        ason.put("userId", User.get().tenant.memberId)
        // Runs before the request is sent, so at this point it only redraws the rows already in
        // `datas`.
        adapter.notifyDataSetChanged()
        Https.getInstance(mActivity)
            .setParams("comment", ason.toString())
            .setDefaultDialog(false)
            .setDisDialog(false)
            .executeData("/wokcomments/savecomments", object : OnOkGo<Ason>() {
                override fun onSuccess(result: Ason) {
                    // The server's reply is deserialised as one `LogComment` and added at the end,
                    // so the new comment appears last.
                    datas.add(Ason.deserialize(result, LogComment::class.java))
                    if (datas.size == 0) {
                        requireView().findViewById<TextView>(R.id.empty_log_check).visibility =
                            View.VISIBLE
                    } else {
                        requireView().findViewById<TextView>(R.id.empty_log_check).visibility =
                            View.GONE
                    }
                    adapter.notifyDataSetChanged()
                }

                // Errors from saving are dropped here with no toast, unlike in `del` and
                // `getComments`.
                override fun onError(error: String) {

                }
            })
    }

}
