/*
 * Shows the current member's repair requests in a list split across three tabs, where each tab
 * selects a status filter string that is sent to the server. initView builds an adapter over one
 * shared mutable list and wires up the tabs, and initData fetches the rows for the current status,
 * replaces the list contents and refreshes the adapter. The status field is shared state: a tab
 * selection sets it before reloading, and the adapter reads it while binding each row to decide
 * how that row looks and behaves. Tapping or modifying a row stores it on the activity under
 * "repairItem" and switches to RepairModifyFragment; deleting posts to the server and reloads.
 */
package piano.fragment.repair

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import base.base.BaseFragment
import base.bean.main.User
import base.bean.piano.Repair
import base.http.HttpHelper
import base.http.OnOkGo
import base.views.ImageScanActivity

import com.afollestad.ason.Ason
import com.base.adapter.CommonAdapter
import com.base.adapter.ViewHolder
import com.base.utils.XAsonUtils
import com.base.utils.XDateUtils
import com.base.utils.XSPUtils
import com.base.utils.XViewHelper
import com.base.views.XToast
import com.bumptech.glide.Glide
import com.flyco.tablayout.UnScrollTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.flyco.tablayout.widget.TabEntity
import com.mcxtzhang.swipemenulib.SwipeMenuLayout

import java.util.ArrayList
import java.util.Date

import piano.R

