/*
 * Shows a paged list of projects that the user can filter by completion status, project type and a
 * name search, and lets them pick one as the parent project. Each filter control writes its choice
 * into a view or into typeIndex, sets showDialog to true and calls refresh on the page layout. The
 * layout's own loadData callback clears showDialog and then calls initData. initData rebuilds the
 * query from the current view state and fills the shared datas list. Tapping a row posts that
 * ProjectBean on the default EventBus and goes back.
 */
package oa.fragment.project

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.inputmethod.InputMethodManager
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
import com.ruffian.library.widget.REditText

import oa.R

import org.greenrobot.eventbus.EventBus

class OaProjectAddParentFragment : BaseFragment() {

    // 0 is the "all categories" entry, which adds no type filter
    var typeIndex: Int = 0
    /**
     * Passed to setDefaultDialog on the next request. Filter changes set it to true, and the
     * paging callback sets it to false before loading.
     */
    var showDialog = true
    /**
     * The adapter is built over this same list instance, so initData changes it in place and item
     * clicks index it by adapter position.
     */
    val datas = ArrayList<ProjectBean>()
    val adapter: BaseQuickAdapter<ProjectBean, BaseViewHolder> by lazy {
        object : com.chad.library.adapter.base.BaseQuickAdapter<ProjectBean, com.chad.library.adapter.base.BaseViewHolder>(
            R.layout.layout_oa_project_main,
            datas
        ) {
            override fun convert(helper: com.chad.library.adapter.base.BaseViewHolder, item: ProjectBean) {
                helper.setText(R.id.name, item.projName)
                // endTime goes through XDateUtils with a full date-time pattern, for example
                // yyyy-MM-dd HH:mm:ss.
                helper.setText(R.id.date, XDateUtils.getDateToString(item.endTime, "yyyy-MM-dd HH:mm:ss"))
                helper.setText(R.id.person, item.projTagName)
                helper.setText(R.id.parent, item.parentName)
            }

        }
    }
    /**
     * Filled on the first opening of the type dialog. Index 0 is an added all-categories entry
     * with no paramId, so a dialog index can be used directly as typeIndex.
     */
    val typeData = ArrayList<Param>()
    private val statusData = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set here, and initView and initData find every control again through
        // requireView.
        setContentView(R.layout.fragment_oa_project_main)
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener {
            backTo()
        }
        requireView().findViewById<TextView>(R.id.title_text).text = "选择父级项目"
        requireView().findViewById<TextView>(R.id.select_status).setOnClickListener {
            showSelectStatus()
        }
        requireView().findViewById<TextView>(R.id.select_type).setOnClickListener {
            showSelectType()
        }
        requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).init(
            adapter,
            LinearLayoutManager(mActivity),
            object : PageRefreshLayout.Opt {
                // Paging requests pass through here without the blocking dialog.
                override fun loadData() {
                    showDialog = false
                    initData()
                }
            })
        // Any subscriber to ProjectBean events on the default bus receives the chosen project
        // before the fragment goes back.
        adapter.setOnItemClickListener { adapter, view, position ->
            EventBus.getDefault().post(datas[position])
            backTo()
        }
        val inputManager: InputMethodManager =
            mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        requireView().findViewById<REditText>(R.id.search_text).setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                // Only key-down starts a search, so releasing Enter does not send a second
                // refresh.
                if (event.action == KeyEvent.ACTION_DOWN) {
                    if (inputManager.isActive) {
                        inputManager.hideSoftInputFromWindow(
                            requireView().findViewById<REditText>(
                                R.id.search_text
                            ).applicationWindowToken, 0
                        )
                    }
                    showDialog = true
                    requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                }
            }
            // Returning false leaves the key event unconsumed, so the edit text still handles it.
            false
        }
    }

    /**
     * No filter state is cached: every call reads the status text, typeIndex and search text
     * fresh, so the views must already show the user's choice before refresh.
     */
    override fun initData() {
        val queryParam = Ason()
        queryParam.put("tenantId", User.get().tenant.tenantId)
        // Only the two finished and in-progress labels add isFinish. The first status entry
        // matches neither, so that request sends no isFinish key at all.
        if (requireView().findViewById<TextView>(R.id.select_status).text.toString() == "已完成") {
            queryParam.put("isFinish", true)
        }
        if (requireView().findViewById<TextView>(R.id.select_status).text.toString() == "进行中") {
            queryParam.put("isFinish", false)
        }
        // Index 0 is the all-categories entry, so no projTypeId or projTypeName is sent. For
        // example, typeIndex 2 sends the id and name of the second loaded type.
        if (typeIndex != 0) {
            queryParam.put("projTypeId", typeData[typeIndex].paramId)
            queryParam.put("projTypeName", typeData[typeIndex].paramname)
        }
        // An empty search box sends no projName key.
        if (requireView().findViewById<REditText>(R.id.search_text).text.toString() != "") {
            queryParam.put("projName", requireView().findViewById<REditText>(R.id.search_text).text.toString())
        }

        val paging = Ason()
        // Page number and size come from the layout, which tracks which page is being requested.
        paging.put("pageIndex", requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex)
        paging.put("pageSize", requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageSize)

        Https.getInstance(mActivity)
            .setDefaultDialog(showDialog)
            .setParams("queryParam", queryParam.toString())
            .setParams("paging", paging.toString())
            .executeData("/project/listProjectNoTree", object : OnOkGo<Ason>() {
                override fun onSuccess(result: Ason) {
                    // Page 1 replaces the list, and later pages append. For example, loading page
                    // 2 adds its rows after the rows of page 1.
                    if (requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex == 1) {
                        datas.clear()
                    }
                    datas.addAll(Ason.deserializeList(result.getJsonArray<Any>("rows"), ProjectBean::class.java))
                    // The server's total is handed to the layout, which can compare it with the
                    // rows loaded so far.
                    requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).success(result.getInt("total"))
                }

                override fun onError(error: String) {
                    // The layout is told the load failed before the error text is shown.
                    requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).fail()
                    XToast.normal(error)
                }
            })

    }


    fun showSelectType() {
        // The type list is fetched only while empty. A failed fetch adds nothing, so the next tap
        // tries again.
        if (typeData.size == 0) {
            val queryParam = Ason()
            queryParam.put("tenantId", User.get().tenant.tenantId)
            queryParam.put("infoTypeId", 2)

            Https.getInstance(mActivity)
                .setParams("queryParam", queryParam.toString())
                .executeData("/project/listParam", object : OnOkGo<Ason>() {
                    override fun onSuccess(result: Ason) {
                        // This entry is added first so that it sits at index 0.
                        val allParam = Param()
                        allParam.paramname = "全部分类"
                        typeData.add(allParam)
                        // Each returned row becomes a Param holding its typeName and its integer
                        // id.
                        result.getJsonArray<Ason>("rows").forEach {
                            val param = Param()
                            param.paramname = it.getString("typeName")
                            param.paramId = it.getInt("id")
                            typeData.add(param)
                        }
                        // The dialog opens as soon as the list is loaded, so the first tap still
                        // shows a selection.
                        SelectDialogHelper.showCustomSelect(
                            mActivity,
                            typeData,
                            "项目分类"
                        ) { text, index ->
                            typeIndex = index
                            // The type view shows the chosen name, while initData reads only
                            // typeIndex.
                            requireView().findViewById<TextView>(R.id.select_type).text = text
                            showDialog = true
                            requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                        }
                    }

                    override fun onError(error: String) {
                        XToast.normal(error)
                    }

                })
        } else {
            // Later taps reuse the cached list without another request.
            SelectDialogHelper.showCustomSelect(mActivity, typeData, "项目分类") { text, index ->
                typeIndex = index
                requireView().findViewById<TextView>(R.id.select_type).text = text
                showDialog = true
                requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
            }
        }
    }


    private fun showSelectStatus() {
        // The three labels are added once, and their order decides the index each label gets.
        if (statusData.size == 0) {
            statusData.add("全部情况")
            statusData.add("已完成")
            statusData.add("进行中")
        }
        SelectDialogHelper.showStringSelect(mActivity, statusData, "完成情况") { text, index ->
            requireView().findViewById<TextView>(R.id.select_status).text = text
            showDialog = true
            requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
        }
    }


}
