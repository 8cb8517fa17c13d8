/*
 * Lists repair requests filtered by review status, with three tabs whose positions are sent as the
 * status value. index holds the selected tab. Selecting a tab stores it and calls initData again,
 * which fetches "getlist/P1021" sorted by ApplyTime descending and replaces the contents of datas
 * in place for the adapter. Each row shows the repair's image, reason, memo and room. Tapping the
 * image opens ImageScanActivity with the image path stored through XSPUtils. Tapping a row only
 * acts in tab 0, where the item is put into the activity as "repairItem" and the view switches to
 * RepairReviewsDetailFragment.
 */
package lab.fragment.repair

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
import lab.R
import java.util.ArrayList
import java.util.Date

class RepairReviewsMainFragment : BaseFragment() {
    lateinit var imageView: ImageView
    lateinit var imageViewHelper: XViewHelper

    /**
     * Selected tab position, starting at 0 so the first load shows the pending list; it drives the
     * status query, the row's desc text and whether a row click opens the detail.
     */
    var index = 0
    /**
     * The same list instance is handed to the adapter, so it must be cleared and refilled, never
     * reassigned, for notifyDataSetChanged to show new rows.
     */
    private var datas: MutableList<Repair>? = null // 报修列表

    private var adapter: CommonAdapter<Repair>? = null // 报修列表适配器
    private var entities: ArrayList<CustomTabEntity>? = null // tab标题列表

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_lab_repair_reviews_main)
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View?) {
                    backTo()
                }
            }
        )
        requireView().findViewById<TextView>(R.id.title_text).setText("审核报修")

        datas = ArrayList<Repair>()
        adapter = object : CommonAdapter<Repair>(mActivity, datas, R.layout.layout_item_repair_reviews) {
            override fun convert(helper: ViewHolder, item: Repair) {
                val image = helper.getView(R.id.image) as ImageView
                // Built by plain concatenation; an empty imgurl leaves just the base URI.
                val path: String = User.get().tenant.getSysUri() + item.imgurl
                Glide.with(mActivity)
                    .load(path)
                    .error(R.drawable.icon_pic_error)
                    .placeholder(R.drawable.icon_pic_no_data)
                    .into(image)

                image.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        // A row without an image ignores the tap.
                        if (item.imgurl == "") {
                            return
                        }
                        val images = ArrayList<String>()
                        images.add(path)
                        // The list of one path is handed over through XSPUtils under "images"
                        // before ImageScanActivity is opened.
                        XSPUtils.put("images", images)
                        mActivity.turnTo(ImageScanActivity::class.java)
                    }
                })

                helper.setText(R.id.title, item.reason)
                helper.setText(R.id.content, item.memo)
                helper.setText(R.id.room, item.roomname)
                // The desc view is set here only for index 0, 3 or 4; for any other value it is
                // left as it is.
                when (index) {
                    0 -> {
                        helper.setText(
                            R.id.desc,
                            XDateUtils.getFormatDateTime(Date(item.applytime), "yyyy-MM-dd HH:mm:ss")
                        )
                    }
                    3 -> {
                        helper.setText(R.id.desc, "维护人员：" + item.repairman)
                    }
                    4 -> {
                        helper.setText(R.id.desc, "维护结果：已完成")
                    }
                }

            }

        }
        requireView().findViewById<ListView>(R.id.listView).adapter = adapter
        requireView().findViewById<ListView>(R.id.listView).setOnItemClickListener(object :
            AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Only rows in the pending tab open the detail screen.
                if (index == 0) {
                    // This key must match the one RepairReviewsDetailFragment.initData reads.
                    mActivity.put("repairItem", datas!![position])
                    toggleTo(RepairReviewsDetailFragment::class.java)
                }
            }

        })


        entities = ArrayList()
        // Tab order fixes the status sent: positions 0, 1 and 2 query status 0, 1 and 2, and 1 and
        // 2 are the values confirm and refuse post in the detail screen.
        entities!!.add(TabEntity("待审核报修"))
        entities!!.add(TabEntity("审核通过"))
        entities!!.add(TabEntity("审核未通过"))
        requireView().findViewById<UnScrollTabLayout>(R.id.tabLayout)
            .setTabData(entities)

        requireView().findViewById<UnScrollTabLayout>(R.id.tabLayout)
            .setOnTabSelectListener(object : OnTabSelectListener {
                override fun onTabSelect(position: Int) {
                    index = position
                    initData()
                }

                // Tapping the current tab again does not reload.
                override fun onTabReselect(position: Int) {
                }

            })
    }

    override fun initData() {

        HttpHelper.getInstance(mActivity)
            .setParams(
                "sort",
                XAsonUtils.getArray().add(
                    XAsonUtils.getAson().put("sortField", "ApplyTime").put("sortOrder", "desc").toAson()
                ).toString()
            )
            .setParams(
                "paging",
                XAsonUtils.getAson().put("enable", true).put("pageIndex", 0).put("pageSize", 1000).toString()
            )
            .setParams(
                "queryParam",
                XAsonUtils.getAson().put("status", index).toString()
            )
            .executeData("getlist/P1021", object : OnOkGo<Ason>() {
                override fun onSuccess(result: Ason) {
                    // The list is cleared before refilling, so tab switches never mix rows from
                    // two statuses.
                    datas!!.clear()
                    datas!!.addAll(Ason.deserializeList(result.getJsonArray("rows"), Repair::class.java))
                    // The empty-state text shows when the server returns no rows and hides
                    // otherwise.
                    if (datas!!.size == 0) {
                        requireView().findViewById<TextView>(R.id.empty).setVisibility(View.VISIBLE)
                    } else {
                        requireView().findViewById<TextView>(R.id.empty).setVisibility(View.GONE)
                    }
                    adapter!!.notifyDataSetChanged()
                }

                override fun onError(s: String) {
                    // On failure the error is toasted and the list keeps its previous rows.
                    XToast.normal(s)
                }
            })
    }


}
