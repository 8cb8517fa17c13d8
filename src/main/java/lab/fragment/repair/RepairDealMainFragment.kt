/*
 * Lists repair records for one of three tabs and sends the user on to the matching handling
 * screen. initView builds the list adapter, the row click handler and the tab bar. Picking a tab
 * sets the shared status field and calls initData, which fetches records filtered by that status
 * and refills the list. The adapter reads status each time a row is bound, to choose what the
 * description line shows. A clicked row is stored on the host activity under "repairItem" before
 * the fragment switch, and RepairDealReceiveFragment reads it from there.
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

import base.views.ImageScanActivity

import java.util.ArrayList
import java.util.Date

import lab.R

class RepairDealMainFragment : BaseFragment() {

    private lateinit var datas: MutableList<Repair>
    private lateinit var adapter: CommonAdapter<Repair>
    private lateinit var entities: ArrayList<CustomTabEntity>

    lateinit var imageViewHelper: XViewHelper
    lateinit var imageView: ImageView

    /**
     * Filter code sent as queryParam.status and also matched by the adapter and the click handler;
     * it starts as "1" to match the first tab, and the tab listener sets only "1", "3" or "4,5".
     */
    var status = "1"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_lab_repair_reviews_main)
    }

    override fun initView() {
        //代替头部布局
        view.findViewById<LinearLayout>(R.id.title_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                backTo()
            }
        })
        view.findViewById<TextView>(R.id.title_text).text = "维护报修"

        datas = mutableListOf()
        adapter = object : CommonAdapter<Repair>(mActivity, datas, R.layout.layout_item_repair_reviews) {
            override fun convert(helper: ViewHolder, item: Repair) {
                val picImage: ImageView = helper?.getView(R.id.image)!!

                val user = User.get()

                // The image address is the tenant's sysUri followed by the record's relative
                // imgurl; the same string is both loaded here and handed to the viewer.
                val url = "${user.tenant.sysUri}${item.imgurl}"
                Glide.with(mActivity!!)
                    .load(url)
                    .error(R.drawable.icon_pic_error)
                    .placeholder(R.drawable.icon_pic_no_data)
                    .into(picImage)

                picImage.setOnClickListener {
                    // A tap opens the viewer only when imgurl is not empty; the one-entry list is
                    // stored under "images" before the activity is started.
                    if (item.imgurl != "") {
                        val pics = ArrayList<String>()
                        pics.add(url)

                        XSPUtils.put("images", pics)
                        mActivity.turnTo(ImageScanActivity::class.java)
                    }
                }

                helper.setText(R.id.title, item.reason)
                helper.setText(R.id.content, item.memo)
                helper.setText(R.id.room, item.roomname)

                // The description line depends on the tab: the apply time formatted to the second
                // for "1", the assigned repairer for "3", and for "4,5" success when the record's
                // own status is 4 and failure otherwise, e.g. 5.
                when (status) {
                    "1" ->
                        helper.setText(R.id.desc, XDateUtils.getFormatDateTime(Date(item.applytime), "yyyy-MM-dd HH:mm:ss"))
                    "3" ->
                        helper.setText(R.id.desc, "维护人员：${item.repairpersonname}")
                    "4,5" ->
                        helper.setText(R.id.desc, "维护结果：${if (item.status == 4) "成功" else "失败"}")
                }
            }
        }
        view.findViewById<ListView>(R.id.listView).adapter = adapter
        view.findViewById<ListView>(R.id.listView).setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The record goes into the activity's store before the fragment switch so the next
                // screen can read it; rows on the results tab ("4,5") are stored too but open
                // nothing.
                mActivity.put("repairItem", datas[position])

                if (status == "1") {
                    toggleTo(RepairDealReceiveFragment::class.java)
                } else if (status == "3") {
                    toggleTo(RepairDealResultFragment::class.java)
                }
            }
        })

        entities = ArrayList()
        entities.add(TabEntity("待接收维护"))
        entities.add(TabEntity("维护反馈"))
        entities.add(TabEntity("维护结果"))
        view.findViewById<UnScrollTabLayout>(R.id.tabLayout).setTabData(entities)
        // Tab positions 0, 1 and 2 map to status "1", "3" and "4,5", then the list is refetched;
        // reselecting the current tab does nothing, so no second request is made.
        view.findViewById<UnScrollTabLayout>(R.id.tabLayout).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                when (position) {
                    0 ->
                        status = "1"
                    1 ->
                        status = "3"
                    2 ->
                        status = "4,5"
                }
                initData()
            }

            override fun onTabReselect(position: Int) {
            }
        })
    }

    override fun initData() {
        // One request: newest ApplyTime first, a single page of up to 1000 rows from index 0,
        // filtered by the current status string as it stands, so "4,5" is sent whole.
        val sort = XAsonUtils.getArray().add(XAsonUtils.getAson().put("sortField", "ApplyTime").put("sortOrder", "desc").toAson())
        val paging = XAsonUtils.getAson().put("enable", true).put("pageIndex", 0).put("pageSize", 1000)
        val queryParam = XAsonUtils.getAson().put("status", status)

        HttpHelper.getInstance(mActivity)
            .setParams("sort", sort.toString())
            .setParams("paging", paging.toString())
            .setParams("queryParam", queryParam.toString())
            .executeData("getlist/P1021", object : OnOkGo<Ason>() {
                override fun onSuccess(result: Ason) {
                    // The list is replaced rather than appended to, so after a tab switch only the
                    // new filter's rows remain; zero rows shows the empty label instead.
                    datas.clear()
                    datas.addAll(Ason.deserializeList(result.getJsonArray("rows"), Repair::class.java))

                    if (datas.size == 0) {
                        view.findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
                    } else {
                        view.findViewById<TextView>(R.id.empty).visibility = View.GONE
                    }
                    adapter.notifyDataSetChanged()
                }

                // On failure the current rows stay on screen and only the error text is shown.
                override fun onError(e: String) {
                    XToast.normal(e)
                }
            })
    }

}
