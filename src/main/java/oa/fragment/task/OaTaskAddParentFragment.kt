/*
 * Shows a paged, filterable list of the tasks in one project phase and lets the user pick one as
 * the parent task. The phase arrives as a sticky EventBus ProjectPhaseBean after onStart registers
 * the fragment, and initData sends no request while the stored phase id is 0. Each load builds a
 * query from the search text, the chosen level and status positions, and the page index and size
 * held by the PageRefreshLayout. It posts that query to /project/listTask and replaces or extends
 * datas. Tapping a row posts that TaskBean as a sticky event and navigates back.
 */
package oa.fragment.task

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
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
import com.base.utils.XDateUtils
import com.base.views.XToast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ruffian.library.widget.RTextView

import oa.R
import oa.fragment.project.ProjectPhaseBean

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OaTaskAddParentFragment : BaseFragment() {
    /**
     * Built lazily over the same datas list, so filling datas and then calling
     * notifyDataSetChanged is enough to redraw the rows.
     */
    private val adapter by lazy {
        object :
            BaseQuickAdapter<TaskBean, BaseViewHolder>(R.layout.layout_oa_task_main, datas) {
            override fun convert(helper: BaseViewHolder, item: TaskBean) {
                helper.setText(R.id.level, item!!.taskRankName)
                helper.setText(R.id.content, item!!.taskName)
                // Progress is shown as a plain percentage, for example 40 becomes "40%".
                helper.setText(R.id.progress, item!!.progress.toString() + "%")
                helper.setText(
                    R.id.date,
                    XDateUtils.getDateToString(item!!.endTime, "yyyy-MM-dd HH:mm:ss")
                )
                helper.setText(R.id.name, item!!.addPersonName)
            }
        }
    }

    /**
     * Cleared only when page 1 arrives; later pages are appended to it.
     */
    val datas: ArrayList<TaskBean> = ArrayList<TaskBean>()
    private var projectPhaseBean: ProjectPhaseBean = ProjectPhaseBean()
    /**
     * Empty until the status selector is first tapped, then filled once with four entries whose
     * positions 0 to 3 drive the isFinish filter.
     */
    private val selectStatus = ArrayList<Param>()
    /**
     * Position in selectLevels; 0 is the "all" entry added first, which adds no rank filter to the
     * query.
     */
    var curLevelIndex = 0
    private var curStatusIndex = 0
    /**
     * Filled from /project/listParam on the first tap of the level selector, with a synthetic
     * "all" entry at index 0.
     */
    val selectLevels = ArrayList<Param>()


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_oa_task_add_parent)
    }

    override fun initView() {
        (getView()!!.findViewById<View>(R.id.title_text) as TextView).setText("父级任务")
        (getView()!!.findViewById<View>(R.id.title_back) as LinearLayout).setOnClickListener { backTo() }
        (getView()!!.findViewById<View>(R.id.select_status) as RTextView).setOnClickListener {
            selectStatus()
        }

        (getView()!!.findViewById<View>(R.id.select_level) as RTextView).setOnClickListener {
            selectLevel()
        }

        (getView()!!.findViewById<View>(R.id.pageLayout) as PageRefreshLayout).init(
            adapter,
            LinearLayoutManager(mActivity), object : PageRefreshLayout.Opt {
                override fun loadData() {
                    initData()
                }
            })

        // Posted as sticky, so a subscriber that registers after this fragment closes still
        // receives the chosen task.
        adapter.setOnItemClickListener { adapter, view, position ->
            EventBus.getDefault().postSticky(datas[position])
            backTo()
        }

        val imm = mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        (getView()!!.findViewById(R.id.search_text) as EditText).setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                // Only the key-down half of Enter is handled, so one press triggers one refresh
                // instead of two.
                if (event.action == KeyEvent.ACTION_DOWN) {
                    if (imm.isActive) {
                        imm.hideSoftInputFromWindow(
                            (getView()!!.findViewById(R.id.search_text) as EditText).applicationWindowToken,
                            0
                        )
                    }
                    (getView()!!.findViewById<View>(R.id.pageLayout) as PageRefreshLayout).refresh()
                }
            }
            // Returning false leaves the key event to the EditText as well.
            false
        }
    }

    override fun initData() {
        // Until a phase has been received, loads requested by the refresh layout do nothing.
        if(projectPhaseBean.id==0){
            return
        }

        var params = Ason()
        params.put("tenantId", User.get().tenant.tenantId)
        // A blank search box sends no taskName, so no name filter applies.
        if ((getView()!!.findViewById(R.id.search_text) as EditText).text.toString() != "") {
            params.put(
                "taskName",
                (getView()!!.findViewById(R.id.search_text) as EditText).text.toString()
            )
        }
        // For example, curLevelIndex 2 sends the id and name of the second rank fetched from the
        // server.
        if (curLevelIndex!=0) {
            params.put("taskRankId", selectLevels[curLevelIndex].paramId)
            params.put("taskRankName", selectLevels[curLevelIndex].paramname)
        }
        params.put("projId", projectPhaseBean.projId)
        params.put("phaseId", projectPhaseBean.id)
//        isFinish状态(0未完成 1已完成2已终止)
        if (curStatusIndex==1) {
            // Status positions map to isFinish shifted by one: position 1 sends 0, 2 sends 1, 3
            // sends 2; position 0 sends no isFinish.
            params.put("isFinish", 0)
        }
        if (curStatusIndex==2) {
            params.put("isFinish", 1)
        }
        if (curStatusIndex==3) {
            params.put("isFinish", 2)
        }

        // Paging values come from the refresh layout, so refresh and load-more share this one
        // method.
        var paging = Ason()
        paging.put(
            "pageIndex",
            (getView()!!.findViewById(R.id.pageLayout) as PageRefreshLayout).pageIndex
        )
        paging.put(
            "pageSize",
            (getView()!!.findViewById(R.id.pageLayout) as PageRefreshLayout).pageSize
        )
        Https.getInstance(mActivity).setParams("queryParam", params.toString())
            .setParams("paging", paging.toString())
            .executeData("/project/listTask", object : OnOkGo<Ason>() {
                public override fun onSuccess(result: Ason) {
                    // Page 1 means a fresh load after a refresh or filter change, so old rows are
                    // dropped before adding the new ones.
                    if ((getView()!!.findViewById(R.id.pageLayout) as PageRefreshLayout).pageIndex == 1) {
                        datas.clear()
                    }
                    // The server total is handed to the layout together with the success call.
                    datas.addAll(Ason.deserializeList(result.getJsonArray("rows"), TaskBean::class.java))
                    adapter.notifyDataSetChanged()
                    (getView()!!.findViewById(R.id.pageLayout) as PageRefreshLayout).success(
                        result.getInt(
                            "total"
                        )
                    )
                }

                // Marks the layout failed so its loading state ends, then shows the message.
                public override fun onError(error: String) {
                    (getView()!!.findViewById<View>(R.id.pageLayout) as PageRefreshLayout).fail()
                    XToast.normal(error)
                }
            })
    }

    /**
     * The first call fills the four status options and then shows the dialog; later calls show the
     * cached list. Picking an option stores its position and reloads from page 1 through refresh.
     */
    private fun selectStatus() {
        if (selectStatus.size != 0) {
            SelectDialogHelper.showCustomSelect(
                mActivity,
                selectStatus,
                "任务状态",
                object : SelectDialogHelper.ObjectBack {
                    override fun onBack(name: String, pos: Int) {
                        (getView()!!.findViewById<View>(R.id.select_status) as RTextView)!!.setText(
                            name
                        )
                        curStatusIndex = pos
                        (getView()!!.findViewById<View>(R.id.pageLayout) as PageRefreshLayout).refresh()
                    }
                })
        } else {
            // The first entry is created with its flag set and the others without.
            selectStatus.add(Param(true, 0, "所有状态"))
            selectStatus.add(Param(false, 1, "未完成"))
            selectStatus.add(Param(false, 2, "已完成"))
            selectStatus.add(Param(false, 3, "已终止"))
            SelectDialogHelper.showCustomSelect(
                mActivity,
                selectStatus,
                "任务状态",
                object : SelectDialogHelper.ObjectBack {
                    override fun onBack(name: String, pos: Int) {
                        (getView()!!.findViewById<View>(R.id.select_status) as RTextView)!!.setText(
                            name
                        )
                        curStatusIndex = pos
                        (getView()!!.findViewById<View>(R.id.pageLayout) as PageRefreshLayout).refresh()
                    }
                })
        }
    }

    /**
     * Shows cached levels if present; otherwise it fetches rank parameters (infoTypeId 1, up to
     * 1000 on one page) and shows the dialog once they arrive.
     */
    private fun selectLevel() {
        if (selectLevels.size != 0) {
            SelectDialogHelper.showCustomSelect(
                mActivity,
                selectLevels,
                "任务等级",
                object : SelectDialogHelper.ObjectBack {
                    override fun onBack(name: String, pos: Int) {
                        (getView()!!.findViewById<View>(R.id.select_level) as RTextView)!!.setText(
                            name
                        )
                        curLevelIndex = pos
                        (getView()!!.findViewById<View>(R.id.pageLayout) as PageRefreshLayout).refresh()
                    }
                })
        } else {

            var params = Ason()
            params.put("tenantId", User.get().tenant.tenantId)
                .put("infoTypeId", 1)
            var paging = Ason()
            paging.put("pageIndex", 1)
                .put("pageSize", 1000)
            Https.getInstance(mActivity).setParams("queryParam", params.toString())
                .setParams("paging", paging.toString())
                .executeData("/project/listParam", object : OnOkGo<Ason>() {
                    // The "all" entry goes in before the server rows, so position 0 always stays
                    // the no-filter choice that initData skips.
                    public override fun onSuccess(result: Ason) {
                        val param = Param()
                        param!!.paramId = 0
                        param!!.paramname = "所有等级"
                        selectLevels.add(param!!)
                        for (i in result.getJsonArray("rows")) {
                            val param = Param()
                            param!!.paramname = i.getString("infoName")
                            param!!.paramId = i.getInt("id")
                            selectLevels.add(param!!)
                        }
                        SelectDialogHelper.showCustomSelect(
                            mActivity,
                            selectLevels,
                            "紧急状态",
                            object : SelectDialogHelper.ObjectBack {
                                override fun onBack(name: String, pos: Int) {
                                    (getView()!!.findViewById<View>(R.id.select_level) as RTextView)!!.setText(
                                        name
                                    )
                                    curLevelIndex = pos
                                    (getView()!!.findViewById<View>(R.id.pageLayout) as PageRefreshLayout).refresh()
                                }
                            })
                    }

                    // The list stays empty here, so the next tap requests the levels again.
                    public override fun onError(error: String) {
                        XToast.normal(error)
                    }
                })
        }
    }


    /**
     * Pairs with the registration in onStart so the fragment stops receiving phase events once it
     * finishes.
     */
    override fun onFinish() {
        super.onFinish()
        EventBus.getDefault().unregister(this)
    }

    /**
     * EventBus rejects registering the same subscriber twice, so the check guards against repeated
     * onStart calls.
     */
    public override fun onStart() {
        super.onStart()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Sticky delivery on the main thread hands over the last posted phase as soon as the fragment
     * registers. The phase is stored first because initData reads it, then the list loads with the
     * layout's current paging.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onSubscribe(value: ProjectPhaseBean) {
        (projectPhaseBean) = value
        initData()

    }
}
