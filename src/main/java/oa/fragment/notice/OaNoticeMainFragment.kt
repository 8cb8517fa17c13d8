/*
 * Shows a two-tab screen that loads paged lists from two server endpoints into one RecyclerView,
 * with pull-to-refresh and load-more. The tab index is stored in noticeType; initData reads it to
 * pick the endpoint and query, and the adapter reads it to pick the row layout. Tab switches,
 * refreshes and load-more all change pageIndex and then call initData. The success callback clears
 * the shared datas list on page 1, or appends to it on later pages, and then redraws the adapter.
 */
package oa.fragment.notice

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import base.base.BaseFragment
import base.bean.main.User
import base.http.Https

import com.afollestad.ason.Ason
import com.base.views.XToast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.flyco.tablayout.UnScrollTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.flyco.tablayout.widget.TabEntity
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import oa.R
import oa.bean.Notice

class OaNoticeMainFragment : BaseFragment() {

    /**
     * 0 means the message list and 1 means the notice list. The value comes straight from the tab
     * position, so the order of the tabs added in initView must match.
     */
    var noticeType = 0
    /**
     * One-based page number sent as pageIndex, with a fixed pageSize of 20. Page 1 means replace
     * the list; any higher page means append.
     */
    private var pageIndex = 1
    private var showDialog = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_oa_notice_main)
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener {
            backTo()
        }
        requireView().findViewById<TextView>(R.id.title_text).text = "消息通知"

        var list = ArrayList<CustomTabEntity>()
        list.add(TabEntity("消息"))
        list.add(TabEntity("通知"))
        requireView().findViewById<UnScrollTabLayout>(R.id.tabLayout).setTabData(list)
        requireView().findViewById<UnScrollTabLayout>(R.id.tabLayout).setOnTabSelectListener(object : OnTabSelectListener {
            // Resetting to page 1 makes the success handler clear the previous tab's rows instead
            // of appending to them.
            override fun onTabSelect(position: Int) {
                noticeType = position
                pageIndex = 1
                showDialog = false
                initData()
            }

            override fun onTabReselect(position: Int) {

            }
        })

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            pageIndex = 1
            showDialog = false
            initData()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            // The page is advanced before the request. onError steps it back if the fetch fails.
            pageIndex++
            showDialog = false
            initData()
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(mActivity)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    /**
     * The adapter holds this same list instance, so initData changes it in place and then calls
     * notifyDataSetChanged instead of handing the adapter a new list.
     */
    val datas = ArrayList<Notice>()
    /**
     * Built lazily on first access, which happens when initView attaches it to the RecyclerView.
     */
    val adapter: BaseQuickAdapter<Notice, BaseViewHolder> by lazy {
        object : BaseQuickAdapter<Notice, BaseViewHolder>(R.layout.layout_oa_notice_main, datas) {
            override fun convert(helper: BaseViewHolder, item: Notice) {
                var layout_notice = helper.getView<ViewGroup>(R.id.layout_notice)
                var layout_msg = helper.getView<ViewGroup>(R.id.layout_msg)
                // The branch follows the fragment's current noticeType, not anything on the item,
                // so every row is drawn in the selected tab's style.
                if (noticeType == 0) {
                    layout_notice.visibility = View.GONE
                    layout_msg.visibility = View.VISIBLE
                    helper.setText(R.id.msg_content, item.msgContent)
                    helper.setText(R.id.msg_date, item.addTime)
                    helper.setText(R.id.msg_name, item.sendName)
                    var msg_read = helper.getView<ImageView>(R.id.msg_read)
                    // The unread marker shows only while isRead is false.
                    msg_read.visibility = if (item.isRead) View.GONE else View.VISIBLE
                    msg_read.setOnClickListener {
                        msgRead(item)
                    }
                } else {
                    layout_notice.visibility = View.VISIBLE
                    layout_msg.visibility = View.GONE
                    helper.setText(R.id.notice_content, item.noticeContent)
                    helper.setText(R.id.notice_date, item.addTime)
                    helper.setText(R.id.notice_name, item.addPersonName)
                }
            }
        }
    }

    private fun msgRead(item: Notice) {

    }

    /**
     * Requests the page given by pageIndex from the endpoint chosen by noticeType. Any value other
     * than 0 or 1 sends no request.
     */
    override fun initData() {
        when (noticeType) {
            0 -> {
                // Messages are filtered by tenant and by the current member as the receiver.
                var queryParam = Ason().put("tenantId", User.get().tenant.tenantId).put("receiveId", User.get().tenant.memberId)
                var paging = Ason().put("pageIndex", pageIndex).put("pageSize", 20)
                Https.getInstance(mActivity).setParams("queryParam", queryParam.toString()).setParams("paging", paging.toString())
                        .executeData("/zxs/fmsgList", object : base.http.OnOkGo<Ason>() {
                            override fun onSuccess(result: Ason) {
                                // Both finish calls run because the same callback serves refresh
                                // and load-more. Each ends its animation, if active, after a 500
                                // ms delay.
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(500)
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(500)
                                if (pageIndex == 1) {
                                    datas.clear()
                                }
                                datas.addAll(Ason.deserializeList(result.getJsonArray("rows"), Notice::class.java))
                                // The empty view depends on the accumulated list, so a later empty
                                // page after earlier rows does not show it.
                                if (datas.size == 0) {
                                    requireView().findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
                                } else {
                                    requireView().findViewById<TextView>(R.id.empty).visibility = View.GONE
                                }
                                adapter.notifyDataSetChanged()
                            }

                            override fun onError(error: String) {
                                // A failed load-more is rolled back. For example, going from page
                                // 2 to 3 then failing returns pageIndex to 2, so the next
                                // load-more asks for page 3 again. A failed page-1 request leaves
                                // pageIndex at 1.
                                if (pageIndex > 1) pageIndex--
                                XToast.normal(error)
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(500)
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(500)
                            }
                        })
            }
            1 -> {
                // Notices are filtered by tenant and by a medias value of 1, with no per-member
                // filter.
                var queryParam = Ason().put("tenantId", User.get().tenant.tenantId).put("medias", 1)
                var paging = Ason().put("pageIndex", pageIndex).put("pageSize", 20)
                Https.getInstance(mActivity).setParams("queryParam", queryParam.toString()).setParams("paging", paging.toString())
                        .executeData("/com/notices_1", object : base.http.OnOkGo<Ason>() {
                            override fun onSuccess(result: Ason) {
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(500)
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(500)
                                // Same replace-or-append rule as the message branch. Page 1 drops
                                // the old rows before the new page is added.
                                if (pageIndex == 1) {
                                    datas.clear()
                                }
                                datas.addAll(Ason.deserializeList(result.getJsonArray("rows"), Notice::class.java))
                                if (datas.size == 0) {
                                    requireView().findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
                                } else {
                                    requireView().findViewById<TextView>(R.id.empty).visibility = View.GONE
                                }
                                adapter.notifyDataSetChanged()
                            }

                            override fun onError(error: String) {
                                if (pageIndex > 1) pageIndex--
                                XToast.normal(error)
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(500)
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(500)
                            }
                        })
            }
        }
    }

}
