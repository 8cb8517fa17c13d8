/*
 * Lists repair requests in three status tabs and opens the matching follow-up screen for a tapped
 * row. Selecting a tab sets status and calls initData. initData requests rows for that status and
 * refills datas, which the adapter reads. Each row's description text depends on the current
 * status, not on the row. Before switching screens, a tap stores the row in the activity under
 * "repairItem", where RepairDealReceiveFragment's initData reads it.
 */
package piano.fragment.repair

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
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

import java.util.ArrayList
import java.util.Date

import piano.R

class RepairDealMainFragment : BaseFragment() {


    lateinit var imageView: ImageView
    // 维护报修图片助手
    lateinit var imageViewHelper: XViewHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_piano_repair_reviews_main)
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        requireView().findViewById<TextView>(R.id.title_text).text = "维护报修"

        // adapter
        datas = ArrayList()
        // The adapter holds the same datas list that initData clears and refills, so datas must be
        // assigned first and never replaced, only mutated.
        adapter = object : CommonAdapter<Repair>(mActivity, datas, R.layout.layout_item_repair_reviews) {
            override fun convert(helper: ViewHolder, item: Repair) {
                val image = helper.getView(R.id.image) as ImageView
                // The image URL is the tenant base URI joined directly to the row's relative
                // imgurl.
                val url = User.get().tenant.sysUri + item.imgurl
                Glide.with(mActivity)
                        .load(url)
                        .error(R.drawable.icon_pic_error)
                        .placeholder(R.drawable.icon_pic_no_data)
                        .into(image)
                image.setOnClickListener {
                    // The image viewer only opens when the row has an image path; it receives the
                    // one URL as a single-element list saved under "images".
                    if (item.imgurl != "") {
                        val list = ArrayList<String>()
                        list.add(url)
                        XSPUtils.put("images", list)
                        mActivity.turnTo(ImageScanActivity::class.java)
                    }
                }
                helper.setText(R.id.title, item.reason)
                helper.setText(R.id.content, item.memo)
                helper.setText(R.id.room, item.roomname)
                // For example, on the third tab (status "4,5") a row with item.status 4 shows the
                // success text, and any other value shows the failure text. Status values outside
                // these three leave desc unchanged.
                when (status) {
                    "1" -> helper.setText(R.id.desc, XDateUtils.getFormatDateTime(Date(item.applytime), "yyyy-MM-dd HH:mm:ss"))
                    "3" -> helper.setText(R.id.desc, "维护人员：" + item.repairpersonname)
                    "4,5" -> helper.setText(R.id.desc, "维护结果：" + if (item.status == 4) "成功" else "失败")
                }
            }

        }
        requireView().findViewById<ListView>(R.id.listView).adapter = adapter
        requireView().findViewById<ListView>(R.id.listView).onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The row is stored for every tab, but a screen is only opened for status "1"
                // (receive) and "3" (feedback result). Taps on the third tab just store the item.
                mActivity.put("repairItem", datas!![position])
                if (status == "1") {
                    toggleTo(RepairDealReceiveFragment::class.java)
                } else if (status == "3") {
                    toggleTo(RepairDealResultFragment::class.java)
                }
            }
        }

        // Tab
        entities = ArrayList()
        // Tab order must match the position-to-status mapping in onTabSelect: 0 → "1", 1 → "3", 2
        // → "4,5".
        entities!!.add(TabEntity("待接收维护"))
        entities!!.add(TabEntity("维护反馈"))
        entities!!.add(TabEntity("维护结果"))
        requireView().findViewById<UnScrollTabLayout>(R.id.tabLayout).setTabData(entities)
        requireView().findViewById<UnScrollTabLayout>(R.id.tabLayout).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                when (position) {
                    0 -> status = "1"
                    1 -> status = "3"
                    2 -> status = "4,5"
                }
                // Every tab change triggers a fresh request, so the list always reflects the
                // selected status.
                initData()
            }

            override fun onTabReselect(position: Int) {}
        })
    }

    /**
     * Sends a single page (index 0, size 1000), sorted by ApplyTime descending, with the current
     * status string as the query filter. Rows beyond 1000 are not fetched.
     */
    override fun initData() {
        HttpHelper.getInstance(mActivity)
                .setParams("sort", XAsonUtils.getArray().add(XAsonUtils.getAson()
                        .put("sortField", "ApplyTime")
                        .put("sortOrder", "desc").toAson()).toString())
                .setParams("paging", XAsonUtils.getAson()
                        .put("enable", true)
                        .put("pageIndex", 0)
                        .put("pageSize", 1000).toString())
                .setParams("queryParam", XAsonUtils.getAson()
                        .put("status", status).toString())
                .executeData("getlist/P1021", object : OnOkGo<Ason>() {
                    override fun onSuccess(result: Ason) {
                        // Clearing before adding makes each response replace the list rather than
                        // append to it.
                        datas!!.clear()
                        val list = Ason.deserializeList(result.getJsonArray("rows"),
                                Repair::class.java)
                        datas!!.addAll(list)

                        // The empty-state text is shown only when the response has zero rows.
                        if (datas!!.size == 0) {
                            requireView().findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
                        } else {
                            requireView().findViewById<TextView>(R.id.empty).visibility = View.GONE
                        }

                        adapter!!.notifyDataSetChanged()
                    }

                    // On failure only a toast appears, and the previously loaded rows stay
                    // visible.
                    override fun onError(s: String) {
                        XToast.normal(s)
                    }
                })
    }

    /**
     * Tab entries, built once in initView.
     */
    private var entities: ArrayList<CustomTabEntity>? = null
    // 请求状态
    var status: String = "1"

    // adapter
    private var adapter: CommonAdapter<Repair>? = null
    /**
     * This is the backing list shared with the adapter. It is null until initView runs.
     */
    private var datas: MutableList<Repair>? = null
}
