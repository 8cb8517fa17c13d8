/*
 * Lists reports in three tabs, pending, approved and rejected, with the selected tab position sent
 * as the status filter of the query. initView builds the adapter over the datas list, the tab bar
 * and the click handlers; picking a tab sets index and reloads through initData. initData fetches
 * up to 1000 rows from "getlist/P1022", refills datas in place and toggles the empty view. The
 * adapter reads index at bind time to pick the last line of each row. A tap on a pending row
 * stores it on the host activity under "reportItem" and opens the detail fragment.
 */
package lab.fragment.report

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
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
import lab.R
import java.util.ArrayList
import java.util.Date

/**
 * Description:举报审核
 */
class ReportReviewsMainFragment : BaseFragment() {

    /**
     * Shared by the adapter and initData; it is refilled in place so the adapter keeps the same
     * list, and must be assigned before initData's success callback runs.
     */
    private lateinit var datas: MutableList<Repair>

    private var adapter: CommonAdapter<Repair>? = null

    // Selected tab, also sent as the status filter of the list query
    private var index = 0

    private val entities = ArrayList<CustomTabEntity>()

    lateinit var imageViewHelper: XViewHelper
    lateinit var imageView: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_lab_report_reviews_main)
    }

    override fun initView() {
        requireView().findViewById<View>(R.id.title_back).setOnClickListener { backTo() }
        (requireView().findViewById<View>(R.id.title_text) as TextView).text = "审核举报"
        datas = ArrayList()


        adapter = object : CommonAdapter<Repair>(mActivity!!, datas, R.layout.layout_item_repair_reviews) {
            override fun convert(helper: ViewHolder, item: Repair) {
                val image = helper.getView(R.id.image) as ImageView
                // The full URL is built once per bind and reused by the click handler below.
                val s = User.get().tenant.sysUri + item.imgurl
                Glide.with(mActivity as FragmentActivity).load(s).error(R.drawable.icon_pic_error).placeholder(R.drawable.icon_pic_no_data).into(image)
                image.setOnClickListener {
                    // An empty imgurl makes the tap do nothing; the row still shows the error or
                    // placeholder image.
                    if (item.imgurl != "") {
                        val strings = ArrayList<String>()
                        strings.add(s)
                        // The single URL is saved as a list under key "images" in XSPUtils before
                        // ImageScanActivity is started.
                        XSPUtils.put("images", strings)
                        mActivity!!.turnTo(ImageScanActivity::class.java)
                    }
                }
                helper.setText(R.id.title, item.reason)
                helper.setText(R.id.content, item.memo)
                helper.setText(R.id.room, item.roomname)
                // index is read when a row is bound, so notifyDataSetChanged after a tab switch
                // rebinds rows with the new tab's text; any value outside 0 to 2 leaves desc
                // unchanged.
                when (index) {
                    // addtime is passed to Date(long), so it is taken as epoch milliseconds and
                    // shown as yyyy-MM-dd.
                    0 -> helper.setText(R.id.desc, "举报时间：" + XDateUtils.getFormatDateTime(Date(item.addtime), "yyyy-MM-dd"))
                    1 -> {
                        helper.setText(R.id.desc, "审核人员：" + item.checkusername)
                    }
                    2 -> {
                        helper.setText(R.id.desc, "审核说明：" + item.checkmemo)
                    }
                }
            }
        }
        (requireView().findViewById<View>(R.id.listView) as ListView).adapter = adapter
        (requireView().findViewById<View>(R.id.listView) as ListView).onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            if (index == 0) {
                // Only pending reports open the detail; it reads this object back under the same
                // key.
                mActivity!!.put("reportItem", datas[position])
                toggleTo(ReportReviewsDetailFragment::class.java)
            }
        }
        // Clearing first keeps a second call of initView from adding the tabs twice.
        entities.clear()
        entities.add(TabEntity("待审核举报"))
        entities.add(TabEntity("已审核举报"))
        entities.add(TabEntity("未通过举报"))
        (requireView().findViewById<View>(R.id.tabLayout) as UnScrollTabLayout).setTabData(entities)
        (requireView().findViewById<View>(R.id.tabLayout) as UnScrollTabLayout).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // index is set before initData, so the query and the rebinding both use the new
                // status.
                index = position
                initData()
            }

            // Reselecting the current tab does not reload.
            override fun onTabReselect(position: Int) {

            }
        })
    }

    override fun initData() {
        // Paging is on but only page 0 of size 1000 is asked for, so rows past 1000 are not
        // fetched; the sort array is empty.
        HttpHelper.getInstance(mActivity!!)
                .setParams("sort", XAsonUtils.getArray().toString())
                .setParams("paging", XAsonUtils.getAson().put("enable", true).put("pageIndex", 0).put("pageSize", 1000).toString())
                .setParams("queryParam", XAsonUtils.getAson().put("status", index).toString()).executeData("getlist/P1022", object : OnOkGo<Ason>() {
                    override fun onSuccess(result: Ason) {
                        // The list is cleared before the new rows are added, so rows from the
                        // previous tab never remain.
                        datas.clear()
                        datas.addAll(Ason.deserializeList(result.getJsonArray("rows"), Repair::class.java))
                        // Zero rows show the empty view; any rows hide it.
                        if (datas.size == 0) {
                            requireView().findViewById<View>(R.id.empty).visibility = View.VISIBLE
                        } else {
                            requireView().findViewById<View>(R.id.empty).visibility = View.GONE
                        }
                        // Relies on initView having assigned adapter, otherwise adapter!! throws.
                        adapter!!.notifyDataSetChanged()
                    }

                    override fun onError(s: String) {
                        // The error text is toasted and the current list is left unchanged.
                        XToast.normal(s)
                    }
                })
    }

}
