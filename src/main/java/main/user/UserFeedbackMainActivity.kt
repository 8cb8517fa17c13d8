/*
 * Lists feedback entries in a paged list split by two tabs, pending and accepted, where the tab
 * sets the isFinish filter. Every load goes through initData, which posts isFinish, pageSize and
 * pageIndex to "feedback/list/user". Page 1 replaces the list and later pages append to it. Tab
 * switches, pull-to-refresh, load-more and each onResume reset or advance the shared pageIndex
 * before calling initData. Tapping a row posts the item as a sticky event and opens the detail
 * screen, and the swipe delete button calls del.
 */
package main.user

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import base.base.BaseActivity
import base.http.Https
import base.http.OnOkGo

import com.afollestad.ason.Ason
import com.base.adapter.RecyclerAdapter
import com.base.adapter.RecyclerViewHolder
import com.base.utils.XDateUtils
import com.base.views.XToast
import com.flyco.tablayout.UnScrollTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.flyco.tablayout.widget.TabEntity
import com.mcxtzhang.swipemenulib.SwipeMenuLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import main.R
import main.tools.beans.FeedBack

import org.greenrobot.eventbus.EventBus

class UserFeedbackMainActivity : BaseActivity() {

    /**
     * Sent as the list filter: false for the first tab and true for any other tab.
     */
    private var isFinish = false
    private var entities = java.util.ArrayList<CustomTabEntity>()
    /**
     * This 1-based page number is shared by all loads. It resets to 1 on refresh, tab change and
     * resume, and goes up by one on load-more.
     */
    private var pageIndex = 1
    private val pageSize = 20
    /**
     * Controls the default loading dialog in initData. Tab, refresh and load-more clear it, and
     * every response sets it back to true, so loads from onResume show the dialog.
     */
    private var showLoading = true

    val datas: ArrayList<FeedBack> by lazy { ArrayList<FeedBack>() }
    private val adapter by lazy {
        object : RecyclerAdapter<FeedBack>(mContext, R.layout.layout_item_user_feedback, datas) {
            override fun convert(helper: RecyclerViewHolder, position: Int) {
                val item = datas[position]
                helper.setText(R.id.title, item.content)
                (helper.getView(R.id.layout) as ViewGroup).setOnClickListener {
                    //跳转到详情
                    EventBus.getDefault().postSticky(item)
                    turnTo(UserFeedbackDetailActivity::class.java)
                }
                helper.getView<View>(base.R.id.del).setOnClickListener {
                    (helper.getView(R.id.swipeLayout) as SwipeMenuLayout).quickClose()
                    del(position, item)
                }

                helper.setText(R.id.date, "提交时间：" + XDateUtils.getDateToString(item.addTime, "yyyy-MM-dd HH:mm:ss"))
                // An empty backContent means there is no reply yet, so the row shows a
                // pending-review notice instead.
                helper.setText(base.R.id.content, if (item.backContent != "") item.backContent else "您提交的信息正在审核，请耐心等待")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_feedback_main)
        statusBarWhite(true)

        findViewById<ImageView>(R.id.title_func).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.title_func).setOnClickListener {
            turnTo(UserFeedbackAddActivity::class.java)
        }
        findViewById<TextView>(R.id.title_text).text = "投诉反馈"
        findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }

        initView()
    }

    private fun initView() {
        entities.clear()
        entities.add(TabEntity("待受理"))
        entities.add(TabEntity("已受理"))
        findViewById<UnScrollTabLayout>(R.id.tabLayout).setTabData(entities)
        findViewById<UnScrollTabLayout>(R.id.tabLayout).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // Position 0 (pending) gives isFinish = false and position 1 gives true.
                isFinish = (position != 0)
                pageIndex = 1
                showLoading = false
                initData()
            }

            override fun onTabReselect(position: Int) {

            }

        })
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            showLoading = false
            pageIndex++
            initData()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            showLoading = false
            pageIndex = 1
            initData()

        }
    }

    private fun initData() {
        Https.getInstance(mContext)
                .setDefaultDialog(showLoading)
                .setParams("isFinish", isFinish)
                .setParams("pageSize", pageSize)
                .setParams("pageIndex", pageIndex)
                .executeCloud("feedback/list/user", object : OnOkGo<Ason>() {
                    override fun onSuccess(result: Ason) {
                        // Both finish calls run because the same callback serves refresh and
                        // load-more. Calling the one that isn't active is harmless, and each
                        // indicator closes after 500 ms.
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(500)
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(500)
                        // For example, with pageIndex 1 the old rows are cleared. With pageIndex
                        // 3, the up to 20 new rows are appended after the 40 already shown.
                        if (pageIndex == 1) datas.clear()
                        datas.addAll(Ason.deserializeList(result.getJsonArray("rows"), FeedBack::class.java))
                        findViewById<TextView>(R.id.empty).visibility = (if (datas.size == 0) View.VISIBLE else View.GONE)
                        adapter.notifyDataSetChanged()
                        showLoading = true
                    }

                    override fun onError(error: String) {
                        // This undoes the load-more increment so the next load-more asks for the
                        // same page again. Page 1 is never lowered to 0.
                        if (pageIndex > 1) pageIndex--
                        XToast.normal(error)
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(500)
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(500)
                        showLoading = true
                    }
                })
    }

    fun del(pos: Int, item: FeedBack) {
        Https.getInstance(mContext)
                .setParams("id", item.id)
                .executeCloud("feedback/delete", object : OnOkGo<String>() {
                    override fun onSuccess(result: String) {
                        XToast.normal("删除成功")
                        // The row is removed by matching the item rather than by pos, so the entry
                        // that was bound is the one that gets dropped.
                        datas.remove(item)
                        adapter.notifyDataSetChanged()
                        adapter.notifyItemRangeChanged(pos, datas.size)
                    }

                    override fun onError(error: String) {
                        XToast.normal(error)
                    }
                })
    }

    override fun onResume() {
        super.onResume()
        // onCreate never loads data, so this is the first load. It also reloads from page 1 after
        // returning from the add or detail screens, with the dialog shown.
        pageIndex = 1
        initData()
    }

}
