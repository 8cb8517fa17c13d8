/*
 * Shows a paged list of issues for the current user's tenant, newest first. initView wires the
 * title bar, item clicks and the PageRefreshLayout, whose loadData callback calls initData.
 * initData sends the tenant filter, sort and the layout's current pageIndex and pageSize to
 * /project/listIssue. On success it fills datas, the list the adapter renders, and reports the
 * total back to the layout. A clicked item reaches the detail fragment as a sticky EventBus event.
 */
package oa.fragment.comment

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
import com.afollestad.ason.AsonArray
import com.base.utils.XDateUtils
import com.base.views.XToast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import oa.R
import oa.bean.Issue

import org.greenrobot.eventbus.EventBus

class OaIssueMainFragment : BaseFragment() {
    val datas = arrayListOf<Issue>()

    private val adapter by lazy {
        object : BaseQuickAdapter<Issue, BaseViewHolder>(
            R.layout.layout_oa_issue_main, datas
        ) {
            /**
             * The comment count goes through a string template so it is set as text rather than as
             * an Int; addTime is formatted as a full date and time.
             */
            override fun convert(helper: BaseViewHolder, item: Issue) {
                helper.setText(R.id.issue_title, item.addPersonName)
                    .setText(R.id.issue_content, item.issueContent)
                    .setText(R.id.issue_count, "${item.countComment}")
                    .setText(R.id.issue_date, XDateUtils.getDateToString(item.addTime, "yyyy-MM-dd HH:mm:ss"))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_oa_issue_main)
    }

    override fun initView() {
        view.findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        view.findViewById<TextView>(R.id.title_text).text = "任务焦点"
        view.findViewById<ImageView>(R.id.title_func).visibility = View.VISIBLE
        view.findViewById<ImageView>(R.id.title_func).setOnClickListener {
            toggleTo(OaIssueAddFragment::class.java)
        }

        // The Issue is posted as a sticky event before switching, so the detail fragment can still
        // pick it up after it is created.
        adapter.setOnItemClickListener { _, _, position ->
            EventBus.getDefault().postSticky(this.datas[position])
            toggleTo(OaIssueDetailFragment::class.java)
        }

        view.findViewById<PageRefreshLayout>(R.id.pageLayout)
            .init(adapter, LinearLayoutManager(mActivity), object : PageRefreshLayout.Opt {
                override fun loadData() {
                    // Loads started by the layout run without the default dialog; showDialog
                    // starts true, so only loads made before the first such callback show it.
                    showDialog = false
                    initData()
                }
            })
    }

    private var showDialog = true
    override fun initData() {
        val queryParam = Ason().put("tenantId", User.get().getTenant().tenantId)
        val sort = AsonArray<Ason>().add(Ason().put("sortField", "add_time").put("sortOrder", "desc"))
        // Paging values are read from the layout each call, so the request follows whatever page
        // the layout has moved to.
        val paging = Ason().put("pageIndex", view.findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex)
            .put("pageSize", view.findViewById<PageRefreshLayout>(R.id.pageLayout).pageSize)
        Https.getInstance(mActivity).setParams("queryParam", queryParam.toString())
            .setParams("sort", sort.toString())
            .setParams("paging", paging.toString())
            .setDefaultDialog(showDialog)
            .executeData("/project/listIssue", object : OnOkGo<Ason>() {
                override fun onSuccess(result: Ason) {
                    // Page 1 replaces the list; later pages append, e.g. page 2 adds its rows
                    // after those already shown.
                    if (view.findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex == 1) {
                        datas.clear()
                    }
                    datas.addAll(Ason.deserializeList(result.getJsonArray("rows"), Issue::class.java))
                    // The server's total is handed to the layout together with the updated list.
                    view.findViewById<PageRefreshLayout>(R.id.pageLayout).success(result.getInt("total"))
                }

                override fun onError(error: String) {
                    view.findViewById<PageRefreshLayout>(R.id.pageLayout).fail()
                    XToast.normal(error)
                }
            })
    }
}
