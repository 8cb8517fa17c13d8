/*
 * Edits an existing daily work log. The log is taken from the host activity under a key and copied
 * into on-screen fields and three editable lists: today's items, today's problems and tomorrow's
 * plans. The user changes counts, a date and list entries through pickers and dialogs, and the
 * result goes back to the server as one JSON parameter. initView must run before initData, because
 * initData fills the lateinit lists that initView creates and hands to the adapters. The adapters
 * hold those same list objects, so the add-dialogs and saveData all work on what is on screen.
 */
package oa.fragment.daily

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import base.base.BaseFragment
import base.bean.main.User
import base.http.Https
import base.picker.SelectTimeHelper
import base.utils.SelectDialogHelper

import com.afollestad.ason.Ason
import com.base.adapter.CommonAdapter
import com.base.adapter.ViewHolder
import com.base.utils.XDateUtils
import com.base.utils.XViewHelper
import com.base.views.XDialog
import com.base.views.XToast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ruffian.library.widget.RTextView

import java.util.Date

import oa.R
import oa.bean.LogComment
import oa.bean.OADailyDisplayList
import oa.bean.OADailyDisplayListTodayEvent
import oa.bean.OADailyDisplayListTodayProblem
import oa.bean.OADailyDisplayListTomorrowPlan
import oa.bean.SelectWorkMatter
import oa.fragment.comment.CommentPopupEditText
import oa.utils.ListViewEC

import org.jaaksi.pickerview.picker.TimePicker

class OaDailyLogDetailsEditFragment : BaseFragment() {

    private val commentPopupEditText: CommentPopupEditText by lazy { CommentPopupEditText(mActivity) }


    /**
     * Each list/adapter pair shares one list instance. Adding to the list and then calling
     * notifyDataSetChanged on its adapter is how a new row appears, and saveData serializes these
     * lists directly.
     */
    internal lateinit var todayEventDatasEdit: MutableList<OADailyDisplayListTodayEvent>
    internal lateinit var todayEventAdapterEdit: CommonAdapter<OADailyDisplayListTodayEvent>

    internal lateinit var todayProblemDatasEdit: MutableList<OADailyDisplayListTodayProblem>
    internal lateinit var todayProblemAdapterEdit: CommonAdapter<OADailyDisplayListTodayProblem>

    internal lateinit var tomorrowPlanDatasEdit: MutableList<OADailyDisplayListTomorrowPlan>
    internal lateinit var tomorrowPlanAdapterEdit: CommonAdapter<OADailyDisplayListTomorrowPlan>

    /**
     * Each holds the label last chosen in its picker. saveData reads the matching TextViews rather
     * than these fields, so the text on screen is what gets sent.
     */
    private var selectWorkAll = ""
    private var selectWorkDone = ""
    private var selectWorkUnDone = ""

    private var adapter: BaseQuickAdapter<LogComment, BaseViewHolder>? = null
    private val datas = ArrayList<LogComment>()


    private lateinit var selectWorkMatters: MutableList<SelectWorkMatter>

    /**
     * Set once in initData from the host activity. If it is null there, the fragment goes back
     * before any other use. saveData dereferences it with !! to get workId.
     */
    private var repair: OADailyDisplayList? = null


    /**
     * Creates the backing lists and adapters and wires every click handler. Because initData
     * writes into these lateinit lists, accessing them before this method runs throws
     * UninitializedPropertyAccessException.
     */
    override fun initView() {
        var tv = requireView().findViewById<TextView>(R.id.title_text)
        tv.setText("编辑日志")
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }

        todayEventDatasEdit = ArrayList()
        todayProblemDatasEdit = ArrayList()
        tomorrowPlanDatasEdit = ArrayList()
        selectWorkMatters = ArrayList()

