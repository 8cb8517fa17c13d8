/*
 * Shows one paged list that switches between three server lists, one per tab: getlist/10003 for
 * tab 0, getlist/10002 for tab 1 and getlist/10004 for tab 2. initView wires the tab bar, the
 * adapter and the pull-to-refresh layout, and each of them leads into initData, which picks the
 * loader from the current tab. All three loaders share datas, pageIndex and the two loading flags.
 * Page 1 replaces the list, later pages append, and a failed page steps pageIndex back. Opening an
 * item saves it and its tab to preferences, and onUpdate writes a Notice posted on EventBus back
 * at the remembered position.
 */
package main.notice

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import base.base.StatusBarTranlateFragment
import base.bean.main.Notice
import base.http.Https
import base.http.OnOkGo

import com.afollestad.ason.Ason
import com.base.adapter.RecyclerAdapter
import com.base.adapter.RecyclerViewHolder
import com.base.utils.XDateUtils
import com.base.utils.XSPUtils
import com.base.utils.XUtils
import com.base.views.XDialog
import com.base.views.XToast
import com.bumptech.glide.Glide
import com.flyco.tablayout.UnScrollTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.flyco.tablayout.widget.TabEntity
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import java.util.Date

import main.R

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NoticeFragment : StatusBarTranlateFragment() {

    /**
     * Cleared before refilling, so a repeated initView does not add the tabs twice.
     */
    private var entities: ArrayList<CustomTabEntity> = ArrayList()

    private lateinit var adapter: RecyclerAdapter<Notice>
    /**
     * Backs the adapter for whichever tab is current. All three loaders write into it, and convert
     * reads it by position.
     */
    private val datas = ArrayList<Notice>()
    /**
     * The 1-based page requested next. A tab switch, a refresh or a restored tab resets it to 1,
     * and load-more increments it.
     */
    private var pageIndex = 1
    private val pageSize = 20

    /**
     * A tab switch sets this to false. initData then shows its own XDialog and the loaders turn
     * off the request's default dialog. Each successful load sets it back to true.
     */
    private var showDefLoading = true
    /**
     * Pull-to-refresh and load-more set this to false, so initData skips the XDialog and getNotice
     * also skips the default dialog. Only getNotice's callbacks set it back to true.
     */
    private var showLoading = true

    private var curPosition = -1 //position of the item opened in the detail screen

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_main_notice)
    }

    override fun onStart() {
        super.onStart()
        // The isRegistered guard is needed because onStart runs on every return to the foreground,
        // and EventBus throws when the same subscriber registers twice. Registration lasts until
        // onDestroy, so events posted while this fragment is stopped still reach onUpdate.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun initView() {
        // Makes the placeholder view as tall as the status bar, so the content starts below it.
        requireView().findViewById<View>(R.id.statusBarView).also {
            it.layoutParams.height = XUtils.getStatusBarHeight()
        }

        entities.clear()
        entities.add(TabEntity("\u5e73\u53f0\u516c\u544a"))
        entities.add(TabEntity("\u4e3a\u60a8\u7cbe\u9009"))
        entities.add(TabEntity("\u6211\u7684\u6d88\u606f"))

        requireView().findViewById<UnScrollTabLayout>(R.id.tabLayout).setTabData(entities)
        requireView().findViewById<UnScrollTabLayout>(R.id.tabLayout).setOnTabSelectListener(object : OnTabSelectListener {
            // Any tab change restarts at page 1 and turns off the default dialog, so initData
            // shows its own loading dialog. The old rows stay in datas until the new tab's first
            // page arrives.
            override fun onTabSelect(position: Int) {
                pageIndex = 1
                showDefLoading = false
                initData()
            }

            override fun onTabReselect(position: Int) {
            }

        })

        adapter = object : RecyclerAdapter<Notice>(mActivity!!, R.layout.layout_item_notice, datas) {
            // Picks the sub-layout from the tab that is current at bind time. It shows exactly one
            // of the three sub-layouts and fills only that one's views.
            override fun convert(helper: RecyclerViewHolder, position: Int) {
                val item = datas[position]
                val noticeLayout = helper.getView(R.id.layout_notice) as ViewGroup
                val newsLayout = helper.getView(R.id.layout_news) as ViewGroup
                val messageLayout = helper.getView(R.id.layout_message) as ViewGroup
                if (requireView().findViewById<UnScrollTabLayout>(R.id.tabLayout).currentTab == 0) {
                    noticeLayout.visibility = View.VISIBLE
                    newsLayout.visibility = View.GONE
                    messageLayout.visibility = View.GONE

                    helper.setText(R.id.notice_title, item.content)
                    // Leaves the author line blank when there is no author, rather than showing
                    // the prefix alone.
                    helper.setText(R.id.notice_type, if (TextUtils.isEmpty(item.author)) "" else "\u53d1\u5e03\u4eba\uff1a${item.author}")
                    helper.setText(R.id.notice_date, item.date)
                } else if (requireView().findViewById<UnScrollTabLayout>(R.id.tabLayout).currentTab == 1) {
                    noticeLayout.visibility = View.GONE
                    newsLayout.visibility = View.VISIBLE
                    messageLayout.visibility = View.GONE
                    val imageView = helper.getView(R.id.news_image) as ImageView
                    Glide.with(mActivity!!).load(item.image).into(imageView)
                    helper.setText(R.id.news_title, item.title)
                    helper.setText(R.id.news_type, item.type)
                    helper.setText(R.id.news_date, item.date)
                } else if (requireView().findViewById<UnScrollTabLayout>(R.id.tabLayout).currentTab == 2) {
                    noticeLayout.visibility = View.GONE
                    newsLayout.visibility = View.GONE
                    messageLayout.visibility = View.VISIBLE
                    helper.setText(R.id.msg_text, item.msgcontent)
                    // Date(long) reads addtime as epoch milliseconds.
                    helper.setText(R.id.msg_desc, "\u53d1\u5e03\u65f6\u95f4\uff1a" + XDateUtils.getFormatDateTime(Date(item.addtime), "yyyy-MM-dd HH:mm"))
                    (helper.getView(R.id.msg_mark) as TextView).visibility = if (item.isIsreaded) View.GONE else View.VISIBLE //unread mark
                }
            }
        }
        adapter.setOnItemClickListener(object : RecyclerAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                //the detail screen reads the item and the tab from preferences
                XSPUtils.put("notice", datas[position])
                XSPUtils.put("noticeType", requireView().findViewById<UnScrollTabLayout>(R.id.tabLayout).currentTab)
                // Kept so onUpdate knows which row to replace.
                curPosition = position
                mActivity!!.turnTo(NoticeDetailActivity::class.java)
            }

        })

        requireView().findViewById<RecyclerView>(R.id.recyclerView).also { it.layoutManager = LinearLayoutManager(mActivity!!) }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).also { it.adapter = adapter }

        // Load-more asks for the next page without the XDialog. If it fails, onError steps
        // pageIndex back. For example, at page 2 a pull asks for page 3; on failure pageIndex
        // returns to 2, so the next pull asks for page 3 again.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            showLoading = false
            pageIndex++
            initData()
        }
        // Restarts at page 1, so a successful response replaces datas instead of appending.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            showLoading = false
            pageIndex = 1
            initData()
        }
        //restore the tab stored in preferences, then reset it
        if (XSPUtils.get("noticeType", 0) != 0) {
            // Only a non-zero tab is applied. Tab 0 is both the reset value and the default, so it
            // needs no switch.
            pageIndex = 1
            requireView().findViewById<UnScrollTabLayout>(R.id.tabLayout).currentTab = XSPUtils.get("noticeType", 0) as Int
        }
        // Resetting the key means a stored tab is applied only once, whether here or in
        // onHiddenChanged.
        XSPUtils.put("noticeType", 0)
    }

    override fun refresh() {
        // Resets paging to the first page before handing over to the base refresh.
        pageIndex = 1
        super.refresh()
    }

    /**
     * Runs on every hide and show, so returning to this fragment can also jump to the tab stored
     * by the last item click.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        //restore the tab stored in preferences, then reset it
        if (XSPUtils.get("noticeType", 0) != 0) {
            pageIndex = 1
            requireView().findViewById<UnScrollTabLayout>(R.id.tabLayout).currentTab = XSPUtils.get("noticeType", 0) as Int
        }
        XSPUtils.put("noticeType", 0)
        super.onHiddenChanged(hidden)
    }

    override fun initData() {
        // The XDialog appears only for a tab switch made without a pull gesture, where
        // showDefLoading is false and showLoading is true.
        if (!showDefLoading && showLoading) mActivity?.let { XDialog.getInstance(it).showLoading("") }
        // Any tab index other than 0, 1 or 2 loads nothing.
        when (requireView().findViewById<UnScrollTabLayout>(R.id.tabLayout).currentTab) {
            0 -> getNotice()
            1 -> getNews()
            2 -> getMessage()
        }
    }

    /**
     * The default dialog shows only when both flags are true, so it never appears during a tab
     * switch or a pull gesture.
     */
    private fun getNotice() {
        Https.getInstance(mActivity!!)
                .setDefaultDialog(showDefLoading && showLoading)
                .setParams("pageSize", pageSize)
                .setParams("pageIndex", pageIndex)
                .executeCloud("getlist/10003", object : OnOkGo<Ason>() {
                    override fun onSuccess(result: Ason?) {
                        // Both indicators are finished after 500 ms, because either gesture may
                        // have started the request.
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(500)
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(500)
                        // Clearing happens only once the response arrives, so the old list stays
                        // visible if the request fails.
                        if (pageIndex == 1) datas.clear()
                        // Each row is copied by hand into a new Notice: its content, its author
                        // and addtime formatted as a date string.
                        for (item in result!!.getJsonArray("rows")) {
                            val data = Notice()
                            data.content = item.getString("noticecontent")
                            data.author = item.getString("addusername")
                            data.date = XDateUtils.getDateToString(item.getLong("addtime"), "yyyy-MM-dd HH:mm")
                            datas.add(data)
                        }
                        // The empty view follows the merged list, so an empty later page still
                        // shows the rows already loaded.
                        if (datas.size == 0) {
                            requireView().findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
                        } else {
                            requireView().findViewById<TextView>(R.id.empty).visibility = View.GONE
                        }
                        adapter.notifyDataSetChanged()
                        showDefLoading = true
                        showLoading = true
                    }

                    override fun onError(error: String?) {
                        XToast.normal(error)
                        // Steps back only after a load-more, never below page 1, so the failed
                        // page is requested again next time.
                        if (pageIndex > 1) pageIndex--
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(500)
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(500)
                        showDefLoading = true
                        showLoading = true
                    }
                })
    }

    /**
     * Here the default dialog follows showDefLoading alone, so it can appear during a pull
     * gesture.
     */
    private fun getNews() {
        Https.getInstance(mActivity!!)
                .setDefaultDialog(showDefLoading)
                .setParams("pageSize", pageSize)
                .setParams("pageIndex", pageIndex)
                .executeCloud("getlist/10002", object : OnOkGo<Ason>() {
                    override fun onSuccess(result: Ason?) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(500)
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(500)
                        if (pageIndex == 1) datas.clear()
                        for (item in result!!.getJsonArray("rows")) {
                            val data = Notice()
                            data.id = item.getInt("newsId")
                            data.title = item.getString("contenttitle")
                            data.content = item.getString("contenttext")
                            // A missing checktime falls back to 0 before formatting.
                            data.date = XDateUtils.getDateToString(item.getLong("checktime", 0), "yyyy-MM-dd HH:mm")
                            data.image = item.getString("showimgname")
                            data.type = item.getString("newstypename")
                            datas.add(data)
                        }
                        if (datas.size == 0) {
                            requireView().findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
                        } else {
                            requireView().findViewById<TextView>(R.id.empty).visibility = View.GONE
                        }
                        adapter.notifyDataSetChanged()
                        // Only showDefLoading is reset here. showLoading keeps whatever value the
                        // last gesture set.
                        showDefLoading = true
                    }

                    override fun onError(error: String?) {
                        XToast.normal(error)
                        if (pageIndex > 1) pageIndex--
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(500)
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(500)
                    }
                })
    }

    private fun getMessage() {
        Https.getInstance(mActivity!!)
                .setDefaultDialog(showDefLoading)
                .setParams("pageSize", pageSize)
                .setParams("pageIndex", pageIndex)
                .executeCloud("getlist/10004", object : OnOkGo<Ason>() {
                    override fun onSuccess(result: Ason?) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(500)
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(500)
                        if (pageIndex == 1) datas.clear()
                        // Ason maps each row straight onto Notice's fields, unlike the other two
                        // loaders, which copy the fields by hand.
                        val list = Ason.deserializeList(result!!.getJsonArray("rows"), Notice::class.java)
                        datas.addAll(list)
                        if (datas.size == 0) {
                            requireView().findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
                        } else {
                            requireView().findViewById<TextView>(R.id.empty).visibility = View.GONE
                        }
                        adapter.notifyDataSetChanged()
                        showDefLoading = true
                    }

                    override fun onError(error: String?) {
                        XToast.normal(error)
                        // Same rule as in the other loaders: only a failed later page steps
                        // pageIndex back.
                        if (pageIndex > 1) pageIndex--
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(500)
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(500)
                    }
                })
    }

    /**
     * Replaces the item opened in the detail screen with its updated version.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdate(notice: Notice) {
        // Replaces the row at curPosition, then redraws that row and the range from it to the end
        // of the list.
        datas[curPosition] = notice
        adapter.notifyItemChanged(curPosition)
        adapter.notifyItemRangeChanged(curPosition, datas.size)
    }
}
