/*
 * Lists reported items under three tabs, with the selected tab position sent to the server as the
 * status filter. initView builds an adapter over the shared datas list, sets up the tabs, and
 * makes tab changes store the new position in index and reload. initData fetches up to 1000 rows
 * and replaces the list contents in place. The adapter reads index while binding, so the third
 * text line of each row depends on the current tab. Tapping a row works only on the first tab; it
 * hands the item to ReportReviewsDetailFragment under "reportItem" and switches to it.
 */
package piano.fragment.report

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
import piano.R
import java.util.ArrayList
import java.util.Date

class ReportReviewsMainFragment : BaseFragment() {

    private var adapter: CommonAdapter<Repair>? = null
    /**
     * This is the adapter's backing list. initData mutates this same instance and then calls
     * notifyDataSetChanged, so it must not be replaced after initView.
     */
    private var datas: MutableList<Repair>? = null
    lateinit var imageView: ImageView
    lateinit var imageViewHelper: XViewHelper

    /**
     * Holds the selected tab position, 0 to 2. It serves as the status query value, chooses which
     * text the desc line shows, and decides whether row taps open the detail screen.
     */
    internal var index = 0
    private val entities = ArrayList<CustomTabEntity>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_piano_report_reviews_main)
    }

    override fun initView() {
        view!!.findViewById<LinearLayout>(R.id.title_back).setOnClickListener(View.OnClickListener { backTo() })
        view!!.findViewById<TextView>(R.id.title_text).text = "审核举报"
        datas = ArrayList<Repair>()
        adapter = object : CommonAdapter<Repair>(mActivity, datas, R.layout.layout_item_repair_reviews) {
            override fun convert(helper: ViewHolder, item: Repair) {
                val imageView = helper.getView<ImageView>(R.id.image)
                // Built once per bind and shared by Glide and the tap handler, so the full-screen
                // viewer gets the same address.
                val url = User.get().tenant.sysUri + item.imgurl
                Glide.with(mActivity).load(url).error(R.drawable.icon_pic_error).placeholder(R.drawable.icon_pic_no_data).into(imageView)
                imageView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // An empty imgurl makes the tap do nothing. Otherwise a one-element URL
                        // list is stored through XSPUtils under "images" before ImageScanActivity
                        // is opened.
                        if (item.imgurl != "") {
                            val list = ArrayList<String>()
                            list.add(url)
                            XSPUtils.put("images", list)
                            mActivity.turnTo(ImageScanActivity::class.java)
                        }
                    }
                })
                helper.setText(R.id.title, item.reason)
                helper.setText(R.id.content, item.memo)
                helper.setText(R.id.room, item.roomname)
                // Tab 0 shows the add time formatted as yyyy-MM-dd, with addtime passed to Date as
                // epoch milliseconds. Tab 1 shows the reviewer's name and tab 2 shows the review
                // note.
                when (index) {
                    0 -> helper.setText(R.id.desc, "举报时间：" + XDateUtils.getFormatDateTime(Date(item.addtime), "yyyy-MM-dd"))
                    1 -> helper.setText(R.id.desc, "审核人员：" + item.checkusername)
                    2 -> helper.setText(R.id.desc, "审核说明：" + item.checkmemo)
                }
            }
        }
        view!!.findViewById<ListView>(R.id.listView).adapter = adapter
        view!!.findViewById<ListView>(R.id.listView).onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Rows on tabs 1 and 2 ignore taps.
                if (index == 0) {
                    // The key must match the one ReportReviewsDetailFragment reads in its
                    // initData.
                    mActivity.put("reportItem", datas!![position])
                    toggleTo(ReportReviewsDetailFragment::class.java)
                }
            }
        }

        // The tab list is cleared first so that running initView again does not add the three
        // titles twice.
        entities.clear()
        entities.add(TabEntity("待审核举报"))
        entities.add(TabEntity("已审核举报"))
        entities.add(TabEntity("未通过举报"))
        view!!.findViewById<UnScrollTabLayout>(R.id.tabLayout).setTabData(entities)
        view!!.findViewById<UnScrollTabLayout>(R.id.tabLayout).setOnTabSelectListener(object : OnTabSelectListener {

            override fun onTabSelect(position: Int) {
                // Tab position maps straight onto status, in the order the tab entities were
                // added. For example, selecting the third tab queries status 2.
                index = position
                initData()
            }

            // Reselecting the current tab does nothing, so it does not refresh the list.
            override fun onTabReselect(position: Int) {

            }
        })
    }

    override fun initData() {
        // Sends an empty sort array and requests one page (pageIndex 0) of up to 1000 rows,
        // filtered by status equal to index.
        HttpHelper.getInstance(mActivity).setParams("sort",
                XAsonUtils.getArray().toString()
        ).setParams("paging",
                XAsonUtils.getAson().put("enable", true)
                        .put("pageIndex", 0)
                        .put("pageSize", 1000)
                        .toString()
        ).setParams("queryParam",
                XAsonUtils.getAson().put("status", index).toString()
        ).executeData("getlist/P1022", object : OnOkGo<Ason>() {
            override fun onSuccess(result: Ason) {
                // The old rows are cleared before the new ones are added, so switching tabs never
                // mixes the results of two statuses.
                datas!!.clear()
                datas!!.addAll(Ason.deserializeList(result.getJsonArray("rows"), Repair::class.java))
                // The empty-state label is shown only when the response contains no rows.
                if (datas!!.size == 0)
                    this@ReportReviewsMainFragment.view!!.findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
                else
                    this@ReportReviewsMainFragment.view!!.findViewById<TextView>(R.id.empty).visibility = View.GONE
                adapter!!.notifyDataSetChanged()
            }

            // On error datas is left untouched, so the rows of the previously loaded tab stay on
            // screen.
            override fun onError(s: String) {
                XToast.normal(s)
            }
        })
    }
}
