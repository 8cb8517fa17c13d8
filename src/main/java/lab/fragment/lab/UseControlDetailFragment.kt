/*
 * Shows a list of PianoRecord rows in one of two modes, picked by an integer the host activity
 * holds under "useControlType". initView reads that mode, builds the shared list and its adapter,
 * and sets the title. initData then fetches rows from "getlist/P1007" (mode 0, newest StartTime
 * first) or "getlist/P1009" (other modes, newest ReserveTimeSpot first). It refills the same list
 * in place and toggles the empty view. initData relies on type, datas and adapter, which only
 * initView sets, so initView has to run first.
 */
package lab.fragment.lab

import android.os.Bundle
import android.view.View
import android.widget.ListView
import android.widget.TextView
import base.base.BaseFragment
import base.bean.piano.PianoRecord
import base.http.HttpHelper
import base.http.OnOkGo
import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.adapter.CommonAdapter
import com.base.adapter.ViewHolder
import com.base.utils.XAsonUtils
import com.base.utils.XDateUtils
import lab.R
import java.util.ArrayList
import java.util.Date

class UseControlDetailFragment : BaseFragment() {
    /**
     * 0 selects the StartTime-based list; any other value selects the reservetimespot-based list,
     * both for fetching and for row layout.
     */
    private var type = 0
    /**
     * The same list object is handed to the adapter, so callbacks clear and refill it rather than
     * replacing it; a new list would not be seen by the adapter.
     */
    private var datas: MutableList<PianoRecord>? = null
    private var adapter: CommonAdapter<PianoRecord>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_lab_use_control_detail)
    }

    override fun initView() {
        // Defaults to 0 when the activity has no such key; going through Number lets a stored 1,
        // 1L or 1.0 all become 1.
        type = mActivity.get<Number>("useControlType", 0).toInt()
        view!!.findViewById<View>(R.id.title_back).setOnClickListener { v: View? -> backTo() }
        (view!!.findViewById<View>(R.id.title_text) as TextView).text = if (type == 0) "当前实验" else "当前预约"
        datas = ArrayList()
        // One row layout serves both modes; convert fills the five key/value slots differently
        // depending on type.
        adapter = object : CommonAdapter<PianoRecord>(mActivity, datas, R.layout.layout_item_lab_record) {
            override fun convert(helper: ViewHolder, item: PianoRecord) {
                if (type == 0) {
                    helper.setText(R.id.piano_record_name, item.pnRoomname)
                    helper.setText(R.id.piano_record_status, if (item.status == 0) "申请中" else "使用中")
                    helper.setText(R.id.piano_record_key_0, "实验室编号：")
                    helper.setText(R.id.piano_record_value_0, item.pnRoomId)
                    // The device row is shown only when devicename is non-null, non-empty and not
                    // "0"; the explicit GONE branch matters because recycled row views could keep
                    // VISIBLE from an earlier item.
                    if (item.devicename != null && item.devicename != "" && item.devicename != "0") {
                        val l_1 = helper.getView<View>(R.id.piano_record_layout_1)
                        l_1.setVisibility(View.VISIBLE)
                        helper.setText(R.id.piano_record_key_1, "设备名称：")
                        helper.setText(R.id.piano_record_value_1, item.devicename)
                    } else {
                        val l_1 = helper.getView<View>(R.id.piano_record_layout_1)
                        l_1.setVisibility(View.GONE)
                    }
                    helper.setText(R.id.piano_record_key_2, "计时时间：")
                    // starttime is passed to Date(Long), so it is read as epoch milliseconds.
                    helper.setText(R.id.piano_record_value_2, XDateUtils.getFormatDateTime(Date(item.starttime), "yyyy-MM-dd HH:mm:ss"))
                    helper.setText(R.id.piano_record_key_3, "使用时长：")
                    // maxtimelong is shown as a bare number, while the other branch appends a unit
                    // to reservetimelong.
                    helper.setText(R.id.piano_record_value_3, item.maxtimelong.toString() + "")
                    helper.setText(R.id.piano_record_key_4, "是否计时：")
                    helper.setText(R.id.piano_record_value_4, if (item.usedcount == 1) "是" else "否")
                } else {
                    // The status slot shows the time left until reservetimespot rather than a
                    // fixed status word.
                    val remain = "剩余" + XDateUtils.getRemainDate(item.reservetimespot)
                    helper.setText(R.id.piano_record_name, item.pnRoomname)
                    helper.setText(R.id.piano_record_status, remain)
                    helper.setText(R.id.piano_record_key_0, "实验室编号：")
                    helper.setText(R.id.piano_record_value_0, item.pnRoomId)
                    if (item.devicename != null && item.devicename != "" && item.devicename != "0") {
                        val l_1 = helper.getView<View>(R.id.piano_record_layout_1)
                        l_1.setVisibility(View.VISIBLE)
                        helper.setText(R.id.piano_record_key_1, "设备名称：")
                        helper.setText(R.id.piano_record_value_1, item.devicename)
                    } else {
                        val l_1 = helper.getView<View>(R.id.piano_record_layout_1)
                        l_1.setVisibility(View.GONE)
                    }
                    helper.setText(R.id.piano_record_key_2, "预约时间：")
                    helper.setText(R.id.piano_record_value_2, XDateUtils.getFormatDateTime(Date(item.reservetimespot), "yyyy-MM-dd HH:mm:ss"))
                    helper.setText(R.id.piano_record_key_3, "预约状态：")
                    // Only reservestatus 0 gets the first label; every other value, including
                    // unexpected ones, shows the second.
                    helper.setText(R.id.piano_record_value_3, if (item.reservestatus == 0) "审批中" else "预约成功")
                    helper.setText(R.id.piano_record_key_4, "预约时长：")
                    helper.setText(R.id.piano_record_value_4, item.reservetimelong.toString() + "分钟")
                }
            }
        }
        (view!!.findViewById<View>(R.id.listView) as ListView).adapter = adapter
    }

    override fun initData() {
        // Both branches ask for page index 0 with page size 1000 in one request, so with no
        // further paging at most that many rows can appear.
        if (type == 0) {
            HttpHelper.getInstance(mActivity)
                    .setParams("sort", XAsonUtils.getArray().add(XAsonUtils.getAson().put("sortField", "StartTime").put("sortOrder", "desc").toAson()).toString())
                    .setParams("paging", XAsonUtils.getAson().put("enable", true).put("pageIndex", 0).put("pageSize", 1000).toString())
                    .executeData("getlist/P1007", object : OnOkGo<Ason>() {
                        override fun onSuccess(result: Ason) {
                            datas!!.clear()
                            // A response without "rows" falls back to an empty array, which
                            // empties the list and reveals the empty view.
                            datas!!.addAll(Ason.deserializeList(result.get("rows", AsonArray()), PianoRecord::class.java))
                            if (datas!!.size == 0) {
                                view!!.findViewById<View>(R.id.empty).visibility = View.VISIBLE
                            } else {
                                view!!.findViewById<View>(R.id.empty).visibility = View.GONE
                            }
                            adapter!!.notifyDataSetChanged()
                        }

                        // Failures are ignored, so the list and empty view keep whatever state
                        // they had before.
                        override fun onError(s: String) {}
                    })
        } else {
            HttpHelper.getInstance(mActivity)
                    .setParams("sort", XAsonUtils.getArray().add(XAsonUtils.getAson().put("sortField", "ReserveTimeSpot").put("sortOrder", "desc").toAson()).toString())
                    .setParams("paging", XAsonUtils.getAson().put("enable", true).put("pageIndex", 0).put("pageSize", 1000).toString())
                    .executeData("getlist/P1009", object : OnOkGo<Ason>() {
                        override fun onSuccess(result: Ason) {
                            datas!!.clear()
                            // Same refill as the other branch: clear, deserialize "rows" (or an
                            // empty array), then update the empty view and notify.
                            datas!!.addAll(Ason.deserializeList(result.get("rows", AsonArray()), PianoRecord::class.java))
                            if (datas!!.size == 0) {
                                view!!.findViewById<View>(R.id.empty).visibility = View.VISIBLE
                            } else {
                                view!!.findViewById<View>(R.id.empty).visibility = View.GONE
                            }
                            adapter!!.notifyDataSetChanged()
                        }

                        // Errors are dropped here too; nothing is shown to the user.
                        override fun onError(s: String) {}
                    })
        }
    }
}
