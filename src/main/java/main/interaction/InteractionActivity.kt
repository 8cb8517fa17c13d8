/*
 * Shows a paged list of interaction posts fetched from the "getlist/10011" cloud endpoint,
 * filtered by a tab-selected type code and the search box, with pull-to-refresh and load-more.
 * initData builds each request from the shared pageIndex, pageSize, type and search text, and its
 * callbacks either replace or extend datas and update the empty label. Tapping a row posts that
 * item as a sticky event and records curIndex. Events received in onInteractionChange then patch
 * that row or insert new posts at the top. EventBus registration in onCreate is paired with
 * unregistration in onDestroy.
 */
package main.interaction

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import base.base.BaseActivity
import base.bean.main.Interaction
import base.bean.main.User
import base.http.Https
import base.http.OnOkGo
import base.views.BottomPopupSelectView
import base.views.ImageScanActivity

import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.adapter.RecyclerAdapter
import com.base.utils.XSPUtils
import com.base.views.XToast
import com.flyco.tablayout.UnScrollTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.flyco.tablayout.widget.TabEntity
import com.lzy.okgo.OkGo
import com.scwang.smartrefresh.layout.SmartRefreshLayout


import main.R

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class InteractionActivity : BaseActivity() {

    internal lateinit var adapter: RecyclerAdapter<Interaction>
    internal var bottomPopupSelectView: BottomPopupSelectView? = null
    /**
     * Computed once on first read and then cached, and getWindowWidth exposes the cached value.
     */
    internal val windowWidth: Int by lazy(InteractionActivityWindowWidthClosure2)
    fun getWindowWidth(): Int = windowWidth
    /**
     * The page number starts at 1. It is reset to 1 on tab change, refresh and search, raised by
     * load-more, and lowered again when a load-more request fails.
     */
    private var pageIndex = 1
    private var pageSize = 20
    internal var showDialog = true
    internal var type = 4  //1图文 2视频 3关注 4全部 5我的
    internal val datas = ArrayList<Interaction>()
    /**
     * Holds the position of the last opened row, and stays -1 until a row is tapped.
     * onInteractionChange uses it to know which row to patch.
     */
    internal var curIndex = -1
    /**
     * These getters call findViewById on every access and cache nothing.
     */
    private val title_back get() = findViewById<View>(R.id.title_back)
    private val title_text get() = findViewById<TextView>(R.id.title_text)
    private val title_func get() = findViewById<View>(R.id.title_func)
    private val tabLayout get() = findViewById<UnScrollTabLayout>(R.id.tabLayout)
    private val refreshLayout get() = findViewById<SmartRefreshLayout>(R.id.refreshLayout)
    private val search_text get() = findViewById<EditText>(R.id.search_text)
    private val empty get() = findViewById<TextView>(R.id.empty)
    private val recyclerView get() = findViewById<RecyclerView>(R.id.recyclerView)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_interaction)
        EventBus.getDefault().register(this)
        title_back.setOnClickListener { backTo() }
        title_text.text = "互动"
        statusBarWhite(true)
        initView()
        initData()
        title_func.setOnClickListener(InteractionActivityOnCreateClosure2(this))
    }

    private fun initView() {
        // The tab order sets the positions that onTabSelect maps to type codes.
        val list = arrayListOf<CustomTabEntity>()
        list.add(TabEntity("全部"))
        list.add(TabEntity("关注"))
        list.add(TabEntity("图文"))
        list.add(TabEntity("视频"))

        val user = User.get()
        // The "我的" tab is added only for interacting users, so tab position 4 exists only in that
        // case.
        if (user.isInteract) {
            title_func.visibility = View.VISIBLE
            list.add(TabEntity("我的"))
        }

        tabLayout.setTabData(list)
        tabLayout.setOnTabSelectListener(object : OnTabSelectListener {

            override fun onTabSelect(position: Int) {
                // Cancels pending OkGo requests tagged with this class's simple name before the
                // new tab loads.
                OkGo.getInstance().cancelTag(mContext!!::class.java.simpleName)
                pageIndex = 1
                // For example, tab 2 ("图文") sets type 1 and tab 0 ("全部") sets type 4.
                when (position) {
                    4 -> type = 5
                    0 -> type = 4
                    1 -> type = 3
                    2 -> type = 1
                    3 -> type = 2
                }
                empty.text = "正在加载..."
                empty.visibility = View.VISIBLE
                // Pull gestures stay off until onSuccess or onError turns them back on, so a
                // second pull cannot start while the tab is loading.
                refreshLayout.setEnableLoadMore(false)
                refreshLayout.setEnableRefresh(false)
                // Clears the previous tab's rows right away, before the new request returns.
                datas.clear()
                adapter.notifyDataSetChanged()
                initData()
            }

            override fun onTabReselect(position: Int) {}
        })

        refreshLayout.setOnLoadMoreListener {
            showDialog = false
            // The page is raised before the request is sent, and onError lowers it again if the
            // request fails.
            ++pageIndex
            initData()
        }
        refreshLayout.setOnRefreshListener {
            showDialog = false
            pageIndex = 1
            initData()
        }
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setEnableRefresh(false)
        val inputManager = mContext!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // On Enter key-down, hides the keyboard and reloads from page 1 with the current query.
        // Returning false lets the key event continue to default handling.
        search_text.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {//修改回车键功能
                if (event.action == KeyEvent.ACTION_DOWN) {
                    if (inputManager.isActive)
                        inputManager.hideSoftInputFromWindow(search_text.applicationWindowToken, 0)
                    pageIndex = 1
                    initData()
                }
            }
            false
        }

        // The adapter shares the same datas list, so every change to datas below is followed by a
        // notify call.
        adapter = InteractionActivityInitViewClosure5(this, mContext, R.layout.layout_item_interaction_main, datas)
        adapter.setOnItemClickListener(object : RecyclerAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                val interaction = datas[position]
                interaction.eventType = 0
                EventBus.getDefault().postSticky(interaction)
                XSPUtils.put("curIta", interaction.itaId)
                // Storing the position lets the detail screen's update event be written back into
                // this row.
                curIndex = position
                turnTo(InteractionDetailActivity::class.java)
            }
        })
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        // With no item animator, the notify calls redraw rows without change animations.
        recyclerView.itemAnimator = null
    }

    private fun initData() {
        // The search text is read each time a request is sent, so paging, refreshing and tab
        // changes all keep the current query.
        Https.getInstance(mContext).setParams("query", search_text.text.toString())
                .setParams("pageIndex", pageIndex)
                .setParams("pageSize", pageSize)
                .setParams("type", type)
                .setDefaultDialog(false)
                .executeCloud("getlist/10011", object : OnOkGo<Ason>() {
                    override fun onSuccess(result: Ason) {
                        // Ends both the refresh and the load-more indicator after 500 ms,
                        // whichever gesture started the load.
                        refreshLayout.finishLoadMore(500)
                        refreshLayout.finishRefresh(500)
                        refreshLayout.setEnableLoadMore(true)
                        refreshLayout.setEnableRefresh(true)
                        // Page 1 replaces the list and later pages append to it. For example, with
                        // pageSize 20, page 3 adds what become rows 41 to 60.
                        if (pageIndex == 1) datas.clear()
                        datas.addAll(Ason.deserializeList(result.getJsonArray("rows"), Interaction::class.java))
                        adapter.notifyDataSetChanged()

                        empty.text = "暂无内容"
                        if (datas.size == 0) empty.visibility = View.VISIBLE else empty.visibility = View.GONE
                    }

                    override fun onError(error: String) {
                        // Rolls back a failed load-more so the next pull retries the same page;
                        // page 1 stays at 1. The error text is placed in the empty label without
                        // changing whether that label is visible.
                        if (pageIndex > 1) --pageIndex
                        empty.text = error
                        refreshLayout.finishLoadMore(500)
                        refreshLayout.finishRefresh(500)
                        refreshLayout.setEnableLoadMore(true)
                        refreshLayout.setEnableRefresh(true)
                    }
                })
        showDialog = true
    }

    /**
     * Toggles the like state of a row, but only after the server accepts the request. For example,
     * a liked row with likeNum 5 becomes unliked with likeNum 4.
     */
    internal fun setLike(position: Int) {
        Https.getInstance(mContext).setParams("itaId", datas[position].itaId)
                .executeCloud("optdata/10014", object : OnOkGo<String>() {
                    override fun onSuccess(result: String) {
                        // The row is read again at callback time, using the position captured when
                        // setLike was called.
                        val interaction = datas[position]
                        if (interaction.isLike) {
                            interaction.isLike = false
                            interaction.likeNum -= 1
                        } else {
                            interaction.isLike = true
                            interaction.likeNum += 1
                        }
                        adapter.notifyItemChanged(position)
                        adapter.notifyItemRangeChanged(position, datas.size)
                    }

                    override fun onError(error: String) {
                        XToast.normal(error)
                    }
                })
    }

    internal fun del(position: Int) {
        // The item is captured before the request, so removal on success is by object rather than
        // by position.
        val item = datas[position]
        Https.getInstance(mContext).setParams("id", item.itaId)
                .executeCloud("optdata/70011", object : OnOkGo<String>() {
                    override fun onSuccess(result: String) {
                        XToast.normal(result)
                        datas.remove(item)
                        adapter.notifyDataSetChanged()
                        adapter.notifyItemRangeChanged(position, datas.size)

                        empty.text = "暂无内容"
                        if (datas.size == 0) empty.visibility = View.VISIBLE else empty.visibility = View.GONE
                    }

                    override fun onError(error: String) {
                        XToast.normal(error)
                    }
                })
    }

    /**
     * Fills the given row's RecyclerView with a three-column image grid. Tapping an image opens
     * the scan screen with the tapped image listed first.
     */
    internal fun loadImages(array: AsonArray<Ason>, recyclerView: RecyclerView) {
        recyclerView.visibility = View.VISIBLE
        val imagedatas = ArrayList<Ason>()
        for (ason in array)
            imagedatas.add(ason)
        val adapter = InteractionActivityLoadImagesAdapterClosure(imagedatas, R.layout.layout_item_image, imagedatas)
        adapter.setOnItemClickListener { baseQuickAdapter, _, position ->
            val list = arrayListOf<String>()
            val list1 = arrayListOf<String>()
            var i = 0
            for (ason in imagedatas) {
                // The list is rotated so the tapped image comes first. For example, with four
                // images and position 2, the order becomes 2, 3, 0, 1. The !! operator throws if
                // an entry has no "bigImg".
                if (i < position) list1.add(ason.getString("bigImg")!!) else list.add(ason.getString("bigImg")!!)
                ++i
            }
            list.addAll(list1)
            // The image list is handed to ImageScanActivity through the "images" key before that
            // activity is started.
            XSPUtils.put("images", list)
            turnTo(ImageScanActivity::class.java)
        }
        recyclerView.adapter = adapter
        recyclerView.layoutManager = GridLayoutManager(mContext, 3)
        adapter.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread, so the list and adapter can be changed here directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onInteractionChange(interaction: Interaction) {
        // Event type 4 copies the comment, follow and like counters back into the last opened row.
        // Event type 5 inserts a new post at the top.
        if (curIndex != -1 && interaction.eventType == 4) {
            datas[curIndex].cmtNum = interaction.cmtNum
            datas[curIndex].isFollow = interaction.isFollow
            datas[curIndex].followNum = interaction.followNum
            datas[curIndex].likeNum = interaction.likeNum
            datas[curIndex].isLike = interaction.isLike
            adapter.notifyDataSetChanged()
            adapter.notifyItemRangeChanged(curIndex, datas.size)
        } else if (interaction.eventType == 5) {
            // Tab 2 accepts only posts with itaType 1 and tab 3 only those with itaType 2. Other
            // tabs accept any post.
            if (tabLayout.currentTab == 2 && interaction.itaType != 1) return
            if (tabLayout.currentTab == 3 && interaction.itaType != 2) return
            datas.add(0, interaction)
            adapter.notifyDataSetChanged()
            adapter.notifyItemRangeChanged(0, datas.size)
        }
    }
}