        todayEventAdapterEdit = object : CommonAdapter<OADailyDisplayListTodayEvent>(
                mActivity, todayEventDatasEdit, R.layout.layout_item_oa_daily_display_list_log_today_event
        ) {
            override fun convert(helper: ViewHolder, item: OADailyDisplayListTodayEvent) {
                // Any single row whose matters is null hides the whole today-items list. No code
                // in this class makes it visible again.
                if (item.matters == null) {
                    requireView().findViewById<ListViewEC>(R.id.work_listView_today_edit).visibility = View.GONE
                }
                helper.setText(R.id.oa_daily_log_event, item.matters)
                helper.setText(R.id.oa_daily_log_situation, item.results)
            }
        }
        requireView().findViewById<ListViewEC>(R.id.work_listView_today_edit).adapter = todayEventAdapterEdit
        // The click and long-click handlers are separate classes that receive this fragment, so
        // they can reach the internal lists and adapters.
        requireView().findViewById<ListViewEC>(R.id.work_listView_today_edit).onItemClickListener = OaDailyLogDetailsEditFragmentInitViewClosure3(this)
        requireView().findViewById<ListViewEC>(R.id.work_listView_today_edit).onItemLongClickListener = OaDailyLogDetailsEditFragmentInitViewClosure4(this)

        todayProblemAdapterEdit = object : CommonAdapter<OADailyDisplayListTodayProblem>(
                mActivity, todayProblemDatasEdit, R.layout.layout_item_oa_daily_display_list_log_today_problem
        ) {
            override fun convert(helper: ViewHolder, item: OADailyDisplayListTodayProblem) {
                // Same rule as for today's items: one row with null difficultQuestions hides the
                // whole problem list.
                if (item.difficultQuestions == null) {
                    requireView().findViewById<ListViewEC>(R.id.work_listView_today_problem_edit).visibility = View.GONE
                }
                helper.setText(R.id.oa_daily_log_problem, item.difficultQuestions)
                helper.setText(R.id.oa_daily_log_handle, item.workaround)
            }
        }
        requireView().findViewById<ListViewEC>(R.id.work_listView_today_problem_edit).adapter = todayProblemAdapterEdit
        requireView().findViewById<ListViewEC>(R.id.work_listView_today_problem_edit).onItemClickListener = OaDailyLogDetailsEditFragmentInitViewClosure6(this)
        requireView().findViewById<ListViewEC>(R.id.work_listView_today_problem_edit).onItemLongClickListener = OaDailyLogDetailsEditFragmentInitViewClosure7(this)

        tomorrowPlanAdapterEdit = object : CommonAdapter<OADailyDisplayListTomorrowPlan>(
                mActivity, tomorrowPlanDatasEdit, R.layout.layout_item_oa_daily_display_list_log_tomorrow
        ) {
            override fun convert(helper: ViewHolder, item: OADailyDisplayListTomorrowPlan) {
                // One row with null specificPlans hides the whole plan list.
                if (item.specificPlans == null) {
                    requireView().findViewById<ListViewEC>(R.id.work_listView_tomorrow_edit).visibility = View.GONE
                }
                helper.setText(R.id.oa_daily_log_plan, item.specificPlans)
                helper.setText(R.id.oa_daily_log_target, item.tomTarget)
            }
        }
        requireView().findViewById<ListViewEC>(R.id.work_listView_tomorrow_edit).adapter = tomorrowPlanAdapterEdit
        requireView().findViewById<ListViewEC>(R.id.work_listView_tomorrow_edit).onItemClickListener = OaDailyLogDetailsEditFragmentInitViewClosure9(this)
        requireView().findViewById<ListViewEC>(R.id.work_listView_tomorrow_edit).onItemLongClickListener = OaDailyLogDetailsEditFragmentInitViewClosure10(this)

