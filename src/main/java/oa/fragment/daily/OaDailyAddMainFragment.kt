/*
 * Runs a screen for writing a daily work log. The log has three editable lists (today's work
 * items, today's problems, tomorrow's plans), three picked work-matter labels, a finish date, an
 * unfinished-reason text and a free-text summary. initView builds the lists, adapters, buttons and
 * text watchers, and initData then restores every value from SharedPreferences. Each edit is
 * written to storage as it happens, so an unsent draft is still there when the screen reopens.
 * When no work items come back from storage, the user can fill them from the tomorrow plans of the
 * latest saved log. upData checks the required parts and posts the whole draft as one JSON
 * parameter to /work/saveWork.
 */
package oa.fragment.daily

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import base.base.BaseFragment
import base.bean.main.User
import base.http.Https
import base.http.OnOkGo
import base.picker.SelectTimeHelper
import base.utils.SelectDialogHelper

import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.adapter.CommonAdapter
import com.base.adapter.ViewHolder
import com.base.utils.XAsonUtils
import com.base.utils.XDateUtils
import com.base.utils.XViewHelper
import com.base.views.XDialog
import com.base.views.XToast
import com.google.gson.Gson
import com.ruffian.library.widget.RTextView
import com.zhl.cbdialog.CBDialogBuilder

import java.util.ArrayList
import java.util.Date

import oa.R
import oa.bean.OADailyDisplayList
import oa.bean.OADailyDisplayListTodayEvent
import oa.bean.OADailyDisplayListTodayProblem
import oa.bean.OADailyDisplayListTomorrowPlan
import oa.bean.SelectWorkMatter
import oa.utils.ListViewEC

import org.jaaksi.pickerview.picker.TimePicker

/**
 * The lists and adapters are lateinit and are created only in initView. initData, the add dialogs,
 * initLoadData and upData all touch them, so they must run after initView, or the first access
 * throws UninitializedPropertyAccessException.
 */
class OaDailyAddMainFragment : BaseFragment() {

    /**
     * These are the backing lists shown on screen and sent on submit. Each adapter below holds the
     * same list instance, so every mutation must be followed by notifyDataSetChanged on the
     * matching adapter before the rows update.
     */
    internal lateinit var todayEventDatas: MutableList<OADailyDisplayListTodayEvent>
    internal lateinit var todayProblemDatas: MutableList<OADailyDisplayListTodayProblem>
    internal lateinit var tomorrowPlanDatas: MutableList<OADailyDisplayListTomorrowPlan>
    /**
     * Each adapter maps the two text fields of one bean onto two TextViews of its item layout; see
     * the convert overrides in initView.
     */
    internal lateinit var todayEventAdapter: CommonAdapter<OADailyDisplayListTodayEvent>
    internal lateinit var todayProblemAdapter: CommonAdapter<OADailyDisplayListTodayProblem>
    internal lateinit var tomorrowPlanAdapter: CommonAdapter<OADailyDisplayListTomorrowPlan>

    /**
     * These are the options for the three matter pickers. getSelectWorkMatter rebuilds them before
     * each picker opens.
     */
    private lateinit var selectWorkMatters: MutableList<SelectWorkMatter>
    private var listTodayEventDatas: MutableList<OADailyDisplayListTodayEvent>? = null
    private var listTodayProblemDatas: MutableList<OADailyDisplayListTodayProblem>? = null
    private var listTomorrowPlanDatas: MutableList<OADailyDisplayListTomorrowPlan>? = null
    private var loadPaleDatas: MutableList<OADailyDisplayListTodayEvent>? = null
    /**
     * Holds the rows of the most recent /work/selectWorkLatest reply. It is cleared on each
     * success, so only that reply's rows are read.
     */
    private val temp = ArrayList<OADailyDisplayList>()

    /**
     *所有工作事项
     */
    private var selectWorkAll = ""

    /**
     * 已完成工作事项
     */
    private var selectWorkDone = ""

    /**
     * 未完成工作事项
     */
    private var selectWorkUnDone = ""

