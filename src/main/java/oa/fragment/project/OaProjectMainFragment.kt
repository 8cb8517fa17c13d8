/*
 * Shows a paged, filterable list of projects loaded from "/project/listProjectNoTree", and opens
 * the add screen or the step screen on request. initView wires the title bar, the status and type
 * pickers, the search field and the PageRefreshLayout. Each filter change, and Enter in the search
 * field, sets showDialog and calls refresh(); the layout's loadData callback clears showDialog and
 * calls initData. initData builds the query from the status label text, typeIndex into typeData,
 * and the search text. On success it fills datas, the list the adapter draws, and reports the
 * total back to the layout.
 */
package oa.fragment.project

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
import com.base.utils.XDateUtils
import com.base.views.XToast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ruffian.library.widget.REditText

import oa.R

import org.greenrobot.eventbus.EventBus

class OaProjectMainFragment : BaseFragment() {
    /**
     * Position chosen in the type dialog, used as an index into typeData; 0 is the "全部分类" entry
     * that showSelectType puts first, so 0 means no type filter.
     */
    var typeIndex = 0
    /**
     * Passed to setDefaultDialog in initData. User-driven refreshes set it to true, and loadData
     * sets it to false.
     */
    var showDialog = true
    /**
     * The adapter is built on this same list, and the list is only changed in place
     * (clear/addAll). Assigning a new list would leave the adapter showing the old one.
     */
    val datas = ArrayList<ProjectBean>()
    val adapter: BaseQuickAdapter<ProjectBean, BaseViewHolder> by lazy {
        object : BaseQuickAdapter<ProjectBean, BaseViewHolder>(R.layout.layout_oa_project_main, datas) {
            override fun convert(helper: BaseViewHolder, item: ProjectBean) {
                item.run {
                    helper.setText(R.id.name, projName)
                    helper.setText(R.id.date, XDateUtils.getDateToString(endTime, "yyyy-MM-dd HH:mm:ss"))
                    helper.setText(R.id.person, projManageName)
                    helper.setText(R.id.parent, parentName)
                }

            }

        }
    }
    /**
     * Filled once, on the first successful type request. Index 0 holds an entry with only
     * paramname set, so its paramId is never sent.
     */
    val typeData = ArrayList<Param>()
    /**
     * Labels for the status dialog. initData compares the chosen label text against two of them,
     * so the strings must stay identical.
     */
    private val statusData = ArrayList<String>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_oa_project_main)
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        requireView().findViewById<TextView>(R.id.title_text).text = "项目管理"
        requireView().findViewById<ImageView>(R.id.title_func).apply {
            visibility = View.VISIBLE
        }
        requireView().findViewById<ImageView>(R.id.title_func).setOnClickListener { toggleTo(OaProjectAddMainFragment::class.java) }
        requireView().findViewById<TextView>(R.id.select_status).setOnClickListener { showSelectStatus() }
        requireView().findViewById<TextView>(R.id.select_type).setOnClickListener { showSelectType() }
        // The layout owns pageIndex and pageSize, which initData reads for the paging parameter
        // and onSuccess reads to decide between replacing and appending.
        requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).init(adapter, LinearLayoutManager(mActivity), object : PageRefreshLayout.Opt {
            override fun loadData() {
                showDialog = false
                initData()
            }
        })
        val inputManager = mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        requireView().findViewById<REditText>(R.id.search_text).setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                // Only ACTION_DOWN triggers a refresh, so one Enter press does not fire both on
                // key down and key up.
                if (event.action == KeyEvent.ACTION_DOWN) {
                    if (inputManager.isActive) {
                        inputManager.hideSoftInputFromWindow(requireView().findViewById<REditText>(R.id.search_text).applicationWindowToken, 0)
                    }
                    showDialog = true
                    requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                }
            }
            // Returning false leaves the key event unconsumed, so default handling still runs.
            false
        }
        adapter.setOnItemClickListener { adapter, view, position ->
            EventBus.getDefault().postSticky(datas[position])
            toggleTo(OaProjectStepFragment::class.java)
        }
    }

    override fun initData() {
        val params = Ason()
                .put("tenantId", User.get().tenant.tenantId)
        // The status filter comes from the label text. "全部情况" matches neither check, so isFinish
        // is left out entirely.
        if (requireView().findViewById<TextView>(R.id.select_status).text.toString() == "已完成") {
            params.put("isFinish", true)
        }
        if (requireView().findViewById<TextView>(R.id.select_status).text.toString() == "进行中") {
            params.put("isFinish", false)
        }
        // For example, typeIndex 2 sends typeData[2], which is the second server row, because row
        // 1 sits at index 1 after the prepended entry.
        if (typeIndex != 0) {
            params.put("projTypeId", typeData[typeIndex].paramId)
            params.put("projTypeName", typeData[typeIndex].paramname)
        }
        // An empty search field sends no projName, so the name filter is omitted.
        if (requireView().findViewById<REditText>(R.id.search_text).text.toString() != "") {
            params.put("projName", requireView().findViewById<REditText>(R.id.search_text).text.toString())
        }
        val paging = Ason()
                .put("pageIndex", requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex)
                .put("pageSize", requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageSize)
        // A single sort rule, newest add_time first.
        val sort = AsonArray<Ason>()
        sort.add(Ason().put("sortField", "add_time")
                .put("sortOrder", "desc"))
        Https.getInstance(mActivity).setDefaultDialog(showDialog).setParams("queryParam", params.toString())
                .setParams("sort", sort.toString())
                .setParams("paging", paging.toString())
                .executeData("/project/listProjectNoTree", object : OnOkGo<Ason>() {
                    override fun onSuccess(result: Ason) {
                        // Page 1 replaces the list, for example after a filter refresh; later
                        // pages append to it.
                        if (requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex == 1) {
                            datas.clear()
                        }
                        datas.addAll(Ason.deserializeList(result.getJsonArray("rows"), ProjectBean::class.java))
                        requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).success(result.getInt("total"))
                    }

                    override fun onError(error: String) {
                        // fail() lets the layout end its loading state. The list keeps whatever it
                        // held before.
                        requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).fail()
                        XToast.normal(error)
                    }
                })
    }

    fun showSelectType() {
        // If this first request fails, typeData stays empty, so the next tap retries the request
        // instead of opening an empty dialog.
        if (typeData.size == 0)//首次请求
        {
            val params = Ason()
                    .put("tenantId", User.get().tenant.tenantId)
                    .put("infoTypeId", 2)
            Https.getInstance(mActivity).setParams("queryParam", params.toString()).executeData("/project/listParam",
                    object : OnOkGo<Ason>() {
                        override fun onSuccess(result: Ason) {
                            // Put first so that dialog position 0 means "all types" and server
                            // rows take positions 1 to n, matching the typeIndex != 0 check in
                            // initData.
                            val allParam = Param()
                            allParam.paramname = "全部分类"
                            typeData.add(allParam)
                            for (json in result.getJsonArray<Ason>("rows")) {
                                val param = Param()
                                param.paramname = json.getString("typeName")
                                param.paramId = json.getInt("id")
                                typeData.add(param)
                            }
                            SelectDialogHelper.showCustomSelect(mActivity, typeData, "项目分类", object : SelectDialogHelper.ObjectBack {
                                override fun onBack(content: String, position: Int) {
                                    typeIndex = position
                                    requireView().findViewById<TextView>(R.id.select_type).text = content
                                    showDialog = true
                                    requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                                }
                            })
                        }

                        override fun onError(error: String) {
                            XToast.normal(error)
                        }
                    })
        } else {
            // Same callback as the one in the first-load branch; keep both in step when changing
            // what a type choice does.
            SelectDialogHelper.showCustomSelect(mActivity, typeData, "项目分类", object : SelectDialogHelper.ObjectBack {
                override fun onBack(content: String, position: Int) {
                    typeIndex = position
                    requireView().findViewById<TextView>(R.id.select_type).text = content
                    showDialog = true
                    requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                }
            })
        }

    }

    private fun showSelectStatus() {
        // Filled only on the first call, so repeated taps do not add duplicate labels.
        if (statusData.size == 0) {
            statusData.add("全部情况")
            statusData.add("已完成")
            statusData.add("进行中")
        }
        SelectDialogHelper.showStringSelect(mActivity, statusData, "完成情况", object : SelectDialogHelper.ObjectBack {
            override fun onBack(content: String, position: Int) {
                // Only the label is stored, and initData reads it back to set isFinish. The
                // position is not kept.
                requireView().findViewById<TextView>(R.id.select_status).text = content
                showDialog = true
                requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
            }
        })
    }
}