        // Each count row opens a 0..100 picker, the date row opens a date picker, and each add row
        // opens an entry dialog.
        requireView().findViewById<LinearLayout>(R.id.daily_work_all_edit_ll).setOnClickListener { showWorkAll() }
        requireView().findViewById<LinearLayout>(R.id.daily_work_done_edit_ll).setOnClickListener { showWorkDone() }
        requireView().findViewById<LinearLayout>(R.id.daily_work_undone_edit_ll).setOnClickListener { showWorkUnDone() }
        requireView().findViewById<LinearLayout>(R.id.daily_work_plan_time_edit_ll).setOnClickListener { showTime() }
        requireView().findViewById<LinearLayout>(R.id.daily_work_item_add_edit).setOnClickListener { showItemTodayWork() }
        requireView().findViewById<LinearLayout>(R.id.daily_work_issue_add_edit).setOnClickListener { showItemTodayWorkProblem() }
        requireView().findViewById<LinearLayout>(R.id.daily_work_plan_add_edit).setOnClickListener { showItemWorkPlan() }
        requireView().findViewById<RTextView>(R.id.daily_work_submit_save_edit).setOnClickListener { saveData() }


    }

    /**
     * The layout is set here, before initView and initData look views up through requireView().
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_oa_daily_log_details_edit)
    }

    override fun initData() {

        // Reads the log stored under this key, with null as the default. An absent entry ends the
        // screen with a toast and a back navigation.
        repair = mActivity["OaDailyDisplayListEdit", null]
        if (repair == null) {
            XToast.normal("系统出错")
            backTo()
        }
        else {
            // An unset finish time arrives as epoch 0
            if (XDateUtils.getFormatDateTime(Date(repair!!.finishTime), "yyyy-MM-dd") == "1970-01-01") {
                // A single space marks "no finish date". saveData checks for exactly this text and
                // sends null instead of a date string.
                requireView().findViewById<TextView>(R.id.daily_work_plan_time_edit).text = " "
            } else requireView().findViewById<TextView>(R.id.daily_work_plan_time_edit).text = XDateUtils.getFormatDateTime(Date(repair!!.finishTime), "yyyy-MM-dd")

            // The header combines the user name with fillDate formatted as yyyy-MM-dd.
            requireView().findViewById<TextView>(R.id.toay_work_time).text = repair!!.userName + "  " + XDateUtils.getFormatDateTime(Date(repair!!.fillDate), "yyyy-MM-dd") + " 工作总结"

            // The counts are shown through toString(), so the picker labels that later replace
            // them use the same plain-number form.
            requireView().findViewById<TextView>(R.id.daily_work_all_edit).text = repair!!.workItems.toString()
            requireView().findViewById<TextView>(R.id.daily_work_done_edit).text = repair!!.itemsDone.toString()
            requireView().findViewById<TextView>(R.id.daily_work_undone_edit).text = repair!!.itemsUnfinished.toString()
            requireView().findViewById<EditText>(R.id.daily_work_undone_reason_edit).setText(repair!!.unfCause.toString())
            // An empty experience is replaced by placeholder text in the editable field. Any other
            // value is shown as it is.
            if (repair!!.experience == "") requireView().findViewById<EditText>(R.id.daily_work_summary_content_deit).setText("暂无工作日志")
            else requireView().findViewById<EditText>(R.id.daily_work_summary_content_deit).setText(repair!!.experience)

            // The character count is computed once from the text just loaded, including the
            // placeholder when that was used.
            requireView().findViewById<TextView>(R.id.daily_work_summary_limit_edit).text = requireView().findViewById<EditText>(R.id.daily_work_summary_content_deit).length().toString() + " 字"

            var dto: OADailyDisplayListTodayEvent
            // Each entry is copied into a new object holding only its two display fields. Edits to
            // the lists therefore never touch repair's own lists.
            repair!!.completeList
                    .forEach { item ->
                        dto = OADailyDisplayListTodayEvent()
                        dto.matters = item.matters
                        dto.results = item.results
                        todayEventDatasEdit.add(dto)

                    }
            var dto1: OADailyDisplayListTodayProblem
            repair!!.workQuestionList
                    .forEach { item ->
                        dto1 = OADailyDisplayListTodayProblem()
                        dto1.difficultQuestions = item.difficultQuestions
                        dto1.workaround = item.workaround
                        todayProblemDatasEdit.add(dto1)
                    }
            var dto2: OADailyDisplayListTomorrowPlan
            repair!!.workTomPlanList
                    .forEach { item ->
                        dto2 = OADailyDisplayListTomorrowPlan()
                        dto2.specificPlans = item.specificPlans
                        dto2.tomTarget = item.tomTarget

                        tomorrowPlanDatasEdit.add(dto2)
                    }

        }


    }


    private fun showTime() {
        // The chosen date is written as yyyy-MM-dd into the same TextView that holds the
        // single-space marker, which clears the "no date" state.
        SelectTimeHelper.timePicker(mActivity, 7, TimePicker.OnTimeSelectListener { picker, date -> requireView().findViewById<TextView>(R.id.daily_work_plan_time_edit).text = XDateUtils.getFormatDateTime(Date(date.time), "yyyy-MM-dd") })
    }



    // Options 0..100 for the work item count pickers
    private fun getSelectWorkMatter() {
        // Clearing first keeps the list at 101 entries however many pickers are opened. For
        // example, id 42 gets label "42".
        selectWorkMatters.clear()
        for (i in 0..100) {
            val s = SelectWorkMatter()
            s.id = i
            s.lable = i.toString()
            selectWorkMatters.add(s)
        }

    }

    private fun showWorkAll() {
        getSelectWorkMatter()
        // Only the label string s is used; the index i is ignored.
        SelectDialogHelper.showCustomSelect(mActivity, selectWorkMatters, "选择工作事项") { s: String, i: Int -> selectWorkAll = s;requireView().findViewById<TextView>(R.id.daily_work_all_edit).text = selectWorkAll }
    }

    private fun showWorkDone() {
        getSelectWorkMatter()
        SelectDialogHelper.showCustomSelect(mActivity, selectWorkMatters, "选择已完成工作事项") { s: String, i: Int ->
            selectWorkDone = s
            requireView().findViewById<TextView>(R.id.daily_work_done_edit).text = selectWorkDone
        }
    }

    private fun showWorkUnDone() {
        getSelectWorkMatter()
        SelectDialogHelper.showCustomSelect(mActivity, selectWorkMatters, "选择未完成工作事项") { s: String, i: Int ->
            selectWorkUnDone = s
            requireView().findViewById<TextView>(R.id.daily_work_undone_edit).text = selectWorkUnDone
        }
    }


    private fun showItemTodayWork() {
        val h = XViewHelper(mActivity, R.layout.layout_open_detail_dialog_reviews)
        val editWorkEvent = h.getView<EditText>(R.id.work_event)
        val editWorkSituation = h.getView<EditText>(R.id.work_situation)
        h.setOnClickListener(R.id.cancel, OaDailyLogDetailsEditFragmentShowItemTodayWorkClosure)
        h.setOnClickListener(R.id.confirm) {
            // Only the first field is required. The second field may be left empty and is stored
            // as an empty string.
            if (editWorkEvent!!.text.toString() == "") {
                XDialog.getInstance(mActivity).setWarm("请输入工作事项").setCancelBtn("").setOnBtnClick(OaDailyLogDetailsEditFragmentShowItemTodayWorkClosure2x1).show()
            } else {
                // The entry dialog is closed before the new row is appended and the list is
                // refreshed.
                XDialog.dismiss()
                val today = OADailyDisplayListTodayEvent()
                today.matters = editWorkEvent.text.toString()
                today.results = editWorkSituation.text.toString()

                todayEventDatasEdit.add(today)
                todayEventAdapterEdit.notifyDataSetChanged()
            }
        }
        XDialog.getInstance(mActivity).setCustomView(h.convertView).setWidth(0.9f).show()
    }

    private fun showItemTodayWorkProblem() {
        val h = XViewHelper(mActivity, R.layout.layout_open_detail_dialog_reviews_work_problem)
        val editWorkEventProblem = h.getView<EditText>(R.id.work_event_problem)
        val editWorkSituationProblem = h.getView<EditText>(R.id.work_situation_problem)
        h.setOnClickListener(R.id.cancel_problem, OaDailyLogDetailsEditFragmentShowItemTodayWorkProblemClosure)
        h.setOnClickListener(R.id.confirm_problem) {
            // The same rule applies as for today's items: only the problem text is required.
            if (editWorkEventProblem!!.text.toString() == "") {
                XDialog.getInstance(mActivity).setWarm("请输入今日问题").setCancelBtn("").setOnBtnClick(OaDailyLogDetailsEditFragmentShowItemTodayWorkProblemClosure2x1).show()
            } else {
                XDialog.dismiss()
                val todayProblem = OADailyDisplayListTodayProblem()
                todayProblem.difficultQuestions = editWorkEventProblem.text.toString()
                todayProblem.workaround = editWorkSituationProblem.text.toString()


                todayProblemDatasEdit.add(todayProblem)
                todayProblemAdapterEdit.notifyDataSetChanged()
            }
        }
        XDialog.getInstance(mActivity).setCustomView(h.convertView).setWidth(0.9f).show()
    }

    private fun showItemWorkPlan() {
        val h = XViewHelper(mActivity, R.layout.layout_open_detail_dialog_reviews_plan)
        val editWorkEventPlan = h.getView<EditText>(R.id.work_event_plan)
        val editWorkSituationPlan = h.getView<EditText>(R.id.work_situation_plan)
        h.setOnClickListener(R.id.cancel_plan, OaDailyLogDetailsEditFragmentShowItemWorkPlanClosure)
        h.setOnClickListener(R.id.confirm_plan) {
            // Only the plan text is required; the target may be empty.
            if (editWorkEventPlan!!.text.toString() == "") {
                XDialog.getInstance(mActivity).setWarm("请输入工作目标").setCancelBtn("").setOnBtnClick(OaDailyLogDetailsEditFragmentShowItemWorkPlanClosure2x1).show()
            } else {
                XDialog.dismiss()
                val tomorrowPlan = OADailyDisplayListTomorrowPlan()
                tomorrowPlan.specificPlans = editWorkEventPlan.text.toString()
                tomorrowPlan.tomTarget = editWorkSituationPlan.text.toString()


                tomorrowPlanDatasEdit.add(tomorrowPlan)
                tomorrowPlanAdapterEdit.notifyDataSetChanged()
            }
        }
        XDialog.getInstance(mActivity).setCustomView(h.convertView).setWidth(0.9f).show()
    }


    private fun saveData() {
        // The checks run in order: total count, then done count, then at least one today item. The
        // first failure shows a warning and stops. The unfinished count, the reason and the two
        // other lists are not checked.
        if (requireView().findViewById<TextView>(R.id.daily_work_all_edit).text.toString() == "") {
            XDialog.getInstance(mActivity).setWarm("请选择工作事项").setCancelBtn("").setOnBtnClick(OaDailyLogDetailsEditFragmentSaveDataClosure).show()
            return
        }
        if (requireView().findViewById<TextView>(R.id.daily_work_done_edit).text.toString() == "") {
            XDialog.getInstance(mActivity).setWarm("请选择已完成事项").setCancelBtn("").setOnBtnClick(OaDailyLogDetailsEditFragmentSaveDataClosure2).show()
            return
        }
        if (todayEventDatasEdit.size == 0) {
            XDialog.getInstance(mActivity).setWarm("请填写今日工作具体事项").setCancelBtn("").setOnBtnClick(OaDailyLogDetailsEditFragmentSaveDataClosure3).show()
            return
        }
        // Department and user fields come from the current login, not from the loaded log. Only
        // workId is taken from repair. finishTime becomes JSON null when the date view still holds
        // the single-space marker, and the three lists are put as they stand.
        val job: Ason = Ason()
        job.put("workId", repair!!.workId)
                .put("deptName", User.get().tenant.deptName)
                .put("deptId", User.get().tenant.deptId)
                .put("userName", User.get().tenant.memberName)
                .put("userId", User.get().tenant.memberId)
                .put("finishTime", if (requireView().findViewById<TextView>(R.id.daily_work_plan_time_edit).text == " ") null else requireView().findViewById<TextView>(R.id.daily_work_plan_time_edit).text.toString())
                .put("workItems", requireView().findViewById<TextView>(R.id.daily_work_all_edit).text.toString())
                .put("itemsDone", requireView().findViewById<TextView>(R.id.daily_work_done_edit).text.toString())
                .put("itemsUnfinished", requireView().findViewById<TextView>(R.id.daily_work_undone_edit).text.toString())
                .put("unfCause", requireView().findViewById<EditText>(R.id.daily_work_undone_reason_edit).text.toString())
                .put("experience", requireView().findViewById<EditText>(R.id.daily_work_summary_content_deit).text.toString())
                .put("completeList", todayEventDatasEdit)
                .put("workQuestionList", todayProblemDatasEdit)
                .put("workTomPlanList", tomorrowPlanDatasEdit)


        // The whole log is sent as the single parameter "work" to /work/editwork. The response is
        // handled by a separate callback class that receives this fragment.
        Https.getInstance(mActivity)
                .setParams("work", job.toString())
                .executeData("/work/editwork",
                        OaDailyLogDetailsEditFragmentSaveDataClosure4(this))


    }
}
