/*
 * Shows the logged-in member's lab usage as a list with two tabs: position 0 for current use and
 * position 1 for past records. initView builds the tabs and an adapter over the shared datas list,
 * then binds that adapter to the ListView. Selecting a tab stores its position in type and calls
 * initData. initData requests getlist/P1007 or getlist/P1008, replaces datas with the returned
 * rows, toggles the empty view and refreshes the adapter. The adapter reads type whenever a row is
 * bound, so the row labels follow the tab that is currently selected.
 */
package lab.fragment.lab

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import base.base.BaseFragment
import base.bean.main.User
import base.bean.piano.PianoRecord
import base.http.HttpHelper
import base.http.OnOkGo

import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.adapter.CommonAdapter
import com.base.adapter.ViewHolder
import com.base.utils.XAsonUtils
import com.base.utils.XDateUtils
import com.flyco.tablayout.UnScrollTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.flyco.tablayout.widget.TabEntity

import java.util.Date

import lab.R

class LabPlayRecordFragment : BaseFragment() {
    /**
     * Read by initData to choose the endpoint and by the adapter's convert to choose the labels.
     * It starts at 0, the first tab.
     */
    private var type = 0
    /**
     * 0：当前使用
     * 1：使用记录
     */
    private val entities = ArrayList<CustomTabEntity>()
    /**
     * Stays null until initView runs, and both initData callbacks dereference it with !!, so a
     * response must not arrive before initView has run.
     */
    private var adapter: CommonAdapter<PianoRecord>? = null
    /**
     * The same list object is handed to the adapter, so it is cleared and refilled in place and
     * the adapter picks up the new rows on notifyDataSetChanged.
     */
    lateinit var datas: MutableList<PianoRecord>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_lab_play_record)
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener {
            backTo()
        }
        requireView().findViewById<TextView>(R.id.title_text).text = "使用记录"
        // Adding the tabs in this order gives them positions 0 and 1, which are stored directly
        // into type.
        entities.add(TabEntity("当前使用"))
        entities.add(TabEntity("使用记录"))
        requireView().findViewById<UnScrollTabLayout>(R.id.tabLayout).run {
            setTabData(entities)
            setOnTabSelectListener(object : OnTabSelectListener{
                override fun onTabReselect(position: Int) {
                }

                // Reselecting the tab that is already shown does nothing; only a switch to the
                // other tab reloads the list.
                override fun onTabSelect(position: Int) {
                    type = position
                    initData()
                }

            })
        }
        datas = ArrayList()
        adapter = object : CommonAdapter<PianoRecord>(mActivity, datas, R.layout.layout_item_lab_record) {
            override fun convert(helper: ViewHolder, item: PianoRecord) {
                // Current-use rows: status 0 shows as applying and any other status shows as in
                // use.
                if(type == 0){
                    helper.setText(R.id.piano_record_name, item.pnRoomname)
                    helper.setText(R.id.piano_record_status, if(item.status == 0)
                        "申请中" else "使用中")
                    helper.setText(R.id.piano_record_key_0, "实验室编号：")
                    helper.setText(R.id.piano_record_value_0, item.pnRoomId)
                    // A device name that is null, empty or "0" hides the device row. The else
                    // branch sets the row visible again because list rows are recycled and may
                    // still be hidden from an earlier item.
                    if (item.devicename == null || item.devicename == "" || item.devicename == "0") {
                        helper.getView<View>(R.id.piano_record_layout_1).visibility = View.GONE
                    } else {
                        helper.getView<View>(R.id.piano_record_layout_1).visibility = View.VISIBLE
                        helper.setText(R.id.piano_record_key_1, "设备名称：")
                        helper.setText(R.id.piano_record_value_1, item.devicename)
                    }
                    helper.setText(R.id.piano_record_key_2, "使用时间：")
                    // starttime is passed to Date(Long), so it is read as epoch milliseconds and
                    // formatted to the second.
                    helper.setText(R.id.piano_record_value_2, XDateUtils.getFormatDateTime(Date(item.starttime), "yyyy-MM-dd HH:mm:ss"))
                    helper.setText(R.id.piano_record_key_3, "使用时长：")
                    // maxtimelong is shown as a bare number with no unit, unlike timelong in the
                    // history branch.
                    helper.setText(R.id.piano_record_value_3, item.maxtimelong.toString() + "")
                    helper.setText(R.id.piano_record_key_4, "是否计时：")
                    // Only a usedcount of exactly 1 shows yes; 0, 2 or any other value shows no.
                    helper.setText(R.id.piano_record_value_4, if(item.usedcount == 1) "是" else "否")
                }else{
                    helper.setText(R.id.piano_record_name, item.pnRoomname)
                    helper.setText(R.id.piano_record_status, "已结束")
                    helper.setText(R.id.piano_record_key_0, "实验室编号：")
                    helper.setText(R.id.piano_record_value_0, item.pnRoomId)
                    if (item.devicename == null || item.devicename == "" || item.devicename == "0") {
                        helper.getView<View>(R.id.piano_record_layout_1).setVisibility(View.GONE)
                    } else {
                        helper.getView<View>(R.id.piano_record_layout_1).setVisibility(View.VISIBLE)
                        helper.setText(R.id.piano_record_key_1, "设备名称：")
                        helper.setText(R.id.piano_record_value_1, item.devicename)
                    }
                    helper.setText(R.id.piano_record_key_2, "开始时间：")
                    helper.setText(R.id.piano_record_value_2, XDateUtils.getFormatDateTime(Date(item.starttime), "yyyy-MM-dd HH:mm:ss"))
                    helper.setText(R.id.piano_record_key_3, "结束时间：")
                    helper.setText(R.id.piano_record_value_3, XDateUtils.getFormatDateTime(Date(item.endtime), "yyyy-MM-dd HH:mm:ss"))
                    helper.setText(R.id.piano_record_key_4, "统计时长：")
                    helper.setText(R.id.piano_record_value_4, item.timelong.toString() + "分钟")
                }
            }
        }
        requireView().findViewById<ListView>(R.id.listView).adapter = adapter
    }

    override fun initData() {
        if (type == 0) {
            // Both branches send identical parameters and differ only in the endpoint. The request
            // filters by the tenant's member code and id, sorts by StartTime descending and asks
            // for page index 0 with a page size of 1000.
            HttpHelper.getInstance(mActivity)
                    .setParams("queryParam", XAsonUtils.getAson().put("membercode", User.get().tenant.memberCode).put("memberId", User.get().tenant.memberId).toString())
                    .setParams("sort", XAsonUtils.getArray().add(XAsonUtils.getAson().put("sortField", "StartTime").put("sortOrder", "desc").toAson()).toString())
                    .setParams("paging", XAsonUtils.getAson().put("enable", true).put("pageIndex", 0).put("pageSize", 1000).toString())
                    .executeData("getlist/P1007", object : OnOkGo<Ason>() {
                        override fun onSuccess(result: Ason) {
                            // Replacing instead of appending keeps one tab's rows from mixing with
                            // the other's. A response without rows falls back to an empty
                            // AsonArray, which gives an empty list.
                            datas.clear()
                            datas.addAll(Ason.deserializeList(result.get("rows", AsonArray()), PianoRecord::class.java))
                            // The empty-state text is shown only when zero rows came back and is
                            // hidden again on the next non-empty load.
                            if(datas.size == 0){
                                requireView().findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
                            }else{
                                requireView().findViewById<TextView>(R.id.empty).visibility = View.GONE
                            }
                            adapter!!.notifyDataSetChanged()
                        }

                        // Errors are ignored, so datas and the empty view keep whatever the
                        // previous load left.
                        override fun onError(s: String) {}
                    })
        } else {
            HttpHelper.getInstance(mActivity)
                    .setParams("queryParam", XAsonUtils.getAson().put("membercode", User.get().tenant.memberCode).put("memberId", User.get().tenant.memberId).toString())
                    .setParams("sort", XAsonUtils.getArray().add(XAsonUtils.getAson().put("sortField", "StartTime").put("sortOrder", "desc").toAson()).toString())
                    .setParams("paging", XAsonUtils.getAson().put("enable", true).put("pageIndex", 0).put("pageSize", 1000).toString())
                    .executeData("getlist/P1008", object : OnOkGo<Ason>() {
                        // Same handling as the current-use callback, for the history endpoint.
                        override fun onSuccess(result: Ason) {
                            datas.clear()
                            datas.addAll(Ason.deserializeList(result.get("rows", AsonArray()), PianoRecord::class.java))
                            if(datas.size == 0){
                                requireView().findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
                            }else{
                                requireView().findViewById<TextView>(R.id.empty).visibility = View.GONE
                            }
                            adapter!!.notifyDataSetChanged()
                        }

                        override fun onError(s: String) {}
                    })
        }
    }
}
