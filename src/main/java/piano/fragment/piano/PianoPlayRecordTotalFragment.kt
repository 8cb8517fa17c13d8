/*
 * Shows piano-room usage in two modes picked by a tab: sessions in progress and finished records.
 * initView wires the search box, both date pickers, the query button and the tab bar so that each
 * of them calls initData. It also builds a list adapter whose row binding branches on the shared
 * type field. initData sends a query to one of two endpoints depending on type, refills datas with
 * the returned rows, toggles the empty view and refreshes the list. initView must run before
 * initData, because initData uses datas and adapter, which only initView assigns.
 */
package piano.fragment.piano

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import base.base.BaseFragment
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
import com.flyco.tablayout.UnScrollTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.flyco.tablayout.widget.TabEntity
import com.ruffian.library.widget.RTextView

import java.util.Date

import piano.R

class PianoPlayRecordTotalFragment : BaseFragment() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The ids looked up later in initView and initData must exist in this layout.
        setContentView(R.layout.fragment_piano_play_record_total)
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        requireView().findViewById<TextView>(R.id.title_text).text = "上琴总记录"

        // Tab order matters: onTabSelect stores the tab position straight into type, so the first
        // tab is type 0 (current) and the second is type 1 (records).
        entities.add(TabEntity("当前上琴"))
        entities.add(TabEntity("上琴记录"))

        // Fetched once and captured by the key listener below, so each Enter press reuses it.
        val inputMethodManager: InputMethodManager = mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        requireView().findViewById<EditText>(R.id.text_search).setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Only ACTION_DOWN runs the query, so a single Enter press, which sends both a
                    // down and an up event, queries once.
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        if (inputMethodManager.isActive) {
                            //强制隐藏键盘
                            inputMethodManager.hideSoftInputFromWindow(requireView().findViewById<EditText>(R.id.text_search).applicationWindowToken, 0)
                        }
                        initData()
                    }
                }
                // Returning false leaves the key unconsumed, so the EditText still gets default
                // handling for every key, Enter included.
                return false
            }
        })
        // The picked date is stored only as label text in "yyyy-MM-dd HH:mm:ss" form; initData
        // later reads that text back and sends it unchanged as starttime. The end picker below
        // does the same for endtime.
        requireView().findViewById<RTextView>(R.id.select_date_start).setOnClickListener { SelectTimeHelper.timePicker(context, 31, 5) { _, date -> requireView().findViewById<RTextView>(R.id.select_date_start).text = XDateUtils.dateToString(date, "yyyy-MM-dd HH:mm:ss") } }
        requireView().findViewById<RTextView>(R.id.select_date_end).setOnClickListener { SelectTimeHelper.timePicker(context, 31, 5) { _, date -> requireView().findViewById<RTextView>(R.id.select_date_end).text = XDateUtils.dateToString(date, "yyyy-MM-dd HH:mm:ss") } }
        // Reruns the query using the current tab, search text and date labels.
        requireView().findViewById<Button>(R.id.room_btn_order).setOnClickListener { initData() }
        requireView().findViewById<UnScrollTabLayout>(R.id.tabLayout).setTabData(entities)
        requireView().findViewById<UnScrollTabLayout>(R.id.tabLayout).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // type is set before initData, so both the endpoint choice and the row binding use
                // the new tab.
                type = position
                initData()
            }

            override fun onTabReselect(position: Int) {
            }
        })

        // initData clears and refills this same list object and never assigns a new one.
        datas = ArrayList<PianoRecord>()
        adapter = object : CommonAdapter<PianoRecord>(mActivity, datas, R.layout.layout_item_piano_record_up_door) {
            override fun convert(helper: ViewHolder, item: PianoRecord) {
                // type is read each time a row is bound, not stored per row, so which labels a row
                // gets depends on the tab at bind time.
                if (type == 0) {
                    helper.getView<View>(R.id.piano_record_uo_door).visibility = View.GONE
                    helper.setText(R.id.piano_record_name_up_door, item.pnRoomname)
                    // status 0 shows the pending-application label; any other value shows the
                    // in-use label.
                    helper.setText(R.id.piano_record_status_up_door, if (item.status == 0) "琴房申请中" else "正在上琴")
                    helper.setText(R.id.piano_record_key_0_up_door, "琴房编号：")
                    helper.setText(R.id.piano_record_value_0_up_door, item.pnRoomId)
                    // The device row is shown only when devicename is non-null, non-empty and not
                    // "0". For example, "0" hides it. Setting both VISIBLE and GONE stops a reused
                    // row view from keeping a previous item's visibility.
                    if (item.devicename != null && item.devicename != "" && item.devicename != "0") {
                        helper.getView<View>(R.id.piano_record_layout_1_up_door).visibility = View.VISIBLE
                        helper.setText(R.id.piano_record_key_1_up_door, "设备名称：")
                        helper.setText(R.id.piano_record_value_1_up_door, item.devicename)
                    } else {
                        helper.getView<View>(R.id.piano_record_layout_1_up_door).visibility = View.GONE
                    }
                    helper.setText(R.id.piano_record_key_2_up_door, "上琴时间：")
                    // Date(Long) treats starttime as epoch milliseconds.
                    helper.setText(R.id.piano_record_value_2_up_door, XDateUtils.getFormatDateTime(Date(item.starttime), "yyyy-MM-dd HH:mm:ss"))
                    helper.setText(R.id.piano_record_key_3_up_door, "上琴时长：")
                    // Prefixing "" turns the number into text; maxtimelong is shown with no unit.
                    helper.setText(R.id.piano_record_value_3_up_door, "" + item.maxtimelong)
                    helper.setText(R.id.piano_record_key_4_up_door, "是否计时：")
                    // Only usedcount 1 shows yes; 0 or any other value shows no.
                    helper.setText(R.id.piano_record_value_4_up_door, if (item.usedcount == 1) "是" else "否")
                    // The class-member row needs both classname and membername to differ from the
                    // empty string. Its value is joined as classname-membername, for example
                    // "A-B".
                    if (item.classname != "" && item.membername != "") {
                        helper.getView<View>(R.id.piano_record_layout_5_up_door).visibility = View.VISIBLE
                        helper.setText(R.id.piano_record_key_5_up_door, "班级人员：")
                        helper.setText(R.id.piano_record_value_5_up_door, "" + item.classname + "-" + item.membername)
                    } else {
                        helper.getView<View>(R.id.piano_record_layout_5_up_door).visibility = View.GONE
                    }
                } else {
                    // The finished branch reuses the same six key/value slots as the current
                    // branch, with different labels.
                    helper.getView<View>(R.id.piano_record_uo_door).visibility = View.GONE
                    helper.setText(R.id.piano_record_name_up_door, item.pnRoomname)
                    // Finished records always show the ended label, whatever their status value.
                    helper.setText(R.id.piano_record_status_up_door, "已结束")
                    helper.setText(R.id.piano_record_key_0_up_door, "琴房编号：")
                    helper.setText(R.id.piano_record_value_0_up_door, item.pnRoomId)
                    if (item.devicename != null && item.devicename != "" && item.devicename != "0") {
                        helper.getView<View>(R.id.piano_record_layout_1_up_door).visibility = View.VISIBLE
                        helper.setText(R.id.piano_record_key_1_up_door, "设备名称：")
                        helper.setText(R.id.piano_record_value_1_up_door, item.devicename)
                    } else {
                        helper.getView<View>(R.id.piano_record_layout_1_up_door).visibility = View.GONE
                    }
                    helper.setText(R.id.piano_record_key_2_up_door, "开始时间：")
                    helper.setText(R.id.piano_record_value_2_up_door, XDateUtils.getFormatDateTime(Date(item.starttime), "yyyy-MM-dd HH:mm:ss"))
                    helper.setText(R.id.piano_record_key_3_up_door, "结束时间：")
                    // endtime is also read as epoch milliseconds.
                    helper.setText(R.id.piano_record_value_3_up_door, XDateUtils.getFormatDateTime(Date(item.endtime), "yyyy-MM-dd HH:mm:ss"))
                    helper.setText(R.id.piano_record_key_4_up_door, "统计时长：")
                    // timelong gets the minutes suffix, for example 45 becomes "45分钟".
                    helper.setText(R.id.piano_record_value_4_up_door, "" + item.timelong + "分钟")
                    if (item.classname != "" && item.membername != "") {
                        helper.getView<View>(R.id.piano_record_layout_5_up_door).visibility = View.VISIBLE
                        helper.setText(R.id.piano_record_key_5_up_door, "班级人员：")
                        helper.setText(R.id.piano_record_value_5_up_door, "" + item.classname + "-" + item.membername)
                    } else {
                        helper.getView<View>(R.id.piano_record_layout_5_up_door).visibility = View.GONE
                    }
                }
            }
        }
        requireView().findViewById<ListView>(R.id.listView).adapter = adapter
    }

    override fun initData() {
        // Type 0 queries P1007 filtered only by class name; any other type queries P1008, which
        // also sends the start and end label text as the time range.
        if (type == 0) {
            HttpHelper.getInstance(mActivity)
                    .setParams("queryParam", XAsonUtils.getAson().put("classname", requireView().findViewById<EditText>(R.id.text_search).text.toString()).toString())
                    .setParams("sort", XAsonUtils.getArray().add(XAsonUtils.getAson().put("sortField", "StartTime").put("sortOrder", "desc").toAson()).toString())
                    .setParams("paging", XAsonUtils.getAson().put("enable", true).put("pageIndex", 0).put("pageSize", 1000).toString())
                    .executeData("getlist/P1007", object : OnOkGo<Ason>() {
                        override fun onSuccess(result: Ason) {
                            // The list is cleared before new rows are added, so each successful
                            // query replaces the list rather than appending to it.
                            datas.clear()
                            // A missing "rows" key falls back to an empty AsonArray, which leaves
                            // the list empty and shows the empty view.
                            val list = Ason.deserializeList(result.get("rows", AsonArray()), PianoRecord::class.java)
                            datas.addAll(list)
                            if (datas.size == 0) {
                                requireView().findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
                            } else {
                                requireView().findViewById<TextView>(R.id.empty).visibility = View.GONE
                            }
                            // The !! depends on initView having assigned adapter first; the
                            // refresh is needed so the ListView redraws from the refilled datas.
                            adapter!!.notifyDataSetChanged()
                        }
                        // On error nothing changes: the previous rows and the empty-view state
                        // stay as they were.
                        override fun onError(s: String) {
                        }
                    })
        } else {
            // The date labels are sent exactly as displayed; if no date was picked, the layout's
            // initial text is sent.
            HttpHelper.getInstance(mActivity)
                    .setParams("queryParam", XAsonUtils.getAson()
                            .put("starttime", requireView().findViewById<RTextView>(R.id.select_date_start).text.toString())
                            .put("endtime", requireView().findViewById<RTextView>(R.id.select_date_end).text.toString())
                            .put("classname", requireView().findViewById<EditText>(R.id.text_search).text.toString())
                            .toString())
                    .setParams("sort", XAsonUtils.getArray().add(XAsonUtils.getAson().put("sortField", "StartTime").put("sortOrder", "desc").toAson()).toString())
                    .setParams("paging", XAsonUtils.getAson().put("enable", true).put("pageIndex", 0).put("pageSize", 1000).toString())
                    .executeData("getlist/P1008", object : OnOkGo<Ason>() {
                        override fun onSuccess(result: Ason) {
                            datas.clear()
                            val list = Ason.deserializeList(result.get("rows", AsonArray()), PianoRecord::class.java)
                            datas.addAll(list)
                            if (datas.size == 0) {
                                requireView().findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
                            } else {
                                requireView().findViewById<TextView>(R.id.empty).visibility = View.GONE
                            }
                            adapter!!.notifyDataSetChanged()
                        }

                        override fun onError(s: String) {
                        }
                    })
        }

    }

    /**
     * lateinit: assigned in initView, and reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var datas: MutableList<PianoRecord>
    /**
     * Null until initView creates it; initData dereferences it with !!.
     */
    private var adapter: CommonAdapter<PianoRecord>? = null
    //0：当前上琴，其他：上琴记录
    private var type: Int = 0
    /**
     * Tab titles added in initView and handed to the tab layout; their order fixes which position
     * maps to which type.
     */
    private val entities = ArrayList<CustomTabEntity>()
}
