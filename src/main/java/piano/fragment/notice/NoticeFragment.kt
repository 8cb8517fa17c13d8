/*
 * Shows a three-tab list (platform notices, campus news, my messages) that loads pages from a list
 * endpoint and grows with load-more. `type` and `pageIndex` are shared state: tab selection,
 * load-more and `refresh` change them, and then `tabChange` sends one request built from them.
 * Each success handler replaces or extends `datas`, which is the same list the adapter holds, so
 * `notifyDataSetChanged` redraws rows in place. The adapter reads the current `type` to pick one
 * of three row layouts for every row. Tapping a row hands the tab index and the item to the host
 * activity and opens `NoticeDetailFragment`.
 */
package piano.fragment.notice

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

import java.util.Date

import piano.R

/**
 * 描述：消息公告
 */

class NoticeFragment : BaseFragment() {
    /**
     * Rows requested per page; it is sent in the "paging" parameter of each request.
     */
    private val pageSize = 20
    /**
     * Tab titles in display order, so a tab's position matches the value stored in `type`.
     */
    private var entities: ArrayList<CustomTabEntity>? = null
    /**
     * One-based page number for the next request; page 1 means the list is replaced, and any
     * higher page appends to it.
     */
    private var pageIndex = 1
    //0 平台公告  1 校园新闻  2 我的消息
    private var type = 0
    /**
     * Created in `initView` over `datas`; each request callback asserts it is non-null.
     */
    private var adapter: CommonAdapter<Notice>? = null
    /**
     * Shared backing list for the adapter, so it is mutated in place and never reassigned after
     * `initView`.
     */
    private var datas: MutableList<Notice>? = null
    /**
     * Placeholder view shown only while `datas` is empty after a successful load.
     */
    private var empty: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_piano_notice)
    }

    /**
     * Wires the title bar, tabs, load-more, adapter and row clicks; `initData` later triggers the
     * first request.
     */
    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener {
            backTo()
        }
        requireView().findViewById<LinearLayout>(R.id.title_back).visibility = View.VISIBLE

        requireView().findViewById<TextView>(R.id.title_text).text = "消息公告"
        empty = requireView().findViewById(R.id.empty)

        entities = ArrayList()
        entities!!.add(TabEntity("平台公告"))
        entities!!.add(TabEntity("校园新闻"))
        entities!!.add(TabEntity("我的消息"))
        requireView().findViewById<UnScrollTabLayout>(R.id.tabLayout).setTabData(entities)
        // Switching tabs resets paging to 1 before loading, so the success handler clears the
        // previous tab's rows instead of appending to them.
        requireView().findViewById<UnScrollTabLayout>(R.id.tabLayout).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                type = position
                pageIndex = 1
                tabChange()
            }

            // Re-tapping the current tab deliberately does nothing.
            override fun onTabReselect(position: Int) {}
        })
        // Load-more advances the page first; if the request fails, `onError` steps it back so the
        // same page is requested again.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            pageIndex++
            tabChange()
        }
        datas = ArrayList()
        // Row binding branches on the fragment's current `type`, not on the item, so all rows are
        // drawn with the layout of the selected tab.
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
                        val newsImage = helper.getView<ImageView>(R.id.news_image)
                        // The image URL is the tenant's `sysUri` with the item's relative image
                        // path appended; the placeholder stays if loading fails.
                        Glide.with(this@NoticeFragment).load(User.get().tenant.sysUri + item.image).placeholder(R.drawable.icon_pic_no_data).into(newsImage)
                        helper.setText(R.id.news_title, item.content)
                        helper.setText(R.id.news_type, item.type)
                        helper.setText(R.id.news_date, item.date)
                    }
                    2 -> {
                        noticeLayout.visibility = View.GONE
                        newsLayout.visibility = View.GONE
                        messageLayout.visibility = View.VISIBLE
                        helper.setText(R.id.msg_text, item.msgcontent)
                        // `addtime` is passed to `Date(long)`, so it is read as epoch milliseconds
                        // and formatted to minute precision.
                        helper.setText(R.id.msg_desc, "发布时间：" + XDateUtils.getFormatDateTime(Date(item.addtime), "yyyy-MM-dd HH:mm"))
                        val markView = helper.getView<View>(R.id.msg_mark)
                        // The unread marker is shown only while `isIsreaded` is false.
                        markView.visibility = if (item.isIsreaded) View.GONE else View.VISIBLE
                    }
                    else -> {
                    }
                }
            }
        }
        requireView().findViewById<ListView>(R.id.listView).adapter = adapter
        requireView().findViewById<ListView>(R.id.listView).dividerHeight = 0
        // `position` indexes straight into `datas`, which assumes the list has no header rows.
        requireView().findViewById<ListView>(R.id.listView).onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            val notice = datas!![position]
            // The tab index and the selected item are put on the activity for the detail screen to
            // read.
            mActivity.put("noticeType", requireView().findViewById<UnScrollTabLayout>(R.id.tabLayout).currentTab)
            mActivity.put("notice", notice)
            toggleTo(NoticeDetailFragment::class.java)
        }
    }

    /**
     * Resetting to page 1 before the base refresh means any reload it triggers replaces the list
     * instead of appending a duplicate page.
     */
    override fun refresh() {
        pageIndex = 1
        super.refresh()
    }

    override fun initData() {
        tabChange()
    }

    /**
     * Sends a request for `type` and `pageIndex` to one of three list endpoints, then fills
     * `datas` from its "rows".
     */
    private fun tabChange() {
        // A value other than -1 in "noticeIndex" selects a tab from outside this fragment; storing
        // -1 afterwards makes it apply to one load only.
        val ntype = mActivity.get("noticeIndex", -1)
        if (ntype == null || ntype != -1) { //外部跳转
            type = ntype
            requireView().findViewById<UnScrollTabLayout>(R.id.tabLayout).currentTab = type
        }
        mActivity.put("noticeIndex", -1)

        // Tabs 0 and 1 map each JSON row into a `Notice` by hand; tab 2 deserializes the rows
        // directly into `Notice`.
        when (type) {
            0 -> {
                HttpHelper.getInstance(mActivity)
                        .setParams("sort", XAsonUtils.getArray().add(XAsonUtils.getAson().put("sortField", "AddTime").put("sortOrder", "desc").toAson()).toString())
                        .setParams("paging", XAsonUtils.getAson().put("enable", true).put("pageIndex", pageIndex).put("pageSize", pageSize).toString())
                        .setParams("queryParam", XAsonUtils.getAson().put("medias", "1").toString())
                        .executeData("getlist/10018", object : OnOkGo<Ason>() {
                            override fun onSuccess(result: Ason) {
                                // Ending the load-more spinner is delayed by 500 ms; `view?.`
                                // makes it a no-op if the fragment's view is gone by then.
                                XHandler.get().putTask(500, object : XHandler.CallBack {
                                    override fun onBack() {
                                        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                                    }
                                })
                                if (pageIndex == 1) {
                                    datas!!.clear()
                                }
                                // A response without "rows" falls back to an empty array, so a
                                // first-page reply with no rows ends with the empty view shown.
                                val array = result.get("rows", AsonArray<Ason>())
                                for (obj in array) {
                                    val ason = obj as Ason
                                    val notice = Notice()
                                    notice.content = ason.get("noticecontent", "")
                                    notice.author = ason.get("addusername", "")
                                    // A missing `addtime` defaults to 0 before formatting into
                                    // "yyyy-MM-dd HH:mm".
                                    notice.date = XDateUtils.getDateToString(ason.getLong("addtime", 0), "yyyy-MM-dd HH:mm")
                                    // Each item records the tab it was loaded for in `typeId`.
                                    notice.typeId = type
                                    datas!!.add(notice)
                                }
                                // Emptiness is checked on the whole accumulated list, so an empty
                                // later page leaves earlier rows and hides the placeholder.
                                if (datas!!.size == 0) {
                                    empty!!.visibility = View.VISIBLE
                                } else {
                                    empty!!.visibility = View.GONE
                                }
                                adapter!!.notifyDataSetChanged()
                            }

                            override fun onError(error: String) {
                                // Rolls back the page advanced by load-more (for example 3 back to
                                // 2), so the next pull asks for page 3 again; page 1 is never
                                // decremented.
                                if (pageIndex > 1) pageIndex--
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                            }
                        })
            }

            // Campus news is filtered with `ischeck` = "1" and also maps the id, image path and
            // news type name used by the news row layout.
            1 -> {
                HttpHelper.getInstance(mActivity)
                        .setParams("sort", XAsonUtils.getArray().add(XAsonUtils.getAson().put("sortField", "AddTime").put("sortOrder", "desc").toAson()).toString())
                        .setParams("paging", XAsonUtils.getAson().put("enable", true).put("pageIndex", pageIndex).put("pageSize", pageSize).toString())
                        .setParams("queryParam", XAsonUtils.getAson().put("ischeck", "1").toString())
                        .executeData("getlist/10021", object : OnOkGo<Ason>() {
                            override fun onSuccess(result: Ason) {
                                XHandler.get().putTask(500, object : XHandler.CallBack {
                                    override fun onBack() {
                                        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                                    }
                                })
                                if (pageIndex == 1) {
                                    datas!!.clear()
                                }
                                val array = result.get("rows", AsonArray<Ason>())
                                for (obj in array) {
                                    val ason = obj as Ason
                                    val notice = Notice()
                                    // `newsId` is read without a default, unlike the string fields
                                    // around it.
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
                                    empty!!.visibility = View.VISIBLE
                                } else {
                                    empty!!.visibility = View.GONE
                                }
                                adapter!!.notifyDataSetChanged()
                            }

                            override fun onError(error: String) {
                                if (pageIndex > 1) pageIndex--
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                            }
                        })
            }

            else -> HttpHelper.getInstance(mActivity)
                    .setParams("sort", XAsonUtils.getArray().add(XAsonUtils.getAson().put("sortField", "IsReaded").put("sortOrder", "desc").toAson()).toString())
                    .setParams("paging", XAsonUtils.getAson().put("enable", true).put("pageIndex", pageIndex).put("pageSize", pageSize).toString())
                    .setParams("queryParam", XAsonUtils.getAson().toString())
                    .executeData("getlist/10022", object : OnOkGo<Ason>() {
                        override fun onSuccess(result: Ason) {
                            XHandler.get().putTask(500, object : XHandler.CallBack {
                                override fun onBack() {
                                    view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                                }
                            })
                            if (pageIndex == 1) {
                                datas!!.clear()
                            }
                            // Rows are converted by field name into `Notice`, which supplies the
                            // `msgcontent`, `addtime` and `isIsreaded` values used by the message
                            // layout.
                            datas!!.addAll(Ason.deserializeList(result.getJsonArray("rows"), Notice::class.java))
                            if (datas!!.size == 0) {
                                empty!!.visibility = View.VISIBLE
                            } else {
                                empty!!.visibility = View.GONE
                            }
                            adapter!!.notifyDataSetChanged()
                        }

                        override fun onError(error: String) {
                            // Same rollback as the other tabs, so a failed load-more can be
                            // retried without skipping a page.
                            if (pageIndex > 1) pageIndex--
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                        }
                    })
        }
    }
}
