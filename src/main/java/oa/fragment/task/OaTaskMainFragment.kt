/*
 * Shows a paged, filterable list of the current user's tasks in their tenant, and opens the add or
 * detail screen from it. initView wires the title bar, three filter pickers, the search box and
 * the PageRefreshLayout. The layout's loadData callback calls initData, which builds a query from
 * the search text and the indexes curTypeIndex, curStatusIndex and curLevelIndex, posts it to
 * /project/getPersonTask and fills the shared datas list that the adapter shows. Each picker
 * stores the chosen index and calls refresh, which reloads through initData. Level options are
 * fetched from /project/listParam the first time their picker opens.
 */
package oa.fragment.task

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import base.base.BaseFragment
import base.bean.main.User
import base.bean.user.Param
import base.http.Https
import base.http.OnOkGo
import base.utils.PageRefreshLayout
import base.utils.SelectDialogHelper

import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.views.XToast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ruffian.library.widget.REditText
import com.base.utils.XDateUtils

import oa.R

import org.greenrobot.eventbus.EventBus

/**
 * 任务
 */
class OaTaskMainFragment : BaseFragment() {
    /**
     * Backing list for the adapter: initData clears it on page 1 and appends to it on later pages,
     * and the item click reads it by position.
     */
    internal val datas = ArrayList<TaskBean>()
    private val adapter by lazy {
        object : BaseQuickAdapter<TaskBean, BaseViewHolder>(R.layout.layout_oa_task_main, datas) {
            override fun convert(helper: BaseViewHolder, item: TaskBean) {
                helper.setText(R.id.level, item.taskRankName)
                helper.setText(R.id.content, item.taskName)
                helper.setText(R.id.progress, "${item.progress}%")
                helper.setText(R.id.name, item.addPersonName)
                // A task with an empty processId shows its deadline. Otherwise a finishTime of 0
                // means "submitted for approval", and after that isFinish chooses completed or
                // terminated; for example processId "x" with finishTime 0 gives "提交审批中" whatever
                // isFinish is.
                val status = if (item.processId == "")
                    "截止日期：${XDateUtils.getDateToString(item.endTime, "yyyy-MM-dd HH:mm:ss")}"
                else if (item.finishTime == 0L) "提交审批中"
                else if (item.isFinish) "已完成"
                else "已终止"
                helper.setText(R.id.date, status)
            }
        }
    }
    /**
     * Starts at -1, so before any pick it equals neither 1 nor 2 and both isDistribute and
     * isAppointed are sent as true, the same as choosing index 0.
     */
    private var curTypeIndex = -1 //0=所有 1=我的任务 2=我的派发
    private var curStatusIndex = 0 //0=所有 1=未完成 2=已完成 3=已终止
    /**
     * Index into selectLevels, where position 0 is the synthetic "all levels" entry, so 0 sends no
     * level filter.
     */
    internal var curLevelIndex = 0
    private val selectTypes = ArrayList<Param>()
    private val selectStatus = ArrayList<Param>()
    /**
     * Filled only by selectLevel from the server response, after a synthetic first entry at
     * position 0.
     */
    internal val selectLevels = ArrayList<Param>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_oa_task_main)
    }

    override fun initView() {
        //标题
        view!!.findViewById<TextView>(R.id.title_text).text = "任务"
        view!!.findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        view!!.findViewById<ImageView>(R.id.title_func).visibility = View.VISIBLE
        view!!.findViewById<ImageView>(R.id.title_func).setOnClickListener {
            toggleTo(OaTaskAddMainFragment::class.java)
        }
        //选项
        view!!.findViewById<TextView>(R.id.select_type).setOnClickListener { selectType() }
        view!!.findViewById<TextView>(R.id.select_status).setOnClickListener { selectStatus() }
        view!!.findViewById<TextView>(R.id.select_level).setOnClickListener { selectLevel() }
        //列表
        view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).init(adapter,
            LinearLayoutManager(mActivity), object : PageRefreshLayout.Opt {
                override fun loadData() {
                    initData()
                }
            })
        // The tapped bean is posted as a sticky event so the detail screen still receives it when
        // it registers after toggleTo.
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            //跳转到详情页
            EventBus.getDefault().postSticky(datas[position])
            toggleTo(OaTaskDetailFragment::class.java)
        }
        //搜索
        val imm = mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Acts only on the Enter key's down event, so one press hides the keyboard and refreshes
        // once. Returning false leaves the key unconsumed for the view's own handling.
        view!!.findViewById<REditText>(R.id.search_text).setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    if (imm.isActive) imm.hideSoftInputFromWindow(
                        view!!.findViewById<REditText>(
                            R.id.search_text
                        ).applicationWindowToken, 0
                    )
                    view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                }
            }
            false
        }
    }

    override fun initData() {
        val param = Ason()
        //个人ID
        param.put("personId", User.get().tenant.memberId)
        //机构ID
        param.put("tenantId", User.get().tenant.tenantId)
        //搜索文本
        if (view!!.findViewById<REditText>(R.id.search_text).text.toString() != "")
            param.put("fuzzy", view!!.findViewById<REditText>(R.id.search_text).text.toString())
        //任务类型 0=所有 1=我的任务 2=我的派发
        param.put("isDistribute", curTypeIndex != 2)
        param.put("isAppointed", curTypeIndex != 1)
        //任务等级
        if (curLevelIndex != 0) {
            // A nonzero curLevelIndex can only come from the level picker, so selectLevels is
            // already loaded when this indexes it.
            param.put("taskRankId", selectLevels[curLevelIndex].paramId)
            param.put("taskRankName", selectLevels[curLevelIndex].paramname)
        }
        //任务状态
        if (curStatusIndex == 1)
            // Status indexes 1, 2 and 3 map to isFinish 0, 1 and 2; index 0 leaves the key out so
            // every status is returned.
            param.put("isFinish", 0)
        if (curStatusIndex == 2)
            param.put("isFinish", 1)
        if (curStatusIndex == 3)
            param.put("isFinish", 2)
        //分页
        val paging = Ason()
        // The page number and size come from PageRefreshLayout, which tracks which page its
        // loadData call is asking for.
        paging.put("pageIndex", view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex)
        paging.put("pageSize", view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).pageSize)
        //排序
        val sort = AsonArray<Ason>()
        //按终止状态升序
        sort.add(
            Ason().put("sortField", "is_finish").put("sortOrder", "asc")
        )
        //按新增时间降序
        sort.add(
            Ason().put("sortField", "add_time").put("sortOrder", "desc")
        )
        //执行网络请求
        Https.getInstance(mActivity)
            .setParams("taskQueVo", "$param")
            .setParams("sort", "$sort")
            .setParams("paging", "$paging")
            .executeData("/project/getPersonTask", object : OnOkGo<Ason>() {
                override fun onSuccess(result: Ason) {
                    //清空已有列表
                    if (view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex == 1)
                        datas.clear()
                    for (item in result.getJsonArray("rows")) {
                        // taskPeople is not taken from the deserialized bean. Each entry is copied
                        // by hand into taskUpMan as Param(inCharge, id, personName).
                        val taskBean = Ason.deserialize(item, TaskBean::class.java)
                        for (people in item.getJsonArray("taskPeople")) {
                            taskBean.taskUpMan.add(
                                Param(
                                    people.getBool("inCharge"),
                                    people.getInt("id"),
                                    people.getString("personName")
                                )
                            )
                        }
                        datas.add(taskBean)
                    }
                    // Hands the server's total row count to the layout once datas holds the new
                    // rows.
                    view!!.findViewById<PageRefreshLayout>(R.id.pageLayout)
                        .success(result.getInt("total"))
                }

                override fun onError(error: String) {
                    // The layout is told the load failed and datas is left as it was.
                    view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).fail()
                    XToast.normal(error)
                }
            })
    }

    private fun del(item: TaskBean) {
        XToast.normal("删除")
    }

    private fun selectType() {
        // The three type options are built on the first open and reused afterwards. Their
        // positions 0 to 2 are the values stored in curTypeIndex, and both branches show the same
        // dialog with the same callback.
        if (selectTypes.size != 0) {
            SelectDialogHelper.showCustomSelect(
                mActivity,
                selectTypes,
                "任务类型",
                object : SelectDialogHelper.ObjectBack {
                    override fun onBack(paramname: String, index: Int) {
                        view!!.findViewById<TextView>(R.id.select_type).text = paramname
                        curTypeIndex = index
                        view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                    }
                }
            )
        } else {
            selectTypes.add(Param(true, 0, "所有任务"))
            selectTypes.add(Param(false, 1, "我的任务"))
            selectTypes.add(Param(false, 2, "我的派发"))
            SelectDialogHelper.showCustomSelect(
                mActivity,
                selectTypes,
                "任务类型",
                object : SelectDialogHelper.ObjectBack {
                    override fun onBack(paramname: String, index: Int) {
                        view!!.findViewById<TextView>(R.id.select_type).text = paramname
                        curTypeIndex = index
                        view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                    }
                }
            )
        }
    }

    private fun selectStatus() {
        // Same lazy pattern as selectType, with four options whose positions 0 to 3 are the values
        // curStatusIndex uses in initData.
        if (selectStatus.size != 0) {
            SelectDialogHelper.showCustomSelect(
                mActivity,
                selectStatus,
                "任务状态",
                object : SelectDialogHelper.ObjectBack {
                    override fun onBack(paramname: String, index: Int) {
                        view!!.findViewById<TextView>(R.id.select_status).text = paramname
                        curStatusIndex = index
                        view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                    }
                }
            )
        } else {
            selectStatus.add(Param(true, 0, "所有状态"))
            selectStatus.add(Param(false, 1, "未完成"))
            selectStatus.add(Param(false, 2, "已完成"))
            selectStatus.add(Param(false, 3, "已终止"))
            SelectDialogHelper.showCustomSelect(
                mActivity,
                selectStatus,
                "任务状态",
                object : SelectDialogHelper.ObjectBack {
                    override fun onBack(paramname: String, index: Int) {
                        view!!.findViewById<TextView>(R.id.select_status).text = paramname
                        curStatusIndex = index
                        view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                    }
                }
            )
        }
    }

    private fun selectLevel() {
        // Level options come from the server, so they are reused once loaded and fetched
        // otherwise; the dialog only appears after the fetch succeeds.
        if (selectLevels.size != 0) {
            SelectDialogHelper.showCustomSelect(
                mActivity,
                selectLevels,
                "任务等级",
                object : SelectDialogHelper.ObjectBack {
                    override fun onBack(paramname: String, index: Int) {
                        view!!.findViewById<TextView>(R.id.select_level).text = paramname
                        curLevelIndex = index
                        view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                    }
                }
            )
        } else {
            val param = Ason()
                .put("tenantId", User.get().tenant.tenantId)
                .put("infoTypeId", 1)
            // Asks for up to 1000 parameter rows in a single page, so every level arrives in one
            // request.
            val paging = Ason().put("pageIndex", 1).put("pageSize", 1000)
            Https.getInstance(mActivity)
                .setParams("queryParam", "$param")
                .setParams("paging", "$paging")
                .executeData("/project/listParam", object : OnOkGo<Ason>() {
                    override fun onSuccess(result: Ason) {
                        // The synthetic entry at position 0 with paramId 0 is what lets
                        // curLevelIndex 0 mean "no level filter" in initData.
                        val all = Param()
                        all.paramId = 0
                        all.paramname = "所有等级"
                        selectLevels.add(all)
                        for (item in result.getJsonArray("rows")) {
                            val param = Param()
                            param.paramname = item.getString("infoName")
                            param.paramId = item.getInt("id")
                            selectLevels.add(param)
                        }
                        // This first dialog is titled "紧急状态", while later opens through the branch
                        // above are titled "任务等级".
                        SelectDialogHelper.showCustomSelect(
                            mActivity,
                            selectLevels,
                            "紧急状态",
                            object : SelectDialogHelper.ObjectBack {
                                override fun onBack(paramname: String, index: Int) {
                                    view!!.findViewById<TextView>(R.id.select_level).text =
                                        paramname
                                    curLevelIndex = index
                                    view!!.findViewById<PageRefreshLayout>(R.id.pageLayout)
                                        .refresh()
                                }
                            }
                        )
                    }

                    // On failure selectLevels stays empty, so the next tap fetches again.
                    override fun onError(error: String) {
                        XToast.normal(error)
                    }
                })
        }
    }
}
