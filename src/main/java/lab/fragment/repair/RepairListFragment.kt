/*
 * Shows the current member's repair requests in three tabs and reloads them from the server
 * whenever a tab is chosen or an item is deleted. The tab listener sets the shared status string.
 * initData sends that string as the query filter, and the adapter's convert reads it to decide
 * whether rows can be tapped or swiped and what the description line shows. Tapping a pending row,
 * or its modify button, stores the item in the activity under "repairItem" and switches to
 * RepairModifyFragment. initData dereferences datas and adapter, which are created in initView, so
 * initView must run first.
 */
package lab.fragment.repair

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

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

import lab.R

//设备报修
class RepairListFragment : BaseFragment(){
    /**
     * Tab labels, added in the same order as the positions 0 to 2 that onTabSelect maps to status
     * values.
     */
    private var entities: ArrayList<CustomTabEntity>? = null
    /**
     * Backing list handed to the adapter; initData clears and refills this same instance, so
     * notifyDataSetChanged is enough to refresh the ListView.
     */
    private var datas: MutableList<Repair>? = null
    private var adapter: CommonAdapter<Repair>? = null

    lateinit var imageViewHelper: XViewHelper
    lateinit var imageView: ImageView

    /**
     * Server filter: "0" for pending, "1,3" for in repair, "4,5" for finished; it starts at "0" to
     * match the first tab.
     */
    var status = "0"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_lab_repair_list)
    }

    override fun initView() {
        view!!.findViewById<LinearLayout>(R.id.title_back).setOnClickListener{backTo()}
        view!!.findViewById<TextView>(R.id.title_text).text = "报修记录"

        datas = mutableListOf()
        adapter = object : CommonAdapter<Repair>(mActivity, datas, R.layout.layout_item_repair) {
            override fun convert(helper: ViewHolder, item: Repair) {
                var swipeLayout = helper.getView<SwipeMenuLayout>(R.id.swipeLayout)
                var del = helper.getView<Button>(R.id.del)
                var modify = helper.getView<Button>(R.id.modify)
                var layout = helper.getView<LinearLayout>(R.id.layout)

                // The row body and the modify button do the same thing: they close the swipe menu
                // before switching fragments.
                layout.setOnClickListener {
                    mActivity.put("repairItem", item)
                    swipeLayout.quickClose()
                    toggleTo(RepairModifyFragment::class.java)
                }

                del.setOnClickListener {
                    swipeLayout.quickClose()
                    // Posts the repair id to the delete operation; only the success callback
                    // reloads the list, and the error callback does nothing.
                    HttpHelper.getInstance(mActivity)
                            .setParams("repairId", item.pnRepairId)
                            .executeOpt("optdata/P3021_1", object : OnOkGo<String>() {
                                override fun onSuccess(result: String) {
                                    initData()
                                }

                                override fun onError(error: String) {
                                }
                            })
                }

                modify.setOnClickListener {
                    mActivity.put("repairItem", item)
                    swipeLayout.quickClose()
                    toggleTo(RepairModifyFragment::class.java)
                }

                var image = helper.getView<ImageView>(R.id.image)
                var user = User.get()
                // The tenant's sysUri is prefixed directly to the item's imgurl with no separator
                // added, so "base/" plus "img/1.jpg" gives "base/img/1.jpg".
                var url = user.tenant.sysUri + item.imgurl

                Glide.with(mActivity)
                        .load(url)
                        .error(R.drawable.icon_pic_error)
                        .placeholder(R.drawable.icon_pic_no_data)
                        .into(image)

                image.setOnClickListener {
                    // The viewer opens only for a non-empty imgurl; the one-element URL list
                    // reaches ImageScanActivity through XSPUtils under the key "images".
                    if (item.imgurl != "") {
                        var list1 = ArrayList<String>()
                        list1.add(url)
                        XSPUtils.put("images", list1)
                        mActivity.turnTo(ImageScanActivity::class.java)
                    }
                }

                helper.setText(R.id.title, item.reason)
                helper.setText(R.id.content, item.memo)
                helper.setText(R.id.room, item.roomname)

                // The tab's status string picks the row mode, not the item's own status; only the
                // pending tab keeps rows clickable and swipeable.
                when (status) {
                    "0" -> {
                        layout.isClickable = true
                        swipeLayout.setSwipeEnable(true)
                        // applytime is turned into a Date and shown as the application time.
                        helper.setText(R.id.desc, XDateUtils.getFormatDateTime(Date(item.applytime), "yyyy-MM-dd HH:mm:ss"))
                    }
                    "4,5" -> {
                        layout.isClickable = false
                        swipeLayout.setSwipeEnable(false)
                        // In the finished tab, an item status of 4 shows success and any other
                        // value, such as 5, shows failure.
                        helper.setText(R.id.desc, "维护结果：" + if (item.status == 4) "成功" else "失败")
                    }
                    "1,3" -> {
                        layout.isClickable = false
                        swipeLayout.setSwipeEnable(false)
                        helper.setText(R.id.desc, "维护人员：" + item.repairman)
                    }
                }
            }
        }
        view!!.findViewById<ListView>(R.id.listView).adapter = adapter

        entities = ArrayList()
        entities!!.add(TabEntity("申请中报修"))
        entities!!.add(TabEntity("正在维修"))
        entities!!.add(TabEntity("已完成报修"))

        view!!.findViewById<UnScrollTabLayout>(R.id.tabLayout).setTabData(entities)

        view!!.findViewById<UnScrollTabLayout>(R.id.tabLayout).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // Any other position leaves status unchanged, but the list is still reloaded.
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
        // Sorts by ApplyTime newest first and asks for page 0 with a page size of 1000, so at most
        // 1000 requests are listed.
        var param = HttpHelper.getInstance(mActivity)
                .setParams("sort", XAsonUtils.getArray().add(XAsonUtils.getAson().put("sortField", "ApplyTime").put("sortOrder", "desc").toAson()).toString())
                .setParams("paging", XAsonUtils.getAson().put("enable", true).put("pageIndex", 0).put("pageSize", 1000).toString())
        // The comma lists are sent unchanged as the status value; memberId limits results to the
        // current user's tenant member.
        var queryParam = XAsonUtils.getAson().put("status", status)
        queryParam.put("memberId", User.get().tenant.memberId)

        param.setParams("queryParam", queryParam.toString())
                .executeData("getlist/P1021", object : OnOkGo<Ason>() {
                    override fun onSuccess(result: Ason) {
                        // Clearing first makes the list show only the latest response rather than
                        // adding to the previous tab's rows.
                        datas!!.clear()
                        var datas2 = Ason.deserializeList(result.getJsonArray("rows"), Repair::class.java)
                        datas!!.addAll(datas2)

                        // The empty-state label is shown only when the response has no rows, and
                        // it is hidden again on the next non-empty load.
                        if (datas!!.size == 0) {
                            view!!.findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
                        } else {
                            view!!.findViewById<TextView>(R.id.empty).visibility = View.GONE
                        }

                        adapter!!.notifyDataSetChanged()
                    }

                    override fun onError(s: String) {
                        // On failure the error text is shown as a toast and the previous rows stay
                        // in place.
                        XToast.normal(s)
                    }

                })
    }
}