class RepairListFragment : BaseFragment() {
    private var datas: MutableList<Repair>? = null
    private var adapter: CommonAdapter<Repair>? = null
    private var entities: ArrayList<CustomTabEntity>? = null
    /**
     * Starts at "0" to match the first tab. Each value ("0", "1,3", "4,5") is both the server-side
     * status filter and the key the adapter switches on.
     */
    private var status = "0"
    lateinit var imageViewHelper: XViewHelper
    lateinit var imageView: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_piano_repair_list)
    }

    override fun initView() {
        view!!.findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        view!!.findViewById<TextView>(R.id.title_text).text = "报修记录"
        // The adapter holds this same list instance, and initData clears and refills it in place,
        // so the adapter sees new rows once notifyDataSetChanged is called.
        datas = ArrayList()
        adapter = object : CommonAdapter<Repair>(mActivity as Context, datas, R.layout.layout_item_repair) {
            override fun convert(helper: ViewHolder, item: Repair) {
                val swipeLayout = helper.getView<SwipeMenuLayout>(R.id.swipeLayout)
                val del = helper.getView<Button>(R.id.del)
                val modify = helper.getView<Button>(R.id.modify)
                val layout = helper.getView<LinearLayout>(R.id.layout)
                layout.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // The item is stored before switching so that RepairModifyFragment can
                        // read it under "repairItem". quickClose shuts the swipe menu first so the
                        // row is not left open.
                        mActivity!!.put("repairItem", item)
                        swipeLayout.quickClose()
                        toggleTo(RepairModifyFragment::class.java)
                    }
                })
                del.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        swipeLayout.quickClose()
                        // Deletes by pnRepairId. On success the current tab is reloaded through
                        // initData.
                        HttpHelper.getInstance(mActivity!!)
                                .setParams("repairId", item.pnRepairId)
                                .executeOpt("optdata/P3021_1", object : OnOkGo<String>() {
                                    override fun onSuccess(result: String) {
                                        initData()
                                    }

                                    override fun onError(error: String) {

                                    }
                                })
                    }
                })
                modify.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        mActivity!!.put("repairItem", item)
                        swipeLayout.quickClose()
                        toggleTo(RepairModifyFragment::class.java)
                    }
                })
                val image = helper.getView<ImageView>(R.id.image)
                val user = User.get()!!
                // The full image address is the tenant's sysUri followed by the item's relative
                // path. If the load fails, Glide shows the error drawable instead.
                val uri = user.getTenant()!!.sysUri + item.getImgurl()
                Glide.with(mActivity as FragmentActivity).load(uri)
                        .error(R.drawable.icon_pic_error)
                        .placeholder(R.drawable.icon_pic_no_data).into(image)
                image.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // Only items with a non-empty path open the viewer. The single URL is
                        // saved under "images" through XSPUtils before ImageScanActivity is
                        // started.
                        if (item.getImgurl() != "") {
                            val list = ArrayList<String>()
                            list.add(uri)
                            XSPUtils.put("images", list)
                            mActivity!!.turnTo(ImageScanActivity::class.java)
                        }
                    }
                })
                helper.setText(R.id.title, item.reason)
                helper.setText(R.id.content, item.memo)
                helper.setText(R.id.room, item.roomname)
                // Only rows on the pending tab ("0") are clickable and swipeable. Each branch sets
                // both flags explicitly because ListView reuses row views, and a reused row would
                // otherwise keep the previous row's settings.
                when (status) {
                    "0" -> {
                        layout.isClickable = true
                        swipeLayout.setSwipeEnable(true)
                        // applytime is passed to Date as epoch milliseconds. The !! throws if it
                        // is null.
                        helper.setText(R.id.desc, XDateUtils.getFormatDateTime(Date(item.applytime!!), "yyyy-MM-dd HH:mm:ss"))
                    }
                    "1,3" -> {
                        layout.isClickable = false
                        swipeLayout.setSwipeEnable(false)
                        helper.setText(R.id.desc, "维护人员：" + item.getRepairman())
                    }
                    "4,5" -> {
                        layout.isClickable = false
                        swipeLayout.setSwipeEnable(false)
                        // On the finished tab, status 4 shows success and any other value, such as
                        // 5, shows failure.
                        helper.setText(R.id.desc, "维护结果：" + if (item.status == 4) "成功" else "失败")
                    }
                }
            }
        }
        view!!.findViewById<ListView>(R.id.listView).setAdapter(adapter)
        entities = ArrayList()
        entities!!.add(TabEntity("申请中报修"))
        entities!!.add(TabEntity("正在维修"))
        entities!!.add(TabEntity("已完成报修"))
        view!!.findViewById<UnScrollTabLayout>(R.id.tabLayout).setTabData(entities)
        view!!.findViewById<UnScrollTabLayout>(R.id.tabLayout).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // Tab positions 0 to 2 map in order to the three status strings. Any other
                // position leaves status unchanged but still triggers a reload.
                when (position) {
                    0 -> status = "0"
                    1 -> status = "1,3"
                    2 -> status = "4,5"
                }
                initData()
            }

            override fun onTabReselect(position: Int) {

            }
        })
    }

    override fun initData() {
        // Requests a single page of up to 1000 rows starting at index 0, sorted by ApplyTime
        // descending. The list is therefore newest first, and no further pages are ever fetched.
        val paging = XAsonUtils.getAson().put("enable", true).put("pageIndex", 0).put("pageSize", 1000)
        val sort = XAsonUtils.getArray().add(XAsonUtils.getAson().put("sortField", "ApplyTime").put("sortOrder", "desc").toAson())
        val queryParam = XAsonUtils.getAson().put("status", status)
        val user = User.get()!!
        HttpHelper.getInstance(mActivity!!).setParams("sort", sort.toString())
                .setParams("paging", paging.toString())
                .setParams("queryParam", queryParam.put("memberId", user.getTenant()!!.getMemberId()).toString())
                .executeData("getlist/P1021", object : OnOkGo<Ason>() {
                    override fun onSuccess(result: Ason) {
                        // The response can arrive after the fragment's view is gone, and returning
                        // here avoids a crash when calling findViewById on a null view.
                        if (this@RepairListFragment.view == null) return
                        datas!!.clear()
                        val list = Ason.deserializeList(result.getJsonArray("rows"), Repair::class.java)
                        datas!!.addAll(list)
                        // The empty label is shown only when the fetched list has no rows and is
                        // hidden otherwise.
                        if (datas!!.size == 0) {
                            this@RepairListFragment.view!!.findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
                        } else {
                            this@RepairListFragment.view!!.findViewById<TextView>(R.id.empty).visibility = View.GONE
                        }
                        adapter!!.notifyDataSetChanged()
                    }

                    override fun onError(s: String) {
                        // On failure the message is shown as a toast, and the previously loaded
                        // rows stay as they were.
                        XToast.normal(s)
                    }
                })
    }
}
