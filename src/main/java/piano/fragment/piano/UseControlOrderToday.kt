/*
 * Shows reservation records fetched from "getlist/P1009" in a list, filtered by a start and end
 * time that the user picks. initView wires up the title bar, the two date fields and the query
 * button, and builds the adapter over the datas list. initData reads the two date texts, sends
 * them with a fixed sort and page, and refills that same list when the request succeeds. initData
 * uses datas and adapter with !!, so it must run after initView has set them, or it throws. The
 * query button reruns initData with whatever dates are shown at that moment.
 */
package piano.fragment.piano

import android.os.Bundle
import android.view.View
import android.widget.Button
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
import com.ruffian.library.widget.RTextView

import base.picker.SelectTimeHelper

import org.jaaksi.pickerview.picker.TimePicker

import java.util.ArrayList
import java.util.Date

import piano.R

/**
 * 订单查询
 */
class UseControlOrderToday : BaseFragment() {
    /**
     * Created in initView and passed to the adapter; initData only clears and refills this
     * instance and never replaces it.
     */
    private var datas: MutableList<PianoRecord>? = null
    private var adapter: CommonAdapter<PianoRecord>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_piano_use_control_detail)
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                backTo()
            }
        })
        (requireView().findViewById<TextView>(R.id.title_text)).setText("预约总数")
        // Each tap sends a new request built from the current text of both date fields.
        requireView().findViewById<Button>(R.id.room_btn_order).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                initData()
            }
        })
        requireView().findViewById<RTextView>(R.id.select_date_start).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                SelectTimeHelper.timePicker(context, 31, 5, object : TimePicker.OnTimeSelectListener {
                    override fun onTimeSelect(picker: TimePicker?, date: Date?) {
                        // The picked date is written back as "yyyy-MM-dd HH:mm:ss", which is the
                        // exact text initData later sends as reserveStart.
                        requireView().findViewById<RTextView>(R.id.select_date_start).setText(XDateUtils.dateToString(date, "yyyy-MM-dd HH:mm:ss"))
                    }
                })
            }
        })
        requireView().findViewById<RTextView>(R.id.select_date_end).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                SelectTimeHelper.timePicker(context, 31, 5, object : TimePicker.OnTimeSelectListener {
                    override fun onTimeSelect(picker: TimePicker?, date: Date?) {
                        // Same format as the start field; initData sends this text as reserveEnd.
                        requireView().findViewById<RTextView>(R.id.select_date_end).setText(XDateUtils.dateToString(date, "yyyy-MM-dd HH:mm:ss"))
                    }
                })
            }
        })
        datas = ArrayList()
        adapter = object : CommonAdapter<PianoRecord>(mActivity, datas as ArrayList<PianoRecord>, R.layout.layout_item_piano_record) {
            override fun convert(helper: ViewHolder, item: PianoRecord) {
                // The status corner shows 剩余 followed by whatever XDateUtils.getRemainDate returns
                // for the reservation time.
                var status = "剩余" + XDateUtils.getRemainDate(item.reservetimespot)
                helper.setText(R.id.piano_record_name, item.pnRoomname)
                helper.setText(R.id.piano_record_status, status)
                helper.setText(R.id.piano_record_key_0, "琴房编号：")
                helper.setText(R.id.piano_record_value_0, item.pnRoomId)
                // A null, empty or "0" device name hides the device row. Both branches set the
                // visibility, so the row's state always comes from the current item.
                if (item.devicename == null || item.devicename == "" || item.devicename == "0") {
                    helper.getView<View>(R.id.piano_record_layout_1).visibility = View.GONE
                } else {
                    helper.getView<View>(R.id.piano_record_layout_1).visibility = View.VISIBLE
                    helper.setText(R.id.piano_record_key_1, "设备名称：")
                    helper.setText(R.id.piano_record_value_1, item.devicename)
                }
                helper.setText(R.id.piano_record_key_2, "预约时间：")
                helper.setText(R.id.piano_record_value_2, XDateUtils.getFormatDateTime(Date(item.reservetimespot), "yyyy-MM-dd HH:mm:ss"))
                helper.setText(R.id.piano_record_key_3, "预约状态：")
                // Only status 0 maps to 审批中; any other value shows 预约成功.
                helper.setText(R.id.piano_record_value_3, if (item.reservestatus == 0) "审批中" else "预约成功")
                helper.setText(R.id.piano_record_key_4, "预约时长：")
                // reservetimelong is shown as minutes, so 45 becomes "45分钟".
                helper.setText(R.id.piano_record_value_4, item.reservetimelong.toString() + "分钟")
                helper.getView<View>(R.id.piano_record_layout_5).visibility = View.VISIBLE
                helper.setText(R.id.piano_record_key_5, "人员名称：")
                helper.setText(R.id.piano_record_value_5, "" + item.membername)
            }
        }
        requireView().findViewById<ListView>(R.id.listView).adapter = adapter
    }

    override fun initData() {
        // Sends three string parameters. queryParam holds both date texts exactly as they are
        // displayed. sort is a one-element array that orders by ReserveTimeSpot descending, so the
        // latest reservations come first. paging is fixed at page 0 with 1000 rows, so if 1200
        // records match, only the first 1000 arrive.
        HttpHelper.getInstance(mActivity).setParams("queryParam", XAsonUtils.getAson()
                .put("reserveStart", requireView().findViewById<RTextView>(R.id.select_date_start).text.toString())
                .put("reserveEnd", requireView().findViewById<RTextView>(R.id.select_date_end).text.toString())
                .toString())
                .setParams("sort", XAsonUtils.getArray().add(XAsonUtils.getAson().put("sortField", "ReserveTimeSpot").put("sortOrder", "desc").toAson()).toString())
                .setParams("paging", XAsonUtils.getAson().put("enable", true).put("pageIndex", 0).put("pageSize", 1000).toString())
                .executeData("getlist/P1009", object : OnOkGo<Ason>() {
                    override fun onSuccess(result: Ason) {
                        // Clears and refills, in place, the list the adapter was built on.
                        datas!!.clear()
                        // A reply without "rows" falls back to an empty AsonArray, which leaves
                        // the list empty and shows the empty label.
                        datas!!.addAll(Ason.deserializeList(result.get("rows", AsonArray()), PianoRecord::class.java) as MutableList<PianoRecord>)
                        // The empty label is shown only when no record came back. It is hidden
                        // otherwise, so it does not stay on screen from an earlier empty result.
                        if (datas!!.size == 0) {
                            requireView().findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
                        } else {
                            requireView().findViewById<TextView>(R.id.empty).visibility = View.GONE
                        }
                        // Redraws the list after its contents have been replaced.
                        adapter!!.notifyDataSetChanged()
                    }

                    override fun onError(s: String) {
                    }
                })
    }
}
