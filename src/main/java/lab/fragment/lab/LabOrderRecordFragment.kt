/*
 * Shows the member's lab reservations in one list with two tabs: current reservations and
 * reservation history. The shared type field drives both which request initData sends and how
 * convert renders each row, so every path that changes it reloads afterwards. Tab selection and
 * the query button both call initData. initData sends the picked start and end dates and replaces
 * the shared datas list in place before notifying the adapter. In the current tab, tapping a row
 * asks for confirmation, posts a cancel request by reserveId and reloads.
 */
package lab.fragment.lab

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView

import base.base.BaseFragment
import base.bean.main.User
import base.bean.piano.PianoRecord
import base.http.HttpHelper
import base.http.OnOkGo
import base.picker.SelectTimeHelper

import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.adapter.CommonAdapter
import com.base.adapter.ViewHolder
import com.base.utils.XAsonUtils
import com.base.utils.XDateUtils
import com.base.views.XDialog
import com.base.views.XToast
import com.flyco.tablayout.UnScrollTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.flyco.tablayout.widget.TabEntity
import com.ruffian.library.widget.RTextView
import com.zhl.cbdialog.CBDialogBuilder

import java.util.ArrayList
import java.util.Date

import lab.R

class LabOrderRecordFragment : BaseFragment() {

    /**
     * Null until initView runs; initData dereferences it with !!, so it depends on initView having
     * run first. The same list instance is handed to the adapter, so edits to it show up after
     * notifyDataSetChanged.
     */
    internal var datas: MutableList<PianoRecord>? = null
    internal var adapter: CommonAdapter<PianoRecord>? = null

    /**
     * Filled in initView; its order fixes tab position 0 as the current-reservation tab, matching
     * the type values.
     */
    private val entities = ArrayList<CustomTabEntity>()
    // 0: current reservations tab, otherwise the reservation history tab
    var type = 0

