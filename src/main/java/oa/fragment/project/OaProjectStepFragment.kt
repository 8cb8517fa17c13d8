/*
 * Shows a paged list of one project's phases and, when the project allows selection, lets the user
 * pick one. The project arrives as a sticky EventBus ProjectBean, whose fields are copied into
 * projectBean before the first load. Each load posts the project and paging info to
 * /project/listPhase and fills datas, which the adapter renders. A tap either posts the chosen
 * phase back over EventBus or does nothing. The title button opens the add-phase screen for the
 * project's creator or manager only.
 */
package oa.fragment.project

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import base.base.BaseFragment
import base.bean.main.User
import base.http.Https
import base.http.OnOkGo
import base.utils.PageRefreshLayout

import com.afollestad.ason.Ason
import com.base.utils.XDateUtils
import com.base.utils.XUtils
import com.base.views.XToast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import oa.R

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

//项目阶段
@SuppressLint("WrongConstant")
class OaProjectStepFragment : BaseFragment() {

    val datas = arrayListOf<ProjectPhaseBean>()
    /**
     * Lazy, so it is built on first use in initView and binds straight to datas: any change to
     * that list shows up here.
     */
    private val adapter by lazy {
        object : BaseQuickAdapter<ProjectPhaseBean, BaseViewHolder>(R.layout.layout_oa_project_step, datas) {
            override fun convert(helper: BaseViewHolder, item: ProjectPhaseBean) {
                helper.setText(R.id.date, XDateUtils.getDateToString(item.endTime, "yyyy-MM-dd"))
                helper.setText(R.id.name, item.phaseName)
                // A finishTime of 0 means the phase is not finished yet; finished phases show an
                // empty status.
                helper.setText(R.id.status, if (item.finishTime == 0L) "未完成" else "")
                // Hides the connector line under the last row only. indexOf compares by equality,
                // and ProjectPhaseBean does not override equals, so this finds the bound instance.
                if (datas.indexOf(item) == datas.size - 1) {
                    helper.getView<View>(R.id.line).visibility = View.GONE
                } else {
                    helper.getView<View>(R.id.line).visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_oa_project_step)
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        requireView().findViewById<TextView>(R.id.title_text).text = "项目阶段"
        requireView().findViewById<ImageView>(R.id.title_func).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.title_func).setOnClickListener {
            // Only the member who added the project or its manager may add a phase; both ids are
            // compared as ints against the current member id.
            if (!(projectBean.addPersonId == XUtils.convertToInt(User.get().tenant.memberId) || projectBean.projManageId == XUtils.convertToInt(User.get().tenant.memberId))) {
                XToast.normal("无此权限")
                return@setOnClickListener
            }
            requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).reset()
            // The next load shows the loading dialog again, unlike refreshes started by the page
            // layout.
            showDialog = true
            toggleTo(OaProjectAddStepFragment::class.java)
        }
        requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).init(adapter, LinearLayoutManager(mActivity), object : PageRefreshLayout.Opt {
            override fun loadData() {
                // Loads triggered by the refresh layout run without the default loading dialog.
                showDialog = false
                initData()
            }
        })
        adapter.setOnItemClickListener { adapter, view, position ->
            if (projectBean.canSelect) {
                EventBus.getDefault().post(datas[position])
                backTo()
            }
        }
    }

    private val projectBean = ProjectBean()
    private var showDialog = true
    override fun initData() {
        // An id of 0 means no project has been received yet, so no request is sent.
        if (projectBean.id == 0) return
        val queryParams = Ason()
        queryParams.put("projId", projectBean.id)
        queryParams.put("projName", projectBean.projName)
        queryParams.put("tenantId", User.get().tenant.tenantId)
        val paging = Ason()
        paging.put("pageIndex", requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex)
        paging.put("pageSize", requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageSize)
        Https.getInstance(mActivity).setDefaultDialog(showDialog).setParams("queryParam", queryParams.toString()).setParams("paging", paging.toString()).executeData("/project/listPhase", object : OnOkGo<Ason>() {
            override fun onSuccess(result: Ason) {
                // Page 1 replaces the list. Later pages append to it.
                if (requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex == 1) datas.clear()
                datas.addAll(Ason.deserializeList(result.getJsonArray("rows"), ProjectPhaseBean::class.java))

                requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).success(result.getInt("total"))
            }

            override fun onError(error: String) {
                requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).fail()
                XToast.normal(error)
            }

        })
    }


    /**
     * Unregisters when the fragment finishes, pairing with the registration in onStart.
     */
    override fun onFinish() {
        super.onFinish()
        EventBus.getDefault().unregister(this)
    }

    override fun onStart() {
        super.onStart()
        // onStart can run more than once, and a second register call would fail, so registration
        // is skipped when already done.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Sticky delivery hands over a ProjectBean posted before this fragment registered. Its fields
     * are copied into the existing instance because projectBean is a val, and then the first page
     * is loaded.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onSubscribe(value: ProjectBean) {
        projectBean.id = value.id
        projectBean.projName = value.projName
        projectBean.addPersonId = value.addPersonId
        projectBean.projManageId = value.projManageId
        projectBean.canSelect = value.canSelect
        initData()
    }
}
