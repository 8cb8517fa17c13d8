/*
 * Shows a tabbed, paged list of three kinds of notices and opens a detail screen when an entry is
 * tapped. initData, each tab switch and each load-more call tabChange. tabChange picks one of
 * three list requests from the shared type field and the current pageIndex, turns the returned
 * rows into Notice objects in datas, and notifies the adapter. The adapter's convert reads the
 * same type field to choose which of three sub-layouts each row shows, so type has to match what
 * datas holds whenever the list redraws.
 */
package lab.fragment.notice

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import base.base.BaseFragment
import base.bean.main.Notice
import base.bean.main.User
import base.http.HttpHelper
import base.http.OnOkGo

import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.adapter.CommonAdapter
import com.base.adapter.ViewHolder
import com.base.utils.XAsonUtils
import com.base.utils.XDateUtils
import com.base.utils.XHandler
import com.bumptech.glide.Glide
import com.flyco.tablayout.UnScrollTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.flyco.tablayout.widget.TabEntity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener

import java.util.Date

import lab.R

class NoticeFragment: BaseFragment() {

    /**
     * Tab titles for the tab layout; their order fixes the tab index that becomes type.
     */
    private var entities: ArrayList<CustomTabEntity>? = null
    private var empty: View? = null
    private var adapter: CommonAdapter<Notice>? = null
    /**
     * Backing list shared with the adapter; it is only cleared or appended in place, so the
     * adapter keeps reading the same list object.
     */
    private var datas: MutableList<Notice>? = null
    private val pageSize = 20
    /**
     * 1-based page number sent in the paging parameter; reset to 1 on tab switch and refresh.
     */
    private var pageIndex = 1
    /**
     * Index of the selected tab; it picks the request in tabChange and the row variant in convert.
     * Values 0 and 1 have their own request branches, and any other value takes the third.
     */
    private var type = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_lab_notice)
    }

    override fun initView() {
        view!!.findViewById<LinearLayout>(R.id.title_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                backTo()
            }
        })
        view!!.findViewById<LinearLayout>(R.id.title_back).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.title_text).text = "消息公告"
        entities = arrayListOf()
        entities!!.add(TabEntity("平台公告"))
        entities!!.add(TabEntity("校园新闻"))
        entities!!.add(TabEntity("我的消息"))
        view!!.findViewById<UnScrollTabLayout>(R.id.tabLayout).setTabData(entities)
        view!!.findViewById<UnScrollTabLayout>(R.id.tabLayout).setOnTabSelectListener(object : OnTabSelectListener {
            // Restarting at page 1 makes the first response clear the previous tab's rows instead
            // of appending to them.
            override fun onTabSelect(position: Int) {
                type = position
                pageIndex = 1
                tabChange()
            }
            override fun onTabReselect(position: Int) { }
        })
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                // Advanced before the request is sent, and the error handlers undo it, so a failed
                // page is asked for again. Example: a failure while loading page 3 leaves
                // pageIndex at 2, and the next load-more requests 3 again.
                pageIndex ++
                tabChange()
            }
        })
        datas = arrayListOf()
        // One row layout holds all three variants; convert shows the one for the current type and
        // hides the other two, because a recycled row may still show whichever variant it had
        // before.
        adapter = object : CommonAdapter<Notice>(mActivity, datas, R.layout.layout_item_notice) {
            override fun convert(helper: ViewHolder, item: Notice) {
                val noticeLayout = helper.getView<ViewGroup>(R.id.layout_notice)
                val newsLayout = helper.getView<ViewGroup>(R.id.layout_news)
                val messageLayout = helper.getView<ViewGroup>(R.id.layout_message)
                when (type) {
                    0 -> {
                        noticeLayout.visibility = View.VISIBLE
                        newsLayout.visibility = View.GONE
                        messageLayout.visibility = View.GONE
                        helper.setText(R.id.notice_title, item.content)
                        helper.setText(R.id.notice_type, "发布人：${item.author}")
                        helper.setText(R.id.notice_date, item.date)
                    }
                    1 -> {
                        noticeLayout.visibility = View.GONE
                        newsLayout.visibility = View.VISIBLE
                        messageLayout.visibility = View.GONE
                        val image = helper.getView<ImageView>(R.id.news_image)
                        val user = User.get()
                        // The server sends a bare image name, which is joined to the tenant's
                        // sysUri; Glide with the fragment ties the load to this fragment's
                        // lifecycle.
                        Glide.with(this@NoticeFragment).load("${user.tenant.sysUri}${item.image}").into(image)
                        helper.setText(R.id.news_title, item.content)
                        helper.setText(R.id.news_type, item.type)
                        helper.setText(R.id.news_date, item.date)
                    }
                    2 -> {
                        noticeLayout.visibility = View.GONE
                        newsLayout.visibility = View.GONE
                        messageLayout.visibility = View.VISIBLE
                        helper.setText(R.id.msg_text, item.msgcontent)
                        // addtime is treated as epoch milliseconds and formatted to the minute.
                        helper.setText(R.id.msg_desc, "发布时间：${XDateUtils.getFormatDateTime(Date(item.addtime), "yyyy-MM-dd HH:mm")}")
                        val mark = helper.getView<View>(R.id.msg_mark)
                        // The mark is visible only for messages not yet read.
                        mark.visibility = if (item.isIsreaded) View.GONE else View.VISIBLE
                    }
                }
            }
        }
        view!!.findViewById<ListView>(R.id.listView).adapter = adapter
        view!!.findViewById<ListView>(R.id.listView).dividerHeight = 0
        view!!.findViewById<ListView>(R.id.listView).setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, itemView: View?, position: Int, id: Long) {
                // position indexes datas directly, since no header views are added to this list.
                val notice = datas!![position]
                // The tab index and the tapped notice reach NoticeDetailFragment through the
                // activity's key-value store, so both are written before the switch.
                mActivity.put("noticeType", view!!.findViewById<UnScrollTabLayout>(R.id.tabLayout).currentTab)
                mActivity.put("notice", notice)
                toggleTo(NoticeDetailFragment::class.java)
            }
        })
    }

    override fun refresh() {
        // Reset before the base refresh so that the reload asks for page 1 and its success handler
        // replaces the list rather than appending.
        pageIndex = 1
        super.refresh()
    }

    override fun initData() {
        tabChange()
    }

    private fun tabChange() {
        // A caller may preselect a tab through "noticeIndex"; it is consumed once
        val noticeIndex = mActivity.get("noticeIndex", -1)
        // -1 means nothing is pending; any other value sets both type and the visible tab before
        // the request is built.
        if (noticeIndex != -1) {
            type = noticeIndex
            view!!.findViewById<UnScrollTabLayout>(R.id.tabLayout).currentTab = type
        }
        // Written back every time so that later tab switches and load-mores are not pulled back to
        // the preselected tab.
        mActivity.put("noticeIndex", -1)
        // All three requests send sort and paging as JSON strings in the same shape; they differ
        // in endpoint, sort field, filter and how rows are mapped.
        when (type) {
            // Tab 0: newest first by AddTime, filtered by medias=1, with each row mapped by hand
            // to content, author and date.
            0 -> HttpHelper.getInstance(mActivity)
                .setParams("sort", XAsonUtils.getArray()
                    .add(XAsonUtils.getAson()
                        .put("sortField", "AddTime")
                        .put("sortOrder", "desc").toAson()).toString())
                .setParams("paging", XAsonUtils.getAson()
                    .put("enable", true)
                    .put("pageIndex", pageIndex)
                    .put("pageSize", pageSize).toString())
                .setParams("queryParam", XAsonUtils.getAson()
                    .put("medias", "1").toString())
                .executeData("getlist/10018", object : OnOkGo<Ason>() {
                    override fun onError(error: String) {
                        // Undoes the increment from onLoadMore; page 1 stays at 1, so a failed
                        // first load is retried as page 1.
                        if (pageIndex > 1) pageIndex--
                        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    }
                    override fun onSuccess(result: Ason) {
                        // The load-more indicator closes after a 500 ms delay; the safe calls skip
                        // it if the fragment's view is gone by then.
                        XHandler.get().putTask(500, object : XHandler.CallBack {
                            override fun onBack() {
                                view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                            }
                        })
                        // Page 1 replaces the list and later pages append. With pageSize 20,
                        // pageIndex 2 adds the second block of up to 20 rows after the first.
                        if (pageIndex == 1) {
                            datas!!.clear()
                        }
                        // When "rows" is absent, the empty default array adds nothing, so a first
                        // page with no rows leaves the list empty.
                        for (row in result.get("rows", AsonArray<Any>())) {
                            val ason = row as Ason
                            val notice = Notice()
                            notice.content = ason.get("noticecontent", "")
                            notice.author = ason.get("addusername", "")
                            // A missing addtime defaults to 0 before it is formatted.
                            notice.date = XDateUtils.getDateToString(ason.getLong("addtime", 0), "yyyy-MM-dd HH:mm")
                            // Records which tab produced the entry.
                            notice.typeId = type
                            datas!!.add(notice)
                        }
                        // The empty indicator follows the size of the whole list, not of the page
                        // just loaded.
                        if (datas!!.size == 0) {
                            empty?.visibility = View.VISIBLE
                        } else {
                            empty?.visibility = View.GONE
                        }
                        adapter!!.notifyDataSetChanged()
                    }
                })
            // Tab 1: same sorting and paging, filtered by ischeck=1; the mapping also keeps the
            // news id, image name and type name used by the news row variant.
            1 -> HttpHelper.getInstance(mActivity)
                .setParams("sort", XAsonUtils.getArray()
                    .add(XAsonUtils.getAson()
                        .put("sortField", "AddTime")
                        .put("sortOrder", "desc").toAson()).toString())
                .setParams("paging", XAsonUtils.getAson()
                    .put("enable", true)
                    .put("pageIndex", pageIndex)
                    .put("pageSize", pageSize).toString())
                .setParams("queryParam", XAsonUtils.getAson()
                    .put("ischeck", "1").toString())
                .executeData("getlist/10021", object : OnOkGo<Ason>() {
                    override fun onError(error: String) {
                        if (pageIndex > 1) pageIndex--
                        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    }
                    override fun onSuccess(result: Ason) {
                        XHandler.get().putTask(500, object : XHandler.CallBack {
                            override fun onBack() {
                                view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                            }
                        })
                        if (pageIndex == 1) {
                            datas!!.clear()
                        }
                        // Same row loop as tab 0, but with more fields mapped per row.
                        for (row in result.get("rows", AsonArray<Any>())) {
                            val ason = row as Ason
                            val notice = Notice()
                            notice.id = ason.getInt("newsId")
                            notice.content = ason.get("contenttitle", "")
                            notice.author = ason.get("addusername", "")
                            notice.date = XDateUtils.getDateToString(ason.getLong("addtime", 0), "yyyy-MM-dd HH:mm")
                            notice.image = ason.get("showimgname", "")
                            notice.type = ason.get("newstypename", "")
                            notice.typeId = type
                            datas!!.add(notice)
                        }
                        if (datas!!.size == 0) {
                            empty?.visibility = View.VISIBLE
                        } else {
                            empty?.visibility = View.GONE
                        }
                        adapter!!.notifyDataSetChanged()
                    }
                })
            else -> HttpHelper.getInstance(mActivity)
                .setParams("sort", XAsonUtils.getArray()
                    .add(XAsonUtils.getAson()
                        .put("sortField", "IsReaded")
                        .put("sortOrder", "desc").toAson()).toString())
                .setParams("paging", XAsonUtils.getAson()
                    .put("enable", true)
                    .put("pageIndex", pageIndex)
                    .put("pageSize", pageSize).toString())
                .setParams("queryParam", XAsonUtils.getAson().toString())
                .executeData("getlist/10022", object : OnOkGo<Ason>() {
                    // Any type other than 0 or 1 ends up in this branch; it sorts by IsReaded
                    // descending and sends an empty query filter.
                    override fun onError(error: String) {
                        if (pageIndex > 1) pageIndex--
                        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    }
                    // Same delayed close, page-1 clearing and empty-view handling as the other two
                    // branches.
                    override fun onSuccess(result: Ason) {
                        XHandler.get().putTask(500, object : XHandler.CallBack {
                            override fun onBack() {
                                view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                            }
                        })
                        if (pageIndex == 1) {
                            datas!!.clear()
                        }
                        // Rows are deserialized straight into Notice by Ason, so the msgcontent,
                        // addtime and isreaded values that convert's message variant reads come
                        // from the response's own keys.
                        datas!!.addAll(Ason.deserializeList(result.getJsonArray("rows"), Notice::class.java))
                        if (datas!!.size == 0) {
                            empty?.visibility = View.VISIBLE
                        } else {
                            empty?.visibility = View.GONE
                        }
                        adapter!!.notifyDataSetChanged()
                    }
                })
        }
    }
}
