/*
 * Shows the member's piano-room sessions in a two-tab list and lets them ask for a door to be
 * opened for an active session. initView builds the tabs, the list adapter and the row-click
 * handler. initData fetches rows for the selected tab and refills the shared datas list in place.
 * The type field links the two: a tab switch sets it and reloads, and convert reads it to choose
 * the fields each row shows. Confirming the door dialog posts a request whose reply goes to
 * OpenDoorCallback.
 */
package piano.fragment.piano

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
import com.base.views.XDialog
import com.flyco.tablayout.UnScrollTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.flyco.tablayout.widget.TabEntity

import java.util.Date

import piano.R

class PianoPlayRecordFragment : BaseFragment() {
    /**
     * Created once in initView and afterwards only cleared and refilled, so it stays the same list
     * instance the adapter was built with.
     */
    lateinit var datas: MutableList<PianoRecord>
    private var adapter: CommonAdapter<PianoRecord>? = null
    private val entities = ArrayList<CustomTabEntity>()
    /**
     * Selected tab position. 0 means current sessions, fetched from P1007; any other value means
     * ended sessions, fetched from P1008.
     */
    private var type: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_piano_play_record)
    }

    override fun initView() {
        view!!.findViewById<LinearLayout>(R.id.title_back)
            .setOnClickListener { backTo() }
        view!!.findViewById<TextView>(R.id.title_text).text = "上琴记录"


        // Order matters here: the first entry becomes tab position 0, which type treats as current
        // sessions.
        entities.add(TabEntity("当前上琴"))
        entities.add(TabEntity("上琴记录"))

        view!!.findViewById<UnScrollTabLayout>(R.id.tabLayout).setTabData(entities)
        view!!.findViewById<UnScrollTabLayout>(R.id.tabLayout).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // Set before initData so that both the request endpoint and the row layout follow
                // the new tab.
                type = position
                initData()
            }

            override fun onTabReselect(position: Int) {

            }
        })
        datas = ArrayList()
        // convert reads type when each row binds, so every row takes the layout of the tab that is
        // selected at that moment.
        adapter = object : CommonAdapter<PianoRecord>(mActivity, datas, R.layout.layout_item_piano_record_up_door) {
            override fun convert(helper: ViewHolder, item: PianoRecord) {
                if (type == 0) {
                    helper.setText(R.id.piano_record_name_up_door, item.pnRoomname)
                    // Status 0 gets the application-pending label, and any other status gets the
                    // in-use label.
                    helper.setText(R.id.piano_record_status_up_door, if (item.status == 0) "琴房申请中" else "正在上琴")
                    helper.setText(R.id.piano_record_key_0_up_door, "琴房编号：")
                    helper.setText(R.id.piano_record_value_0_up_door, item.pnRoomId)
                    // The device row appears only when devicename is non-null, non-empty and not
                    // "0"; otherwise the whole row is hidden.
                    if (item.devicename != null && item.devicename != "" && item.devicename!="0") {
                        helper.getView<View>(R.id.piano_record_layout_1_up_door).visibility = View.VISIBLE
                        helper.setText(R.id.piano_record_key_1_up_door, "设备名称：")
                        helper.setText(R.id.piano_record_value_1_up_door, item.devicename)
                    } else {
                        helper.getView<View>(R.id.piano_record_layout_1_up_door).visibility = View.GONE
                    }

                    // The open-door button stays hidden while the application is pending (status
                    // 0) and is shown for any other status.
                    if (item.status == 0) {
                        helper.getView<View>(R.id.piano_record_uo_door).visibility = View.GONE
                    } else {
                        helper.getView<View>(R.id.piano_record_uo_door).visibility = View.VISIBLE
                    }
                    // the button works on the first tap: the row's click below gives it its listener, then it runs
                    helper.getView<View>(R.id.piano_record_uo_door).setOnClickListener { view!!.findViewById<ListView>(R.id.listView).performItemClick(helper.convertView, datas.indexOf(item), 0); it.performClick() }
                    helper.setText(R.id.piano_record_key_2_up_door, "上琴时间：")
                    helper.setText(R.id.piano_record_value_2_up_door, XDateUtils.getFormatDateTime(Date(item.starttime), "yyyy-MM-dd HH:mm:ss"))
                    helper.setText(R.id.piano_record_key_3_up_door, "上琴时长：")
                    helper.setText(R.id.piano_record_value_3_up_door, "" + item.maxtimelong)
                    helper.setText(R.id.piano_record_key_4_up_door, "是否计时：")
                    // A usedcount of exactly 1 reads as yes; 0 or any other value reads as no.
                    helper.setText(R.id.piano_record_value_4_up_door, if (item.usedcount == 1) "是" else "否")
                } else {
                    // Ended records never show the open-door button, and hiding it here also
                    // resets row views reused from the current tab.
                    helper.getView<View>(R.id.piano_record_uo_door).visibility = View.GONE
                    helper.setText(R.id.piano_record_name_up_door, item.pnRoomname)
                    helper.setText(R.id.piano_record_status_up_door, "已结束")
                    helper.setText(R.id.piano_record_key_0_up_door, "琴房编号：")
                    helper.setText(R.id.piano_record_value_0_up_door, item.pnRoomId)
                    if (item.devicename != null && item.devicename != "" && item.devicename!="0") {
                        helper.getView<View>(R.id.piano_record_layout_1_up_door).visibility = View.VISIBLE
                        helper.setText(R.id.piano_record_key_1_up_door, "设备名称：")
                        helper.setText(R.id.piano_record_value_1_up_door, item.devicename)
                    } else {
                        helper.getView<View>(R.id.piano_record_layout_1_up_door).visibility = View.GONE
                    }
                    helper.setText(R.id.piano_record_key_2_up_door, "开始时间：")
                    helper.setText(R.id.piano_record_value_2_up_door, XDateUtils.getFormatDateTime(Date(item.starttime), "yyyy-MM-dd HH:mm:ss"))

                    helper.setText(R.id.piano_record_key_3_up_door, "结束时间：")
                    helper.setText(R.id.piano_record_value_3_up_door, XDateUtils.getFormatDateTime(Date(item.endtime), "yyyy-MM-dd HH:mm:ss"))

                    helper.setText(R.id.piano_record_key_4_up_door, "统计时长：")
                    helper.setText(R.id.piano_record_value_4_up_door, "${item.getTimelong()}分钟")
                }
            }
        }
        view!!.findViewById<ListView>(R.id.listView).adapter = adapter
        // Handles row clicks, whether they come from the user or from the button's
        // performItemClick. Each click replaces the button's listener with one bound to this
        // position.
        view!!.findViewById<ListView>(R.id.listView).setOnItemClickListener { _, itemView, position, _ ->
            // the open-door button belongs to the clicked row
            itemView.findViewById<TextView>(R.id.piano_record_uo_door).setOnClickListener {
                // Asks for confirmation first; only button index 0 sends the request, and any
                // other index does nothing here.
                XDialog.getInstance(mActivity).setWarm("确定开门？")
                    .setOnBtnClick { context, dialog, i ->
                        if (i == 0) {
                            HttpHelper.getInstance(mActivity)
                                .setParams("openDoor", XAsonUtils.getAson().put("membercode", User.get().tenant.memberCode)
                                    .put("pnRoomId", datas[position].pnRoomId)
                                    .put("roomname", datas[position].pnRoomname)
                                    .put("assigntype", 7).toString())
                                .executeOpt("optdata/10017", OpenDoorCallback())
                        }

                    }
                    .show()

            }
        }
    }

    /**
     * Needs datas and adapter from initView; if called earlier, datas.clear() would throw for the
     * uninitialized lateinit property. The two branches differ only in the endpoint they query.
     */
    override fun initData() {
        if (type == 0) {
            // Filters by the current tenant's member code and member id, sorts by StartTime newest
            // first, and asks for page 0 of up to 1000 rows in a single call.
            HttpHelper.getInstance(mActivity)
                .setParams("queryParam", XAsonUtils.getAson().put("membercode", User.get().tenant.memberCode).put("memberId", User.get().tenant.memberId).toString())
                .setParams("sort", XAsonUtils.getArray().add(XAsonUtils.getAson().put("sortField", "StartTime").put("sortOrder", "desc").toAson()).toString())
                .setParams("paging", XAsonUtils.getAson().put("enable", true).put("pageIndex", 0).put("pageSize", 1000).toString())
                .executeData("getlist/P1007", object : OnOkGo<Ason>() {
                    override fun onSuccess(result: Ason) {
                        datas.clear()
                        // A reply without rows falls back to an empty AsonArray, which gives an
                        // empty list and shows the empty view.
                        datas.addAll(Ason.deserializeList(result.get("rows", AsonArray()), PianoRecord::class.java))
                        if (datas.size == 0) {
                            view!!.findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
                        } else {
                            view!!.findViewById<TextView>(R.id.empty).visibility = View.GONE
                        }
                        // The adapter holds datas itself, so a notify after the in-place refill is
                        // all it needs to redraw.
                        adapter!!.notifyDataSetChanged()
                    }

                    // Errors are ignored, so the list and empty-view state from the last
                    // successful load stay as they were.
                    override fun onError(s: String) {

                    }
                })

        } else {
            HttpHelper.getInstance(mActivity)
                .setParams("queryParam", XAsonUtils.getAson().put("membercode", User.get().tenant.memberCode).put("memberId", User.get().tenant.memberId).toString())
                .setParams("sort", XAsonUtils.getArray().add(XAsonUtils.getAson().put("sortField", "StartTime").put("sortOrder", "desc").toAson()).toString())
                .setParams("paging", XAsonUtils.getAson().put("enable", true).put("pageIndex", 0).put("pageSize", 1000).toString())
                .executeData("getlist/P1008", object : OnOkGo<Ason>() {
                    override fun onSuccess(result: Ason) {
                        datas.clear()
                        datas.addAll(Ason.deserializeList(result.get("rows", AsonArray()), PianoRecord::class.java))
                        if (datas.size == 0) {
                            view!!.findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
                        } else {
                            view!!.findViewById<TextView>(R.id.empty).visibility = View.GONE
                        }
                        adapter!!.notifyDataSetChanged()
                    }

                    // As on the current tab, a failed load leaves the previous rows on screen,
                    // even when they came from the other tab.
                    override fun onError(s: String) {

                    }
                })

        }
    }
}