    /**
     * Sets the layout that every requireView lookup in this class expects to contain the
     * referenced ids.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_oa_daily_add_main)
    }

    /**
     * Creates the three lists and adapters, attaches each adapter to its ListViewEC, and hooks up
     * every button and text watcher. Views are looked up with requireView on each use rather than
     * cached, so each handler needs the fragment's view to still exist when it runs.
     */
    override fun initView() {
        requireView().findViewById<TextView>(R.id.title_text)
            .setText("添加工作日志")
        requireView().findViewById<LinearLayout>(R.id.title_back)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    backTo()
                }
            })

        selectWorkMatters = ArrayList<SelectWorkMatter>()

        // The lists start empty; initData, initLoadData and the add dialogs fill them later, and
        // the adapters keep references to these exact instances.
        todayEventDatas = ArrayList<OADailyDisplayListTodayEvent>()
        todayProblemDatas = ArrayList<OADailyDisplayListTodayProblem>()
        tomorrowPlanDatas = ArrayList<OADailyDisplayListTomorrowPlan>()

        todayEventAdapter = object :
            CommonAdapter<OADailyDisplayListTodayEvent>(
                mActivity,
                todayEventDatas,
                R.layout.layout_item_oa_daily_display_list_log_today_event
            ) {
            override fun convert(
                holder: ViewHolder,
                todayEventData: OADailyDisplayListTodayEvent
            ) {
                // matters fills the event column and results fills the situation column.
                // initLoadData fills these two fields from a plan's specificPlans and tomTarget.
                holder.setText(R.id.oa_daily_log_event, todayEventData.matters)
                holder.setText(R.id.oa_daily_log_situation, todayEventData.results)
            }
        }
        requireView().findViewById<ListViewEC>(R.id.work_today).setAdapter(todayEventAdapter)

        todayProblemAdapter = object :
            CommonAdapter<OADailyDisplayListTodayProblem>(
                mActivity,
                todayProblemDatas,
                R.layout.layout_item_oa_daily_display_list_log_today_problem
            ) {
            override fun convert(
                holder: ViewHolder,
                todayProblemData: OADailyDisplayListTodayProblem
            ) {
                // difficultQuestions fills the problem column and workaround fills the handling
                // column.
                holder.setText(R.id.oa_daily_log_problem, todayProblemData.difficultQuestions)
                holder.setText(R.id.oa_daily_log_handle, todayProblemData.workaround)
            }
        }
        requireView().findViewById<ListViewEC>(R.id.work_today_problem)
            .setAdapter(todayProblemAdapter)

        tomorrowPlanAdapter =
            object : CommonAdapter<OADailyDisplayListTomorrowPlan>(
                mActivity,
                tomorrowPlanDatas,
                R.layout.layout_item_oa_daily_display_list_log_tomorrow
            ) {
                override fun convert(
                    holder: ViewHolder,
                    tomorrowPlanDatas: OADailyDisplayListTomorrowPlan
                ) {
                    // specificPlans fills the plan column and tomTarget fills the target column.
                    holder.setText(R.id.oa_daily_log_plan, tomorrowPlanDatas.specificPlans)
                    holder.setText(R.id.oa_daily_log_target, tomorrowPlanDatas.tomTarget)
                }
            }
        requireView().findViewById<ListViewEC>(R.id.work_plan).setAdapter(tomorrowPlanAdapter)


        /*今日工作事项*/
        requireView().findViewById<ListViewEC>(R.id.work_today)
            .setOnItemClickListener(OaDailyAddMainFragmentInitViewClosure5(this))

        // Tap and long-press handling for all three lists lives in separate listener classes that
        // each receive this fragment.
        requireView().findViewById<ListViewEC>(R.id.work_today)
            .setOnItemLongClickListener(OaDailyAddMainFragmentInitViewClosure6(this))

        /*今日工作问题*/
        requireView().findViewById<ListViewEC>(R.id.work_today_problem)
            .setOnItemClickListener(OaDailyAddMainFragmentInitViewClosure7(this))

        requireView().findViewById<ListViewEC>(R.id.work_today_problem)
            .setOnItemLongClickListener(OaDailyAddMainFragmentInitViewClosure8(this))

        /*明日工作计划*/
        requireView().findViewById<ListViewEC>(R.id.work_plan)
            .setOnItemClickListener(OaDailyAddMainFragmentInitViewClosure9(this))

        requireView().findViewById<ListViewEC>(R.id.work_plan)
            .setOnItemLongClickListener(OaDailyAddMainFragmentInitViewClosure10(this))

        //选择事项点击事件
        requireView().findViewById<LinearLayout>(R.id.select_work_all)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    showWorkAll()
                }
            })
        requireView().findViewById<LinearLayout>(R.id.select_work_done)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    showWorkDone()
                }
            })
        requireView().findViewById<LinearLayout>(R.id.select_work_undone)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    showWorkUnDone()
                }
            })
        requireView().findViewById<LinearLayout>(R.id.select_work_time)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    showTime()
                }
            })

        //添加今日工作事项、工作问题、明日工作计划
        requireView().findViewById<LinearLayout>(R.id.daily_work_item_add)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    showItemTodayWork()
                }
            })
        requireView().findViewById<LinearLayout>(R.id.daily_work_issue_add)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    showItemTodayWorkProblem()
                }
            })
        requireView().findViewById<LinearLayout>(R.id.daily_work_plan_add)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    showItemWorkPlan()
                }
            })

        // Submit runs upData, which validates the form before anything is sent.
        requireView().findViewById<RTextView>(R.id.daily_work_submit)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    upData()
                }
            })

        // Saves the unfinished reason under the undoneReason key on every keystroke, so the stored
        // draft stays current even if the screen closes without a submit.
        requireView().findViewById<EditText>(R.id.daily_work_undone_reason)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    saveData(
                        mActivity,
                        "undoneReason",
                        requireView().findViewById<EditText>(R.id.daily_work_undone_reason)
                            .text.toString()
                    )
                }

                override fun afterTextChanged(s: Editable) {
                }
            })

        requireView().findViewById<EditText>(R.id.daily_work_summary_content)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    // The counter shows the character count followed by 字; for example, a
                    // 12-character summary shows 12字. This code only displays the count and does
                    // not cut the text.
                    val length = s.length
                    requireView().findViewById<TextView>(R.id.daily_work_summary_limit)
                        .text = length.toString() + "字"

                    saveData(
                        mActivity,
                        "workContent",
                        requireView().findViewById<EditText>(R.id.daily_work_summary_content)
                            .text.toString()
                    )
                }

                override fun afterTextChanged(s: Editable) {
                }
            })
    }

    /**
     * Restores the draft written by the watchers, pickers, date picker and add dialogs. If the
     * text watchers from initView are already attached, the setText calls below fire them, which
     * re-saves the same values and refreshes the summary counter.
     */
    override fun initData() {
        var selectWorkAll = getData(mActivity, "selectWorkAll")
        var selectWorkDone = getData(mActivity, "selectWorkDone")
        var selectWorkUnDone = getData(mActivity, "selectWorkUnDone")

        // An empty value means nothing was picked. In that case the label and its caption are left
        // as the layout defines them, and the field keeps its "" default.
        if (selectWorkAll.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.daily_work_all).text = selectWorkAll
            this.selectWorkAll = selectWorkAll
            requireView().findViewById<TextView>(R.id.daily_work_all_text).visibility = View.VISIBLE
        }
        if (selectWorkDone.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.daily_work_done).text = selectWorkDone
            this.selectWorkDone = selectWorkDone
            requireView().findViewById<TextView>(R.id.daily_work_done_text).visibility = View.VISIBLE
        }
        if (selectWorkUnDone.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.daily_work_undone).text = selectWorkUnDone
            this.selectWorkUnDone = selectWorkUnDone
            requireView().findViewById<TextView>(R.id.daily_work_undone_text).visibility =
                View.VISIBLE
        }

        // workContent and undoneReason are the keys the two text watchers save under, and
        // formatDateTime is the key showTime saves under. Missing values come back as "" and still
        // go to setText, which clears the view.
        var workContent = getData(mActivity, "workContent")
        requireView().findViewById<EditText>(R.id.daily_work_summary_content).setText(workContent)

        var undoneReason = getData(mActivity, "undoneReason")
        requireView().findViewById<EditText>(R.id.daily_work_undone_reason).setText(undoneReason)

        var finishTime = getData(mActivity, "formatDateTime")
        requireView().findViewById<TextView>(R.id.daily_work_plan_time).text = finishTime


        // Each list is stored as JSON in a preferences file named after the key, which is the same
        // layout saveData uses. A missing entry reads as "" and skips the restore.
        val sp = mActivity.getSharedPreferences("todayEventDatas", Context.MODE_PRIVATE)
        val todayEventData: String? = sp.getString("todayEventDatas", "")
        if (todayEventData != "") {
            val type = OaDailyAddMainFragmentInitDataClosure().type
            listTodayEventDatas =
                Gson().fromJson(todayEventData, type)
            // The on-screen list is filled by Ason from the same JSON string. The items are
            // appended after whatever the list already holds.
            todayEventDatas.addAll(
                Ason.deserializeList(
                    todayEventData.toString(),
                    OADailyDisplayListTodayEvent::class.java
                )
            )
            todayEventAdapter.notifyDataSetChanged()
        }

        val spProblem =
            mActivity.getSharedPreferences("todayProblemDatas", Context.MODE_PRIVATE)
        val todayProblemData: String? = spProblem.getString("todayProblemDatas", "")
        if (todayProblemData != "") {
            val type = OaDailyAddMainFragmentInitDataClosure2().type
            listTodayProblemDatas =
                Gson().fromJson(todayProblemData, type)
            todayProblemDatas.addAll(
                Ason.deserializeList(
                    todayProblemData.toString(),
                    OADailyDisplayListTodayProblem::class.java
                )
            )
            todayProblemAdapter.notifyDataSetChanged()
        }

        val spTomorrowPlan =
            mActivity.getSharedPreferences("tomorrowPlanDatas", Context.MODE_PRIVATE)
        val tomorrowPlanData: String? = spTomorrowPlan.getString("tomorrowPlanDatas", "")
        if (tomorrowPlanData != "") {
            val type = OaDailyAddMainFragmentInitDataClosure3().type
            listTomorrowPlanDatas =
                Gson().fromJson(tomorrowPlanData, type)
            tomorrowPlanDatas.addAll(
                Ason.deserializeList(
                    tomorrowPlanData.toString(),
                    OADailyDisplayListTomorrowPlan::class.java
                )
            )
            tomorrowPlanAdapter.notifyDataSetChanged()
        }

        // The prefill is offered only when no work items were restored. Button index 0 loads the
        // latest plans; any other index just dismisses the prompt.
        if (todayEventDatas.size == 0) {
            XDialog.getInstance(mActivity)
                .setWarm("是否填充最近的工作计划？")
                .setCancelBtn("取消").setConfirmBtn("确认").setOnBtnClick(object :
                    CBDialogBuilder.onDialogbtnClickListener {
                    override fun onDialogbtnClick(context: Context?, dialog: Dialog?, which: Int) {
                        when (which) {
                            0 -> {
                                initLoadData()
                            }
                            else -> {
                                XDialog.dismiss()
                            }
                        }
                    }
                })
                .show()
        }
    }

    /**
     * 初始化加载最近数据
     */
    private fun initLoadData() {
        // Requests page 1 with a page size of 1, filtered by the current member's id, so at most
        // one row is expected back.
        Https.getInstance(mActivity)
            .setParams(
                "paging",
                XAsonUtils.getAson().put("pageIndex", 1).put("pageSize", 1).toString()
            )
            .setParams(
                "queryParam",
                XAsonUtils.getAson().put("userId", User.get().tenant.memberId).toString()
            )
            .executeData("/work/selectWorkLatest", object : OnOkGo<Ason>() {
                override fun onSuccess(result: Ason) {
                    temp.clear()
                    temp.addAll(
                        Ason.deserializeList(result.get("rows", AsonArray()), OADailyDisplayList::class.java)
                    )
                    // An empty rows array ends the method here without touching the list or
                    // storage.
                    val workResult = temp.firstOrNull() ?: return
                    // Each tomorrow plan of that log becomes one of today's items, with
                    // specificPlans going to matters and tomTarget going to results. A log with 3
                    // plans appends 3 items after any that are already present.
                    for(item in workResult.workTomPlanList){
                        val ent = OADailyDisplayListTodayEvent()
                        ent.matters = item.specificPlans
                        ent.results = item.tomTarget
                        todayEventDatas.add(ent)
                    }
                    todayEventAdapter.notifyDataSetChanged()
                    // The whole list is re-serialized and written under the same file and key that
                    // initData reads, replacing the previous JSON.
                    val json = Gson().toJson(todayEventDatas)
                    val sp =
                        mActivity.getSharedPreferences("todayEventDatas", Context.MODE_PRIVATE)
                    sp.edit().putString("todayEventDatas", json).apply()

                }

                // A failure is only shown as a toast; the list and storage are left as they were.
                override fun onError(s: String) {
                    XToast.normal(s)
                }
            })
    }

    /**
     * 时间选择器
     */
    private fun showTime() {
        // The chosen date is kept as a date-only yyyy-MM-dd string. It is shown in
        // daily_work_plan_time, saved under formatDateTime, and later sent as finishTime by
        // upData.
        SelectTimeHelper.timePicker(
            mActivity, 7,
            object : TimePicker.OnTimeSelectListener {
                override fun onTimeSelect(picker: TimePicker?, date: Date) {
                    val timestamp: Long = date.time
                    val formatDateTime = XDateUtils.getFormatDateTime(Date(timestamp), "yyyy-MM-dd")
                    requireView().findViewById<TextView>(R.id.daily_work_plan_time).text =
                        formatDateTime
                    saveData(mActivity, "formatDateTime", formatDateTime)
                }
            })
    }

    /**
     * 赋值数据
     */
    private fun getSelectWorkMatter() {
        // The list is cleared first so that repeated picker opens don't grow it. The range 0..100
        // is inclusive, which gives 101 options with ids 0 to 100 and labels "0" to "100".
        selectWorkMatters.clear()
        for (i in 0..100) {
            val selectWorkMatter = SelectWorkMatter()
            selectWorkMatter.id = i
            selectWorkMatter.lable = (i).toString()
            selectWorkMatters.add(selectWorkMatter)
        }
    }

    /**
     * 所有工作事项
     */
    private fun showWorkAll() {
        // The picked name becomes both the displayed and the stored value. The callback must pass
        // a non-null name, because !! throws otherwise.
        getSelectWorkMatter()
        SelectDialogHelper.showCustomSelect(
            mActivity,
            selectWorkMatters,
            "选择工作事项",
            object : SelectDialogHelper.ObjectBack {
                override fun onBack(name: String?, position: Int) {
                    selectWorkAll = name!!
                    requireView().findViewById<TextView>(R.id.daily_work_all).text = selectWorkAll
                    requireView().findViewById<TextView>(R.id.daily_work_all_text).visibility =
                        View.VISIBLE
                    // The value is saved under selectWorkAll so initData can restore it. upData
                    // tests the daily_work_all TextView rather than this field, and the two are
                    // always set together here and in initData.
                    saveData(mActivity, "selectWorkAll", selectWorkAll)
                }
            })
    }

    /**
     * Follows the same flow as showWorkAll, keyed on selectWorkDone. upData requires the
     * daily_work_done text to be non-empty.
     */
    private fun showWorkDone() {
        getSelectWorkMatter()
        SelectDialogHelper.showCustomSelect(
            mActivity,
            selectWorkMatters,
            "选择已完成工作事项",
            object : SelectDialogHelper.ObjectBack {
                override fun onBack(name: String?, position: Int) {
                    selectWorkDone = name!!
                    requireView().findViewById<TextView>(R.id.daily_work_done).text = selectWorkDone
                    requireView().findViewById<TextView>(R.id.daily_work_done_text).visibility =
                        View.VISIBLE
                    saveData(mActivity, "selectWorkDone", selectWorkDone)
                }
            })
    }

    /**
     * Follows the same flow again, keyed on selectWorkUnDone. This value is optional on submit and
     * is sent as itemsUnfinished.
     */
    private fun showWorkUnDone() {
        getSelectWorkMatter()
        SelectDialogHelper.showCustomSelect(
            mActivity,
            selectWorkMatters,
            "选择未完成工作事项",
            object : SelectDialogHelper.ObjectBack {
                override fun onBack(name: String?, position: Int) {
                    selectWorkUnDone = name!!
                    requireView().findViewById<TextView>(R.id.daily_work_undone).text =
                        selectWorkUnDone
                    requireView().findViewById<TextView>(R.id.daily_work_undone_text).visibility =
                        View.VISIBLE
                    saveData(mActivity, "selectWorkUnDone", selectWorkUnDone)
                }
            })
    }

    /**
     * 添加今日工作事项
     */
    private fun showItemTodayWork() {
        // Inflates the add-item dialog. Its two EditTexts are read only when confirm is pressed,
        // and cancel uses a separate listener object.
        val view = XViewHelper(mActivity, R.layout.layout_open_detail_dialog_reviews)
        val editWorkEvent: EditText = view.getView(R.id.work_event)
        val editWorkSituation: EditText = view.getView(R.id.work_situation)
        view.setOnClickListener(R.id.cancel, OaDailyAddMainFragmentShowItemTodayWorkClosure)
        view.setOnClickListener(R.id.confirm, object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only the work item text is required, and the situation may be empty. Only exact
                // "" is rejected, so text made only of spaces counts as filled.
                if (editWorkEvent.text.toString() == "") {
                    XDialog.getInstance(mActivity)
                        .setWarm("请输入工作事项").setCancelBtn("")
                        .setOnBtnClick(OaDailyAddMainFragmentShowItemTodayWorkClosure2x1)
                        .show()
                } else {
                    // The dialog is dismissed before the item is built, and each confirm adds
                    // exactly one new item to the end of the list.
                    XDialog.dismiss()
                    val todayEventData = OADailyDisplayListTodayEvent()
                    todayEventData.matters = editWorkEvent.text.toString()
                    todayEventData.results = editWorkSituation.text.toString()

                    todayEventDatas.add(todayEventData)
                    todayEventAdapter.notifyDataSetChanged()

                    // The full list, not just the new item, is written back, so the stored JSON
                    // matches the rows on screen.
                    val json = Gson().toJson(todayEventDatas)
                    val sp =
                        mActivity.getSharedPreferences("todayEventDatas", Context.MODE_PRIVATE)
                    sp.edit().putString("todayEventDatas", json).apply()
                }
            }
        })
        XDialog.getInstance(mActivity)
            .setCustomView(view.convertView).setWidth(0.9f).show()
    }

    /**
     * 添加今日工作问题
     */
    private fun showItemTodayWorkProblem() {
        // Uses the same pattern as showItemTodayWork for problems: difficultQuestions is required,
        // workaround is optional, and the whole list is stored under todayProblemDatas.
        val view =
            XViewHelper(mActivity, R.layout.layout_open_detail_dialog_reviews_work_problem)
        val editWorkEventProblem: EditText = view.getView(R.id.work_event_problem)
        val editWorkSituationProblem: EditText = view.getView(R.id.work_situation_problem)
        view.setOnClickListener(R.id.cancel_problem, OaDailyAddMainFragmentShowItemTodayWorkProblemClosure)
        view.setOnClickListener(R.id.confirm_problem, object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (editWorkEventProblem.text.toString() == "") {
                    XDialog.getInstance(mActivity)
                        .setWarm("请输入今日问题").setCancelBtn("")
                        .setOnBtnClick(OaDailyAddMainFragmentShowItemTodayWorkProblemClosure2x1)
                        .show()
                } else {
                    XDialog.dismiss()
                    val todayProblemData = OADailyDisplayListTodayProblem()
                    todayProblemData.difficultQuestions = editWorkEventProblem.text.toString()
                    todayProblemData.workaround = editWorkSituationProblem.text.toString()

                    todayProblemDatas.add(todayProblemData)
                    todayProblemAdapter.notifyDataSetChanged()

                    val json = Gson().toJson(todayProblemDatas)
                    val sp =
                        mActivity.getSharedPreferences("todayProblemDatas", Context.MODE_PRIVATE)
                    sp.edit().putString("todayProblemDatas", json).apply()
                }
            }
        })
        XDialog.getInstance(mActivity)
            .setCustomView(view.convertView).setWidth(0.9f).show()
    }

    /**
     * 添加明日工作计划
     */
    private fun showItemWorkPlan() {
        // Uses the same pattern for tomorrow's plans: specificPlans is required and tomTarget is
        // optional. These two fields are the ones initLoadData later copies into today's items.
        val view = XViewHelper(mActivity, R.layout.layout_open_detail_dialog_reviews_plan)
        val editWorkEventPlan: EditText = view.getView(R.id.work_event_plan)
        val editWorkSituationPlan: EditText = view.getView(R.id.work_situation_plan)
        view.setOnClickListener(R.id.cancel_plan, OaDailyAddMainFragmentShowItemWorkPlanClosure)
        view.setOnClickListener(R.id.confirm_plan, object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (editWorkEventPlan.text.toString() == "") {
                    XDialog.getInstance(mActivity)
                        .setWarm("请输入工作目标").setCancelBtn("")
                        .setOnBtnClick(OaDailyAddMainFragmentShowItemWorkPlanClosure2x1)
                        .show()
                } else {
                    XDialog.dismiss()
                    val tomorrowPlanData = OADailyDisplayListTomorrowPlan()
                    tomorrowPlanData.specificPlans = editWorkEventPlan.text.toString()
                    tomorrowPlanData.tomTarget = editWorkSituationPlan.text.toString()

                    tomorrowPlanDatas.add(tomorrowPlanData)
                    tomorrowPlanAdapter.notifyDataSetChanged()

                    val json = Gson().toJson(tomorrowPlanDatas)
                    val sp =
                        mActivity.getSharedPreferences("tomorrowPlanDatas", Context.MODE_PRIVATE)
                    sp.edit().putString("tomorrowPlanDatas", json).apply()
                }
            }
        })
        XDialog.getInstance(mActivity)
            .setCustomView(view.convertView).setWidth(0.9f).show()
    }

    /**
     * 发布工作日志
     */
    private fun upData() {
        // The checks run in order and stop at the first failure, showing a single-button warning.
        // The order is: a chosen work matter, then a chosen done matter, then at least one of
        // today's items. The undone matter, problems, plans, finish date and both text fields may
        // all be empty.
        if (requireView().findViewById<TextView>(R.id.daily_work_all).text.toString()
            == ""
        ) {
            XDialog.getInstance(mActivity)
                .setWarm("请选择工作事项").setCancelBtn("")
                .setOnBtnClick(OaDailyAddMainFragmentUpDataClosure)
                .show()
            return
        }
        if (requireView().findViewById<TextView>(R.id.daily_work_done).text.toString()
            == ""
        ) {
            XDialog.getInstance(mActivity)
                .setWarm("请选择已完成事项").setCancelBtn("")
                .setOnBtnClick(OaDailyAddMainFragmentUpDataClosure2)
                .show()
            return
        }
        // The lists are checked directly, so items restored by initData or added by initLoadData
        // count the same as typed ones.
        if (todayEventDatas.size == 0) {
            XDialog.getInstance(mActivity)
                .setWarm("请填写今日工作具体事项").setCancelBtn("")
                .setOnBtnClick(OaDailyAddMainFragmentUpDataClosure3)
                .show()
            return
        }

        // The user's identity comes from User.get().tenant. The three lists are put in as object
        // lists, and the whole object goes out as one string parameter named work.
        val param = Ason()
            .put("deptName", User.get().tenant.deptName)
            .put("deptId", User.get().tenant.deptId)
            .put("userName", User.get().tenant.memberName)
            .put("userId", User.get().tenant.memberId)
            .put(
                "finishTime",
                requireView().findViewById<TextView>(R.id.daily_work_plan_time).text.toString()
            )
            .put("workItems", selectWorkAll)
            .put("itemsDone", selectWorkDone)
            .put("itemsUnfinished", selectWorkUnDone)
            .put(
                "unfCause",
                requireView().findViewById<EditText>(R.id.daily_work_undone_reason).text.toString()
            )
            .put(
                "experience",
                requireView().findViewById<EditText>(R.id.daily_work_summary_content).text.toString()
            )
            .put("completeList", todayEventDatas)
            .put("workQuestionList", todayProblemDatas)
            .put("workTomPlanList", tomorrowPlanDatas)

        // The server's reply is handled by a separate callback class that receives this fragment.
        Https.getInstance(
            mActivity
        )
            .setParams("work", param.toString())
            .executeData(
                "/work/saveWork",
                OaDailyAddMainFragmentUpDataClosure4(this)
            )
    }

    /**
     * ---------------------------------缓存
     */
    fun saveData(context: Activity, key: String, info: String) {
        // Each key gets its own preferences file named after the key, and that file holds only
        // this one key. apply writes to disk asynchronously, while a later read in the same
        // process already sees the new value.
        val sp = context.getSharedPreferences(key, Context.MODE_PRIVATE)//存放数据
        sp.edit().putString(key, info).apply()
    }

    /**
     * Returns "" for a missing key, so callers can test the result with isNotEmpty or pass it
     * straight to setText.
     */
    fun getData(context: Activity, key: String): String {
        val sp = context.getSharedPreferences(key, Context.MODE_PRIVATE)//读取
        return sp.getString(key, "")!!.run { if (length == 0) "" else this }
    }

    /**
     * Clears the whole file named after the key. Because each file holds one key, this removes
     * just that one stored value.
     */
    fun clearData(context: Activity, key: String) {
        context.getSharedPreferences(key, Context.MODE_PRIVATE).edit().clear().apply()
    }
}
