/*
 * Shows the logged-in member's reports in a swipeable list split across three tabs, and lets each
 * row be edited, deleted or have its picture enlarged. Selecting a tab writes its position into
 * `index`. initData sends that value as the query status, refills `datas` in place with the
 * returned rows and refreshes the adapter. The adapter also reads `index` to pick the description
 * line. Opening a row or pressing modify stores the row on the activity under "reportItem" before
 * switching to ReportModifyFragment. Deleting posts the row's id and then reloads the list.
 */
package piano.fragment.report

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

import piano.R

class ReportListFragment : BaseFragment() {

    /**
     * Backing list shared with the adapter; initData clears and refills this same instance so the
     * adapter keeps seeing current rows, and initData throws if it runs before initView creates
     * it.
     */
    private var datas: MutableList<Repair>? = null

    private var adapter: CommonAdapter<Repair>? = null
    private var entities: java.util.ArrayList<CustomTabEntity>? = null
    lateinit var imageViewHelper: XViewHelper
    /**
     * Selected tab position, sent as the "status" filter and read by convert to choose the
     * description text; it starts at 0, so a load before any tab change requests the first tab's
     * rows.
     */
    var index = 0
    lateinit var imageView: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_piano_report_list)
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener {
            backTo()
        }
        requireView().findViewById<TextView>(R.id.title_text).setText("举报记录")
        datas = ArrayList()
        // convert runs each time a row view is bound, so listeners are reattached on reuse and
        // each closure captures that row's own item.
        adapter = object : CommonAdapter<Repair>(mActivity, datas, R.layout.layout_item_report) {
            override fun convert(helper: ViewHolder, item: Repair) {
                val view: SwipeMenuLayout = helper.getView<SwipeMenuLayout>(R.id.swipeLayout)
                val view1: Button = helper.getView<Button>(R.id.del)
                val view2: Button = helper.getView<Button>(R.id.modify)
                helper.getView<LinearLayout>(R.id.layout)
                    .setOnClickListener {
                        mActivity.put("reportItem", item)
                        // Collapses the row's swipe menu before navigating, so the row is not left
                        // showing its buttons.
                        view.quickClose()
                        toggleTo(ReportModifyFragment::class.java)
                    }

                view1.setOnClickListener(
                    object : View.OnClickListener {
                        override fun onClick(v: View) {
                            view.quickClose()
                            // Deletes by the row's pnRulelessId and reloads the whole current tab
                            // on success; errors are ignored, leaving the list unchanged.
                            HttpHelper.getInstance(mActivity)
                                .setParams("pnRuleLessId", item.pnRulelessId)
                                .executeOpt("optdata/P3022_1", object : OnOkGo<String>() {
                                    override fun onSuccess(result: String) {
                                        initData()
                                    }

                                    override fun onError(error: String) {

                                    }
                                })
                        }
                    }
                )

                view2.setOnClickListener(
                    object : View.OnClickListener {
                        override fun onClick(v: View) {
                            mActivity.put("reportItem", item)
                            view.quickClose()
                            toggleTo(ReportModifyFragment::class.java)
                        }
                    }
                )
                val view3: ImageView = helper.getView<ImageView>(R.id.image)
                val user = User.get()
                // Image address is the tenant's sysUri with the item's imgurl appended, so an
                // empty imgurl still yields a non-empty string; the click check below therefore
                // tests imgurl, not s.
                val s = user.tenant.sysUri + item.imgurl;
                Glide.with(mActivity)
                    .load(s)
                    .error(R.drawable.icon_pic_error)
                    .placeholder(R.drawable.icon_pic_no_data)
                    .into(view3)
                view3.setOnClickListener {
                    // Opens the viewer only when the item has an image, passing a one-element list
                    // through XSPUtils under "images" rather than as an intent extra.
                    if (!item.imgurl.equals("")) {
                        val images: MutableList<String> = java.util.ArrayList()
                        images.add(s)
                        XSPUtils.put("images", images)
                        mActivity.turnTo(ImageScanActivity::class.java)
                    }
                }
                helper.setText(R.id.title, item.reason)
                helper.setText(R.id.content, item.memo)
                helper.setText(R.id.room, item.roomname)
                // The line depends on the fragment-wide index, not the item: for example, with
                // index 2 it shows the review-note prefix followed by checkmemo, while index 0
                // formats addtime as yyyy-MM-dd.
                when (index) {
                    0 -> helper.setText(
                        R.id.desc,
                        "举报时间：" + XDateUtils.getFormatDateTime(Date(item.addtime), "yyyy-MM-dd")
                    )
                    1 -> helper.setText(R.id.desc, "审核人员：" + item.checkusername)
                    2 -> helper.setText(R.id.desc, "审核说明：" + item.checkmemo)
                    else -> {
                    }
                }

            }
        }
        requireView().findViewById<ListView>(R.id.listView).adapter = adapter
        // Tab order matches the status values 0, 1 and 2 that index sends to the server.
        entities = java.util.ArrayList<CustomTabEntity>()
        entities!!.add(TabEntity("待审核举报"))
        entities!!.add(TabEntity("已审核举报"))
        entities!!.add(TabEntity("未通过举报"))
        requireView().findViewById<UnScrollTabLayout>(R.id.tabLayout).setTabData(entities)
        requireView().findViewById<UnScrollTabLayout>(R.id.tabLayout)
            .setOnTabSelectListener(object : OnTabSelectListener {
                override fun onTabSelect(position: Int) {
                    // Each position maps to the same index value; any other position keeps the
                    // previous index but still triggers a reload.
                    when (position) {
                        0 -> index = 0
                        1 -> index = 1
                        2 -> index = 2
                    }
                    initData()
                }

                // Reselecting the current tab does not reload.
                override fun onTabReselect(position: Int) {
                }
            })

    }

    /**
     * Fetches a single page starting at 0 with up to 1000 rows, an empty sort array, and a filter
     * on the current index and the tenant's memberId; rows past the first 1000 are never
     * requested.
     */
    override fun initData() {
        HttpHelper.getInstance(mActivity)
            .setParams("sort", XAsonUtils.getArray().toString())
            .setParams(
                "paging",
                XAsonUtils.getAson().put("enable", true).put("pageIndex", 0).put("pageSize", 1000)
                    .toString()
            )
            .setParams(
                "queryParam",
                XAsonUtils.getAson().put("status", index)
                    .put("memberId", User.get().tenant.memberId).toString()
            )
            .executeData("getlist/P1022", object : OnOkGo<Ason>() {
                override fun onSuccess(result: Ason) {
                    datas!!.clear()
                    datas!!.addAll(
                        Ason.deserializeList(
                            result.getJsonArray("rows"),
                            Repair::class.java
                        )
                    )
                    // The empty-state label is visible only when the response held no rows.
                    if (datas!!.size == 0) {
                        requireView().findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<TextView>(R.id.empty).visibility = View.GONE
                    }
                    adapter!!.notifyDataSetChanged()

                }

                // On failure the previously shown rows remain and only the error text is toasted.
                override fun onError(s: String) {
                    XToast.normal(s)
                }
            })
    }

}