    /**
     * Only the layout is set here; views are looked up later through requireView, once the view
     * exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_lab_order_record)
    }

    override fun initView() {
        requireView().findViewById<View>(R.id.title_back).setOnClickListener { backTo() }
        // Reloads with whatever dates and tab are currently selected.
        requireView().findViewById<View>(R.id.room_btn_order).setOnClickListener { initData() }

        // The formatted text written here is exactly what initData later reads back and sends as
        // reserveStart, so this format is the request format.
        requireView().findViewById<RTextView>(R.id.select_date_start).setOnClickListener {
            SelectTimeHelper.timePicker(context, 31, 5
            ) { picker, date -> requireView().findViewById<RTextView>(R.id.select_date_start).text = XDateUtils.dateToString(date, "yyyy-MM-dd HH:mm:ss") }
        }
        // Same as the start picker, but its text is sent as reserveEnd.
        requireView().findViewById<RTextView>(R.id.select_date_end).setOnClickListener {
            SelectTimeHelper.timePicker(context, 31, 5
            ) { picker, date -> requireView().findViewById<RTextView>(R.id.select_date_end).text = XDateUtils.dateToString(date, "yyyy-MM-dd HH:mm:ss") }
        }
        requireView().findViewById<TextView>(R.id.title_text).text = "预约列表"
        entities.add(TabEntity("当前预约"))
        entities.add(TabEntity("预约列表"))
        requireView().findViewById<UnScrollTabLayout>(R.id.tabLayout).setTabData(entities)
        // type is set before initData so that both the request and later row binding follow the
        // new tab. Reselecting the active tab does nothing, so it does not reload.
        requireView().findViewById<UnScrollTabLayout>(R.id.tabLayout).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                type = position
                initData()
            }

            override fun onTabReselect(position: Int) {}
        })
        datas = ArrayList()
        // convert reads type when each row is bound, not when the data arrived, so a single
        // adapter serves both tabs.
        adapter = object : CommonAdapter<PianoRecord>(mActivity as Context, datas, R.layout.layout_item_lab_record) {
            override fun convert(helper: ViewHolder, item: PianoRecord) {
                if (type == 0) {
                    // The status line is "剩余" followed by XDateUtils.getRemainDate applied to the
                    // reservation time.
                    val status = "剩余" + XDateUtils.getRemainDate(item.reservetimespot)
                    helper.setText(R.id.piano_record_name, item.pnRoomname)
                    helper.setText(R.id.piano_record_status, status)
                    helper.setText(R.id.piano_record_key_0, "实验室编号：")
                    helper.setText(R.id.piano_record_value_0, item.pnRoomId)

                    // ListView rows are recycled, so both branches set visibility explicitly;
                    // otherwise a hidden device row could carry over to a record that has a
                    // device. A null, empty or "0" devicename hides the row.
                    if (item.devicename == null || item.devicename == "" || item.devicename == "0") {
                        helper.getView<View>(R.id.piano_record_layout_1).visibility = View.GONE
                    } else {
                        helper.getView<View>(R.id.piano_record_layout_1).visibility = View.VISIBLE
                        helper.setText(R.id.piano_record_key_1, "设备名称：")
                        helper.setText(R.id.piano_record_value_1, item.devicename)
                    }

                    helper.setText(R.id.piano_record_key_2, "预约时间：")
                    // reservetimespot is passed to Date(long), so it is read as epoch
                    // milliseconds.
                    helper.setText(R.id.piano_record_value_2, XDateUtils.getFormatDateTime(Date(item.reservetimespot), "yyyy-MM-dd HH:mm:ss"))

                    helper.setText(R.id.piano_record_key_3, "预约状态：")
                    // Only reservestatus 0 gets the first label; any other value, including
                    // unexpected ones, shows the second.
                    helper.setText(R.id.piano_record_value_3, if (item.reservestatus == 0) "审批中" else "预约成功")

                    helper.setText(R.id.piano_record_key_4, "预约时长：")
                    helper.setText(R.id.piano_record_value_4, "" + item.reservetimelong + "分钟")
                } else {
                    // isfinish codes -1 through 3 each map to a label. Any other code falls back
                    // to the same label as 2, so, for example, 7 displays like 2.
                    val status = when (item.isfinish) {
                        -1 -> "审批不通过"
                        0 -> "失信预约"
                        1 -> "正常完成使用"
                        2 -> "非正常中断"
                        3 -> "取消预约"
                        else -> "非正常中断"
                    }
                    helper.setText(R.id.piano_record_name, item.pnRoomname)
                    helper.setText(R.id.piano_record_status, status)
                    helper.setText(R.id.piano_record_key_0, "实验室编号：")
                    helper.setText(R.id.piano_record_value_0, item.pnRoomId)

                    if (item.devicename == null || item.devicename == "" || item.devicename == "0") {
                        helper.getView<View>(R.id.piano_record_layout_1).visibility = View.GONE
                    } else {
                        helper.getView<View>(R.id.piano_record_layout_1).visibility = View.VISIBLE
                        helper.setText(R.id.piano_record_key_1, "设备名称：")
                        helper.setText(R.id.piano_record_value_1, item.devicename)
                    }

                    helper.setText(R.id.piano_record_key_2, "预约时间：")
                    helper.setText(R.id.piano_record_value_2, XDateUtils.getFormatDateTime(Date(item.reservetimespot), "yyyy-MM-dd HH:mm:ss"))

                    // In history, slot 3 shows addtime as the handling time instead of the
                    // approval status used in the current tab.
                    helper.setText(R.id.piano_record_key_3, "处理时间：")
                    helper.setText(R.id.piano_record_value_3, XDateUtils.getFormatDateTime(Date(item.addtime), "yyyy-MM-dd HH:mm:ss"))

                    helper.setText(R.id.piano_record_key_4, "预约时长：")
                    helper.setText(R.id.piano_record_value_4, "" + item.reservetimelong + "分钟")
                }
            }
        }
        requireView().findViewById<ListView>(R.id.listView).setAdapter(adapter)
        requireView().findViewById<ListView>(R.id.listView).setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Only the current tab reacts to taps; history rows have no click action.
                if (type == 0) {
                    XDialog
                            .getInstance(mActivity)
                            .setWarm("确定取消预约？").setOnBtnClick(object : CBDialogBuilder.onDialogbtnClickListener {
                                override fun onDialogbtnClick(context: Context, dialog: Dialog, confirmClick: Int) {
                                    // Only a confirmClick of 0 sends the cancel request; any other
                                    // value closes without a request.
                                    if (confirmClick == 0) {
                                        HttpHelper
                                                .getInstance(mActivity)
                                                .setParams("reserveId", datas!![position].reserveId)
                                                .executeData("optdata/P3009", object : OnOkGo<Ason>() {
                                                    override fun onSuccess(result: Ason) {
                                                        // Shows the server's msg field (empty if absent),
                                                        // then reloads the current tab so the list reflects
                                                        // the cancellation.
                                                        XToast.normal(result.get("msg", ""))
                                                        initData()
                                                    }

                                                    override fun onError(error: String) {}
                                                })
                                    }
                                }
                            })
                            .show()
                }
            }
        })
    }

    /**
     * The two branches send the same date range, sort and paging, and write results the same way.
     * They differ only in endpoint (P1009 vs P1009_1) and in filtering by membercode versus
     * memberId. Sorting is by ReserveTimeSpot descending, and paging always asks for page 0 with
     * 1000 per page; no later page is ever requested.
     */
    override fun initData() {
        if (type == 0) {
            HttpHelper.getInstance(mActivity)
                    .setParams("queryParam",
                            XAsonUtils.getAson()
                                    .put("reserveStart", requireView().findViewById<RTextView>(R.id.select_date_start).text.toString())
                                    .put("reserveEnd", requireView().findViewById<RTextView>(R.id.select_date_end).text.toString())
                                    .put("membercode", User.get().tenant.memberCode)
                                    .toString())
                    .setParams("sort", XAsonUtils.getArray().add(XAsonUtils.getAson().put("sortField", "ReserveTimeSpot").put("sortOrder", "desc").toAson()).toString())
                    .setParams("paging", XAsonUtils.getAson().put("enable", true).put("pageIndex", 0).put("pageSize", 1000).toString())
                    .executeData("getlist/P1009", object : OnOkGo<Ason>() {
                        override fun onSuccess(result: Ason) {
                            // A missing rows field defaults to an empty AsonArray, which
                            // deserializes to an empty list, so the empty view is shown rather
                            // than an error raised.
                            datas!!.clear()
                            val list = Ason.deserializeList(result.get("rows", AsonArray()), PianoRecord::class.java)
                            datas!!.addAll(list)
                            if (datas!!.size == 0) {
                                requireView().findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
                            } else {
                                requireView().findViewById<TextView>(R.id.empty).visibility = View.GONE
                            }
                            // The adapter holds this same list, so this call alone redraws the
                            // rows with the new contents.
                            adapter!!.notifyDataSetChanged()
                        }

                        // On failure the previous rows and empty-view state are left unchanged.
                        override fun onError(s: String) {}
                    })
        } else {
            // History query: same shape as the current-tab request, filtered by memberId.
            HttpHelper.getInstance(mActivity)
                    .setParams("queryParam",
                            XAsonUtils.getAson()
                                    .put("reserveStart", requireView().findViewById<RTextView>(R.id.select_date_start).text.toString())
                                    .put("reserveEnd", requireView().findViewById<RTextView>(R.id.select_date_end).text.toString())
                                    .put("memberId", User.get().tenant.memberId)
                                    .toString())
                    .setParams("sort", XAsonUtils.getArray().add(XAsonUtils.getAson().put("sortField", "ReserveTimeSpot").put("sortOrder", "desc").toAson()).toString())
                    .setParams("paging", XAsonUtils.getAson().put("enable", true).put("pageIndex", 0).put("pageSize", 1000).toString())
                    .executeData("getlist/P1009_1", object : OnOkGo<Ason>() {
                        override fun onSuccess(result: Ason) {
                            // Same in-place replacement as the current-tab branch, so the
                            // adapter's list reference stays valid.
                            datas!!.clear()
                            val list = Ason.deserializeList(result.get("rows", AsonArray()), PianoRecord::class.java)
                            datas!!.addAll(list)
                            if (datas!!.size == 0) {
                                requireView().findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
                            } else {
                                requireView().findViewById<TextView>(R.id.empty).visibility = View.GONE
                            }
                            adapter!!.notifyDataSetChanged()
                        }

                        override fun onError(s: String) {}
                    })
        }
    }
}
