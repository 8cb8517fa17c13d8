/*
 * Shows the user's report records in a list filtered by three status tabs, loads them from the
 * server, and lets each row be opened for editing, deleted, or have its image viewed full screen.
 * initView builds the row adapter over the shared datas list and wires up the tab bar. initData
 * fetches records for the current index and refills that same list before notifying the adapter.
 * The tab listener sets index and then reloads, and the adapter reads index again when it binds
 * each row to choose its detail line, so index must be set before initData runs. Deleting a row
 * calls the server and then reloads through initData.
 */
package lab.fragment.report

import android.content.Context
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
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.flyco.tablayout.widget.TabEntity
import com.mcxtzhang.swipemenulib.SwipeMenuLayout

import androidx.fragment.app.FragmentActivity

import java.util.ArrayList
import java.util.Date

import lab.R

class ReportListFragment : BaseFragment() {
    /**
     * Created in initView, and initData dereferences it with !!, so initData must only run after
     * initView.
     */
    private var adapter: CommonAdapter<Repair>? = null
    /**
     * The same list object is handed to the adapter, and initData clears and refills it in place
     * rather than replacing it, which keeps the adapter bound to it.
     */
    private var datas: MutableList<Repair>? = null
    /**
     * Tab labels, whose positions 0 to 2 are used directly as the status value held in index.
     */
    private var entities: ArrayList<CustomTabEntity>? = null
    lateinit var imageView: ImageView
    lateinit var imageViewHelper: XViewHelper
    // report status of the selected tab, used as the query filter
    var index = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_lab_report_list)
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                backTo()
            }

        })
        requireView().findViewById<TextView>(R.id.title_text).setText("举报记录")
        datas = ArrayList()
        // convert runs for every bind of a possibly recycled row view, so all listeners are set
        // again here and capture the item currently shown.
        adapter =
            object : CommonAdapter<Repair>(mActivity as Context, datas, R.layout.layout_item_report) {
                override fun convert(helper: ViewHolder, item: Repair) {
                    val swipeLayout =
                        helper.getView(R.id.swipeLayout) as SwipeMenuLayout
                    val del =
                        helper.getView(R.id.del) as Button
                    val modify =
                        helper.getView(R.id.modify) as Button
                    (helper.getView(R.id.layout) as LinearLayout).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            mActivity.put("reportItem",item)
                            swipeLayout.quickClose()
                            toggleTo(ReportModifyFragment::class.java)
                        }

                    })
                    // Delete sends the item's pnRulelessId under the key pnRuleLessId to
                    // optdata/P3022_1, and on success reloads the whole list for the current index
                    // instead of removing the row locally.
                    del.setOnClickListener(object :View.OnClickListener{
                        override fun onClick(v: View) {
                            swipeLayout.quickClose()
                            HttpHelper.getInstance(mActivity).setParams("pnRuleLessId",item.pnRulelessId).executeOpt("optdata/P3022_1",object : OnOkGo<String>(){
                                override fun onSuccess(result: String) {
                                    initData()
                                }

                                override fun onError(error: String) {

                                }
                            })
                        }

                    })
                    modify.setOnClickListener(object :View.OnClickListener{
                        override fun onClick(v: View) {
                            mActivity.put("reportItem",item)
                            swipeLayout.quickClose()
                            toggleTo(ReportModifyFragment::class.java)
                        }

                    })
                    val iv = helper.getView(R.id.image) as ImageView
                    val user = User.get()
                    // The full image address is the tenant's sysUri with the item's imgurl
                    // appended; the same string is reused for Glide and for the viewer.
                    val s = user.tenant.sysUri+item.imgurl
                    Glide.with((mActivity as FragmentActivity)).load(s)
                        .error(R.drawable.icon_pic_error)
                        .placeholder(R.drawable.icon_pic_no_data).into(iv)
                    iv.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            // The viewer is started only for a non-empty imgurl, after a
                            // one-element list holding that address is stored under "images"
                            // through XSPUtils.
                            if (item.imgurl!=""){
                                val arrayList = ArrayList<String>()
                                arrayList.add(s)
                                XSPUtils.put("images", arrayList)
                                mActivity.turnTo(ImageScanActivity::class.java)
                            }
                        }

                    })
                    helper.setText(R.id.title, item.reason)
                    helper.setText(R.id.content, item.memo)
                    helper.setText(R.id.room, item.roomname)
                    // index only ever holds 0, 1 or 2: it starts at 0 and the tab listener sets
                    // nothing else. Tab 0 shows addtime, read as a millisecond Date and formatted
                    // yyyy-MM-dd; tab 1 shows the checking user's name; tab 2 shows the check
                    // memo.
                    when(index){
                        0->{
                            helper.setText(R.id.desc, "举报时间：" + XDateUtils.getFormatDateTime(Date(item.addtime), "yyyy-MM-dd"))
                        }
                        1->{
                            helper.setText(R.id.desc,"审核人员："+item.checkusername)
                        }
                        2->{
                            helper.setText(R.id.desc,"审核说明："+item.checkmemo)
                        }
                    }
                }
            }
        requireView().findViewById<ListView>(R.id.listView).adapter = adapter
        entities = ArrayList()
        entities!!.add(TabEntity("待审核举报"))
        entities!!.add(TabEntity("已审核举报"))
        entities!!.add(TabEntity("未通过举报"))
        requireView().findViewById<com.flyco.tablayout.UnScrollTabLayout>(R.id.tabLayout).tabData = entities
        requireView().findViewById<com.flyco.tablayout.UnScrollTabLayout>(R.id.tabLayout)
            .setOnTabSelectListener(object : OnTabSelectListener {
                override fun onTabSelect(position: Int) {
                    // The position maps straight to index; any other position would leave index
                    // unchanged but still reload.
                    when (position) {
                        0 ->
                            index = 0
                        1 ->
                            index = 1
                        2 ->
                            index = 2
                    }
                    initData()
                }

                override fun onTabReselect(position: Int) {
                }
            })
    }

    override fun initData() {
        // Requests page 0 with paging enabled and up to 1000 records, an empty sort array, and a
        // filter of status equal to index plus the tenant's memberId.
        HttpHelper.getInstance(
            mActivity
        ).setParams("sort", XAsonUtils.getArray().toString()).setParams(
            "paging",
            XAsonUtils.getAson().put("enable", true).put("pageIndex", 0).put("pageSize", 1000).toString()
        ).setParams("queryParam", XAsonUtils.getAson().put("status", index).put("memberId", User.get().tenant.memberId).toString()).executeData(
            "getlist/P1022",
            object : OnOkGo<Ason>() {
                override fun onSuccess(result: Ason) {
                    // The list is cleared only once a reply succeeds; on error the earlier rows
                    // stay in place and the message is shown as a toast.
                    datas!!.clear()
                    val array = result.getJsonArray("rows")
                    // The rows array is deserialised into Repair objects and added after the
                    // clear, so the list holds exactly this reply's records.
                    val list = Ason.deserializeList(array,Repair::class.java)
                    datas!!.addAll(list)
                    // The empty label is shown when the reply has zero rows and hidden otherwise.
                    if (datas!!.size == 0) {
                        requireView().findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<TextView>(R.id.empty).visibility = View.GONE
                    }
                    adapter!!.notifyDataSetChanged()
                }

                override fun onError(s: String) {
                    XToast.normal(s)
                }
            })
    }


}
