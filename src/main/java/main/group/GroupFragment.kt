/*
 * Shows a paged, pull-to-refresh list of group posts under two tabs, loading each page from a
 * cloud endpoint into `datas`, the list that backs the recycler adapter. Switching tabs and
 * pull-to-refresh reset `pageIndex` to 1 before calling initData, so the list is replaced.
 * Load-more increments the page and appends, and the index is stepped back if the request fails.
 * Each row shows author, content, like count, time and avatar, and routes avatar, like and delete
 * taps to the image viewer, giveLike or delGroup. Likes and deletes update only the affected
 * position once the server succeeds.
 */
package main.group

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.base.StatusBarTranlateFragment
import base.bean.main.Group
import base.http.Https
import base.http.OnOkGo
import base.views.ImageScanActivity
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
import android.text.TextUtils
import main.R

class GroupFragment : StatusBarTranlateFragment() {

    /**
     * Cleared before the two tabs are added, so calling initView again does not duplicate them.
     */
    private val entities = ArrayList<CustomTabEntity>()
    private lateinit var adapter: RecyclerAdapter<Group>
    /**
     * One-based page sent to the server; the value 1 tells initData to replace the list instead of
     * appending.
     */
    var pageIndex = 1
    val pageSize = 20
    /**
     * The same instance is handed to the adapter, so any change here shows only after one of the
     * adapter's notify calls.
     */
    val datas = ArrayList<Group>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_main_group)
    }

    override fun initView() {
        // Sets the placeholder view's height to the status bar height so the content below it
        // starts under the bar.
        requireView().findViewById<View>(R.id.statusBarView).layoutParams.height = XUtils.getStatusBarHeight()
        entities.clear()
        entities.add(TabEntity("全部"))
        entities.add(TabEntity("我的"))
        requireView().findViewById<UnScrollTabLayout>(R.id.tabLayout).setTabData(entities)
        requireView().findViewById<UnScrollTabLayout>(R.id.tabLayout)!!.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // Restarting at page 1 makes initData clear the other tab's rows before it adds
                // the new ones.
                pageIndex = 1
                initData()
            }

            override fun onTabReselect(position: Int) {
            }
        })

        requireView().findViewById<ImageView>(R.id.group_add)!!.setOnClickListener { mActivity.turnTo(GroupSubmitActivity::class.java) }

        adapter = object : RecyclerAdapter<Group>(mActivity, R.layout.layout_item_group_main, datas) {
            override fun convert(helper: RecyclerViewHolder, position: Int) {
                val group = datas[position]
                helper.setText(base.R.id.content, group.content)
                helper.setText(R.id.name, group.nickName)
                helper.setText(R.id.likecount, "" + group.likeCount)
                helper.setText(R.id.date, XDateUtils.getDateToString(group.createTime, "yyyy-MM-dd HH:mm:ss"))
                // An empty avatar URL falls back to the bundled default header image.
                if (!TextUtils.isEmpty(group.headImage)) {
                    Glide
                        .with(mActivity)
                        .load(group.headImage)
                        .into(helper.getView(R.id.headImage) as ImageView)
                } else {
                    Glide
                        .with(mActivity)
                        .load(R.drawable.icon_user_header)
                        .into(helper.getView(R.id.headImage) as ImageView)
                }
                (helper.getView(R.id.headImage) as ImageView).setOnClickListener{
                    // The one avatar URL is stored under the key "images" before ImageScanActivity
                    // is opened.
                    val list = ArrayList<String>()
                    list.add(group.headImage)
                    XSPUtils.put("images",list)
                    mActivity.turnTo(ImageScanActivity::class.java)
                }
                val likeImg = helper.getView(R.id.likeImage) as ImageView
                // Both branches set the icon because recycled holders keep the previous row's
                // image.
                if (group.isIslike) likeImg.setImageResource(R.drawable.icon_group_like)
                else likeImg.setImageResource(R.drawable.icon_group_unlike)
                likeImg.setOnClickListener {
                    // Uses the position captured at bind time; delGroup's range notify rebinds
                    // later rows so these stay current.
                    giveLike(position)
                }

                val delImg = helper.getView(base.R.id.del) as ImageView
                // Visibility is set in both branches so a recycled row never keeps another post's
                // delete button.
                if (group.isIsdel) {
                    delImg.visibility = View.VISIBLE
                    delImg.setOnClickListener {
                        XDialog.getInstance(mActivity)
                            .setWarm("确定删除圈子？")
                            .setOnBtnClick { context, dialog, index ->
                                if (index == 0) delGroup(position)
                            }.show()
                    }
                } else {
                    delImg.visibility = View.GONE
                }

            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.layoutManager = LinearLayoutManager(mActivity)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = adapter
        // With no item animator, notifyItemChanged after a like redraws the row with no change
        // animation.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = null
        // Loads the first page as soon as the list is set up.
        initData()

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            pageIndex = 1
            initData()
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            // Asks for the next page; initData appends because pageIndex is then above 1.
            pageIndex += 1
            initData()
        }
    }

    override fun initData() {
        Https.getInstance(mActivity)
            .setDefaultDialog(false)
            .setParams("pageIndex", pageIndex)
            .setParams("pageSize", pageSize)
            // second tab lists only the user's own posts
            .setParams("isOneself", requireView().findViewById<UnScrollTabLayout>(R.id.tabLayout)!!.getCurrentTab() == 1)
            .executeCloud("getlist/10009", object : OnOkGo<Ason>() {
                override fun onSuccess(result: Ason) {
                    // Both finish calls run whichever gesture started the load, so neither
                    // indicator keeps spinning.
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(500)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(500)
                    // Page 1 replaces the rows and later pages append, so two full pages of 20
                    // leave 40 rows.
                    if (pageIndex == 1) datas.clear()
                    datas.addAll(Ason.deserializeList(result.getJsonArray("rows"), Group::class.java))
                    // The empty view depends on the total row count, not on this page's size.
                    if (datas.size == 0) requireView().findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
                    else requireView().findViewById<TextView>(R.id.empty).visibility = View.GONE
                    adapter.notifyDataSetChanged()
                }

                override fun onError(error: String) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(500)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(500)
                    // Steps the page back so the next load-more asks for the same page again; a
                    // failed page 3 sets the index to 2, and the retry requests 3.
                    if (pageIndex > 1) pageIndex -= 1
                    XToast.normal(error)
                }
            })
    }

    fun giveLike(position: Int) {
        val item = datas[position]
        Https.getInstance(mActivity)
            .setParams("dynamicId", item.dynamicId)
            .executeCloud("optdata/10009_1", object : OnOkGo<Ason>() {
                override fun onSuccess(result: Ason) {
                    // The server returns the new like state and count, so the item is updated in
                    // place and only its row is redrawn.
                    item.isIslike = result.getBool("islike")
                    item.likeCount = result.getInt("likecount")
                    adapter.notifyItemChanged(position)
                }

                override fun onError(error: String) {
                }
            })
    }

    fun delGroup(position: Int) {
        val group = datas[position]
        Https.getInstance(mActivity)
            .setParams("dynamicId", group.dynamicId)
            .executeCloud("optdata/70009", object : OnOkGo<String>() {
                override fun onSuccess(result: String) {
                    XToast.normal("圈子删除成功")
                    // After removal, the later rows are rebound so their click handlers pick up
                    // shifted positions; deleting index 3 of 10 leaves 9 rows and rebinds 6 of
                    // them, positions 3 to 8.
                    datas.removeAt(position)
                    adapter.apply {
                        notifyItemRemoved(position)
                        notifyItemRangeChanged(position, datas.size - position)
                    }
                }

                override fun onError(error: String) {
                }
            })
    }

    override fun onResume() {
        super.onResume()
        // Returns early unless this fragment is the activity's current one and both onInit and
        // onRefresh are false.
        if (mActivity.curFragment !== this || onInit || onRefresh) return
        refresh()
    }
}
