/*
 * Shows a paged, searchable list of User records fetched from a remote query, and passes a tapped
 * record to a detail fragment. initView wires load-more, pull-to-refresh and a search button, and
 * each of them sets pageIndex and defaultDialog before calling initData. initData sends the two
 * search field texts, a fixed descending sort on Member_Id and the paging values. On success it
 * replaces datas when pageIndex is 1, or appends to it otherwise, and then redraws the adapter.
 * pageIndex, pageSize and defaultDialog are shared state read by initData, so callers set them
 * before each call.
 */
package piano.fragment.unlock

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import base.base.BaseFragment
import base.bean.user.User
import base.http.Https
import base.http.OnOkGo

import com.afollestad.ason.Ason
import com.base.utils.XAsonUtils
import com.base.views.XToast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import org.greenrobot.eventbus.EventBus

import piano.R

class PianoUnlockCardMainFragment : BaseFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_piano_unlock_card_main)
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        requireView().findViewById<TextView>(R.id.title_text).text = "解锁卡"

        // Load-more moves to the next page without the blocking dialog; if the request fails,
        // onError steps pageIndex back so the same page is asked for again next time.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            defaultDialog = false
            pageIndex++
            initData()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            defaultDialog = false
            pageIndex = 1
            initData()
        }

        // Search restarts at page 1 so onSuccess clears the old results instead of appending the
        // filtered ones after them.
        requireView().findViewById<Button>(R.id.piano_card_search).setOnClickListener {
            pageIndex = 1
            defaultDialog = true
            initData()
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(mActivity)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // The item is posted as a sticky event, so a subscriber registered after the detail
        // fragment opens still receives it; position indexes datas, the same list the adapter
        // displays.
        adapter.setOnItemClickListener { _, _, position ->
            EventBus.getDefault().postSticky(datas[position])
            toggleTo(PianoUnlockCardDetailFragment::class.java)
        }
    }

    /**
     * Resets paging to page 1 with the dialog shown before the base class refresh runs.
     */
    override fun refresh() {
        defaultDialog = true
        pageIndex = 1
        super.refresh()
    }

    override fun initData() {
        Https.getInstance(mActivity).setParams("queryParam", Ason().put("membercode", requireView().findViewById<EditText>(R.id.piano_card_code).text.toString()).put(
                "membername",
                requireView().findViewById<EditText>(R.id.piano_card_name).text.toString()
        ).toString()).setParams("sort", XAsonUtils.getArray().add(XAsonUtils.getAson().put("sortField", "Member_Id").put("sortOrder", "desc").toAson()).toString()).setParams(
                "paging",
                XAsonUtils.getAson().put("enable", true).put("pageIndex", pageIndex).put("pageSize", pageSize).toString()
        ).setDefaultDialog(defaultDialog)
            .executeData("/zxs/getlist/10006", object : OnOkGo<Ason>() {
                override fun onSuccess(result: Ason) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(500)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(500)

                    // Page 1 replaces the list: after pages 1 and 2 have been loaded (40 rows with
                    // pageSize 20), a refresh clears them and adds at most 20 fresh rows.
                    if (pageIndex == 1) {
                        datas.clear()
                    }
                    datas.addAll(Ason.deserializeList(result.getJsonArray("rows"), User::class.java))
                    // The empty label depends on the whole list, so a later page that returns no
                    // rows keeps the earlier rows visible.
                    if (datas.size == 0) {
                        requireView().findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<TextView>(R.id.empty).visibility = View.GONE
                    }
                    adapter.notifyDataSetChanged()
                }

                override fun onError(error: String) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(500)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(500)
                    // Undoes the load-more increment; page 1 is never decremented, so pageIndex
                    // stays at least 1.
                    if (pageIndex > 1) pageIndex--
                    XToast.normal(error)
                }
            })
    }

    /**
     * The adapter is built on this same list, so changing it and calling notifyDataSetChanged
     * updates the screen.
     */
    val datas = ArrayList<User>()
    val adapter: BaseQuickAdapter<User, BaseViewHolder> by lazy {
        object : BaseQuickAdapter<User, BaseViewHolder>(R.layout.layout_piano_unlock_card_main, datas) {
            override fun convert(helper: BaseViewHolder, item: User) {
                helper.setText(R.id.card_name, item.membername)
                helper.setText(R.id.card_num, item.membercode)
                helper.setText(R.id.card_class, item.classname)
                helper.getView<TextView>(R.id.card_status).apply {
                    // Status id 165 is shown as locked in red; every other id is shown as normal
                    // in green.
                    if (item.memberstatustypeId == 165) {
                        this.text = "锁定"
                        this.setTextColor(Color.parseColor("#ff0000"))
                    } else {
                        this.text = "正常"
                        this.setTextColor(Color.parseColor("#7AE8A6"))
                    }
                }
            }
        }
    }
    /**
     * Paging is 1-based as sent in the paging parameter; pageSize is the row count asked for per
     * request.
     */
    var pageIndex = 1
    var pageSize = 20
    var defaultDialog = true


}
