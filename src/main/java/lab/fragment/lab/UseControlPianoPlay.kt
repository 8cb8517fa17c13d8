/*
 * Shows one unpaged list of piano room usage records, requested with status 1 and sorted newest
 * start time first. onCreate sets the layout. initView builds the list and an adapter that turns
 * each PianoRecord into labelled key/value rows. initData posts the query to getlist/P1007 and, on
 * success, replaces the list contents and refreshes the adapter. The adapter and the request
 * callback share the datas list, so initView must run before a response arrives, or the datas!!
 * calls throw.
 */
package lab.fragment.lab

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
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
import com.base.utils.XHandler
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import java.util.ArrayList
import java.util.Date

import lab.R

class UseControlPianoPlay : BaseFragment() {
    /**
     * Created in initView and handed to the adapter by reference. initData only clears and refills
     * this same instance, so the adapter sees the new rows after notifyDataSetChanged.
     */
    var datas: MutableList<PianoRecord>? = null
    var adapter: CommonAdapter<PianoRecord>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_lab_use_control_list)
    }

    override fun initView() {
        getView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        getView().findViewById<TextView>(R.id.title_text).text = "当前使用"
        datas = ArrayList()
        adapter = object : CommonAdapter<PianoRecord>(mActivity, datas, R.layout.layout_item_lab_record) {
            override fun convert(helper: ViewHolder, item: PianoRecord) {
                helper.setText(R.id.piano_record_name, item.pnRoomname) // title
                // Status 0 is labelled as pending. Every other value, including the 1 requested in
                // initData, is labelled as in use.
                helper.setText(R.id.piano_record_status, if (item.status == 0) "申请中" else "使用中") // 状态
                helper.setText(R.id.piano_record_key_0, "实验室编号：")
                helper.setText(R.id.piano_record_value_0, item.pnRoomId)
                // Both branches set visibility because list rows are reused. A row that last
                // showed a device must be hidden again when the next record's device name is null,
                // empty or "0".
                if (!item.devicename.isNullOrEmpty() && item.devicename != "0") {
                    helper.getView<View>(R.id.piano_record_layout_1).visibility = View.VISIBLE
                    helper.setText(R.id.piano_record_key_1, "设备名称：")
                    helper.setText(R.id.piano_record_value_1, item.devicename)
                } else {
                    helper.getView<View>(R.id.piano_record_layout_1).visibility = View.GONE
                }
                helper.setText(R.id.piano_record_key_2, "使用时间：")
                // starttime is read by Date as milliseconds since the epoch and shown to the
                // second.
                helper.setText(R.id.piano_record_value_2, XDateUtils.getFormatDateTime(Date(item.starttime), "yyyy-MM-dd HH:mm:ss")) //开始时间
                helper.setText(R.id.piano_record_key_3, "使用时长：")
                helper.setText(R.id.piano_record_value_3, item.maxtimelong.toString() + "") // 当前时长
                helper.setText(R.id.piano_record_key_4, "是否计时：")
                helper.setText(R.id.piano_record_value_4, if (item.usedcount == 1) "是" else "否") //是否计时
                helper.getView<View>(R.id.piano_record_layout_5).visibility = View.VISIBLE
                helper.setText(R.id.piano_record_key_5, "人员名称：")
                // On a null membername, toString gives the text "null", so that word appears in
                // the row.
                helper.setText(R.id.piano_record_value_5, item.membername.toString() + "") // 人员名称
            }
        }
        getView().findViewById<ListView>(R.id.listView).adapter = adapter
    }

    override fun initData() {
        // 获取当前使用中的
        val queryParam = XAsonUtils.getAson().put("status", 1).toString()
        // Asks for page 0 with up to 1000 rows, so at most 1000 in-use records can ever be listed.
        val sort = XAsonUtils.getArray().add(XAsonUtils.getAson().put("sortField", "StartTime").put("sortOrder", "desc").toAson()).toString()
        val paging = XAsonUtils.getAson().put("enable", true).put("pageIndex", 0).put("pageSize", 1000).toString()
        HttpHelper.getInstance(mActivity).setParams("queryParam", queryParam)
                .setParams("sort", sort)
                .setParams("paging", paging)
                .executeData("getlist/P1007", object : OnOkGo<Ason>() {
                    override fun onSuccess(result: Ason) {
                        // Stops the load-more indicator 500 ms later. The view lookup uses
                        // null-checked calls, so nothing happens if the fragment's view is gone by
                        // then.
                        XHandler.get().putTask(500, object : XHandler.CallBack {
                            override fun onBack() {
                                view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                            }
                        })
                        // Each success replaces the whole list instead of appending. A response
                        // without "rows" deserializes as an empty array and shows the empty label.
                        datas!!.clear()
                        datas!!.addAll(Ason.deserializeList(result.get("rows", AsonArray()), PianoRecord::class.java))
                        if (datas!!.size == 0) {
                            getView().findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
                        } else {
                            getView().findViewById<TextView>(R.id.empty).visibility = View.GONE
                        }
                        adapter!!.notifyDataSetChanged()
                    }

                    // On failure the rows, empty label and load-more indicator are left as they
                    // were.
                    override fun onError(s: String) {}
                })
    }
}
