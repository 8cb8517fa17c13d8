/*
 * Shows a grid of bookable practice rooms, filtered by the date, duration, instrument type, area
 * and name chosen on screen, and opens the booking screen for a tapped room. initView wires the
 * grid adapter and every filter control, and fills the date, duration and type fields from the
 * room stored in the activity under "room". Any filter change calls initData, which sends all
 * current filter values in one list request and refills the shared datas list in place. Area and
 * instrument-type options are fetched on first tap and then shown in a selection dialog. A tapped
 * room is checked against its server-sent messages, stamped with the chosen date and duration, and
 * stored back under "room" before switching to PianoOrderRoomFragment.
 */
package piano.fragment.piano

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.TextView

import base.base.BaseFragment
import base.bean.main.User
import base.bean.piano.Area
import base.bean.piano.ReserveRoom
import base.http.HttpHelper
import base.http.OnOkGo
import base.picker.SelectTimeHelper
import base.utils.SelectDialogHelper

import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.adapter.CommonAdapter
import com.base.adapter.ViewHolder
import com.base.utils.XAsonUtils
import com.base.utils.XDateUtils
import com.base.utils.XViewHelper
import com.base.views.XDialog
import com.base.views.XToast
import com.ruffian.library.widget.RTextView
import com.zhl.cbdialog.CBDialogBuilder

import org.jaaksi.pickerview.picker.TimePicker

import java.util.Date

import piano.R

class PianoOrderMainFragment : BaseFragment() {

    /**
     * Built once in initView around the datas instance it receives, so initData must refill that
     * same list; assigning a new list to datas afterwards would leave the grid showing the old
     * one.
     */
    internal lateinit var adapter: CommonAdapter<ReserveRoom>
    internal var datas: MutableList<ReserveRoom> = mutableListOf()
    internal var areas: MutableList<Area> = mutableListOf()
    /**
     * Area id 0 is the starting filter value and is sent as areaId until the user picks a real
     * area in showArea.
     */
    internal var area = Area(0, "所有区域")
    /**
     * Instrument-type names filled by the type request; while it is empty, showPianoType fetches
     * instead of showing the dialog.
     */
    internal var typeDatas: MutableList<String> = mutableListOf()

    /**
     * Built on first use only, so every intro dialog reuses one view whose title and content are
     * overwritten each time.
     */
    val confirmViewHelper by lazy {
        XViewHelper(mActivity, R.layout.layout_piano_order_student_confirm)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_piano_order_main)
    }

    override fun initView() {

        view!!.findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        view!!.findViewById<TextView>(R.id.title_text).text = "预约"

        // Must run before the adapter is created, because the adapter keeps this exact list
        // instance.
        datas = ArrayList()
        adapter = object : CommonAdapter<ReserveRoom>(mActivity, datas, R.layout.layout_item_piano_room) {
            override fun convert(helper: ViewHolder, item: ReserveRoom) {
                helper.setText(R.id.name, item.roomname)
                helper.setText(R.id.type, item.musicaltypename)
                helper.setImageResource(
                    R.id.image,
                    getPianoPic(item.musicaltypename, "预约")
                )
            }
        }
        view!!.findViewById<GridView>(R.id.gridView).adapter = adapter
        view!!.findViewById<GridView>(R.id.gridView).onItemClickListener =
            object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>?, itemView: View?, position: Int, rowId: Long) {
                    val room = datas.get(position)
                    // Checks run in this order and only the first failing message is shown. Any
                    // untrustable value other than the exact string "false", including an empty
                    // one, blocks booking.
                    if (room.untrustable != "false") {
                        XToast.normal("失信账户不可预约")
                        return
                    }
                    // A non-empty timefit, dayFit or timeSpanFit is the server's reason this room
                    // cannot be booked for the current filters, so the room is not opened.
                    if (room.timefit != "") {
                        XToast.normal(room.timefit)
                        return
                    }
                    if (room.dayFit != "") {
                        XToast.normal(room.dayFit)
                        return
                    }
                    if (room.timeSpanFit != "") {
                        XToast.normal(room.timeSpanFit)
                        return
                    }

                    room.dateTimeStart = view!!.findViewById<RTextView>(R.id.select_date).text.toString()
                    // An empty duration falls back to "0.5", the same default initData sends, so
                    // the stored room matches the query that listed it.
                    room.timeUnit = if (view!!.findViewById<RTextView>(R.id.select_balance).text.toString() == "")
                        "0.5" else
                        view!!.findViewById<RTextView>(R.id.select_balance).text.toString()

                    val user = User.get()
                    // The intro dialog appears only when principalRole is 2 and the room has
                    // non-empty attr1 text. In every other case the room opens directly.
                    if (user.tenant.principalRole == 2 && room.attr1 != "") {
                        confirmViewHelper.setText(
                            R.id.title, "琴房 ${room.roomname} 简介"
                        )
                        confirmViewHelper.setText(
                            R.id.content, room.attr1
                        )
                        XDialog.getInstance(mActivity).setCustomView(confirmViewHelper.convertView)
                            .setOnBtnClick(object : CBDialogBuilder.onDialogbtnClickListener {
                                override fun onDialogbtnClick(context: Context?, dialog: Dialog?, which: Int) {
                                    when (which) {
                                        // Only button index 0 (the confirm button) opens booking.
                                        // Cancel just dismisses, because setBtnClickDismiss(true)
                                        // closes the dialog on any button.
                                        0 -> {
                                            mActivity.put("room", room)
                                            mActivity.toggleTo(PianoOrderRoomFragment::class.java)
                                        }
                                    }
                                }
                            }).setBtnClickDismiss(true).setCancelBtn("取消").setConfirmBtn("进入预约").show()
                    } else {
                        mActivity.put("room", room)
                        mActivity.toggleTo(PianoOrderRoomFragment::class.java)
                    }
                }
            }

        //获取快捷条件
        val room = mActivity.get("room", ReserveRoom())
        // Restores the quick filters from the room last stored under "room", so returning from the
        // booking screen keeps the previous date, duration and type.
        view!!.findViewById<RTextView>(R.id.select_date).text = room!!.dateTimeStart
        view!!.findViewById<RTextView>(R.id.select_balance).text = room.timeUnit
        view!!.findViewById<RTextView>(R.id.select_type).text = room.musicaltypename

        //start listener
        view!!.findViewById<RTextView>(R.id.select_date).setOnClickListener {
            SelectTimeHelper.timePicker(context, 31, 5, object :
                TimePicker.OnTimeSelectListener {
                override fun onTimeSelect(picker: TimePicker?, date: Date?) {
                    view!!.findViewById<RTextView>(R.id.select_date)
                        .text = XDateUtils.dateToString(date, "yyyy-MM-dd HH:mm:ss")
                    // A new date invalidates the list, so it is reloaded at once using the
                    // "yyyy-MM-dd HH:mm:ss" text just written.
                    initData()
                }
            })
        }

        view!!.findViewById<RTextView>(R.id.select_type).setOnClickListener { showPianoType() }

        //获取教学时长规则
        val user = User.get()
        // The tenant's duration rule is read once here and handed to the duration click handler.
        val timeUnit = user.tenant.timeUnit
        view!!.findViewById<RTextView>(R.id.select_balance).setOnClickListener(
            PianoOrderMainFragmentInitViewClosure6(this, timeUnit)
        )

        view!!.findViewById<RTextView>(R.id.select_area).setOnClickListener { showArea() }
        val inputManager = mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        view!!.findViewById<EditText>(R.id.search_text).setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                // Enter produces both a down and an up event, so reloading only on ACTION_DOWN
                // sends one query per key press.
                if (event!!.action == KeyEvent.ACTION_DOWN) {
                    if (inputManager.isActive) {
                        inputManager.hideSoftInputFromWindow(
                            view!!.findViewById<EditText>(R.id.search_text).applicationWindowToken, 0
                        )
                    }

                    initData()
                }
            }
            // Returning false leaves the key event unconsumed, so the EditText still receives it
            // as well.
            false
        }

    }

    public override fun initData() {

        // Every filter is read from the views at call time, so this can be called from any
        // listener without passing arguments. Paging asks for page 0 with size 1000, so at most
        // 1000 rooms are listed in one request.
        HttpHelper.getInstance(mActivity)
            .setParams(
                "sort",
                XAsonUtils.getArray()
                    .add(XAsonUtils.getAson().put("sortField", "Pn_Room_Id").put("sortOrder", "desc").toAson()).toString()
            )
            .setParams(
                "paging",
                XAsonUtils.getAson().put("enable", true).put("pageIndex", 0).put("pageSize", 1000).toString()
            )
            .setParams(
                "queryParam",
                XAsonUtils.getAson()
                    .put("areaId", area.areaId)
                    .put("roomname", view!!.findViewById<EditText>(R.id.search_text).text.toString())
                    .put(
                        "timevalue", if (view!!.findViewById<RTextView>(R.id.select_balance).text.toString() == "")
                            "0.5" else
                            view!!.findViewById<RTextView>(R.id.select_balance).text.toString()
                    )
                    .put(
                        "dateTimeStart", if (view!!.findViewById<RTextView>(R.id.select_date).text.toString() == "")
                            "" else
                            view!!.findViewById<RTextView>(R.id.select_date).text.toString()
                    )
                    .put("musicaltypename", view!!.findViewById<RTextView>(R.id.select_type).text.toString())
                    .put("memberCode", User.get().tenant.memberCode)
                    .toString()
            )
            .executeList("getlist/P1009_3", object : OnOkGo<AsonArray<*>>() {
                override fun onSuccess(result: AsonArray<*>) {
                    // Cleared and refilled in place rather than reassigned, because the adapter
                    // holds this list.
                    datas.clear()
                    datas.addAll(Ason.deserializeList(result, ReserveRoom::class.java))
                    // The empty-state text is shown only for a zero-row result and hidden again on
                    // the next non-empty one.
                    if (datas.size == 0) {
                        view!!.findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
                    } else {
                        view!!.findViewById<TextView>(R.id.empty).visibility = View.GONE
                    }
                    adapter.notifyDataSetChanged()
                }

                override fun onError(s: String) {
                    XToast.normal(s)
                }
            })
    }

    private fun showArea() {
        // Areas are requested only while the cache is empty. The response goes to
        // PianoOrderMainFragmentShowAreaClosure, so the first tap fetches and a later tap shows
        // the dialog.
        if (areas.size == 0) {
            HttpHelper.getInstance(mActivity)
                .setParams(
                    "sort",
                    XAsonUtils.getArray()
                        .add(XAsonUtils.getAson().put("sortField", "Area_Id").put("sortOrder", "desc").toAson())
                        .toString()
                )
                .setParams("areaMemo", "楼层")
                .executeList("getlist/P1005_1", PianoOrderMainFragmentShowAreaClosure(this))
        } else
            SelectDialogHelper.showCustomSelect(mActivity, areas, "选择区域", object : SelectDialogHelper.ObjectBack {
                override fun onBack(s: String?, position: Int) {
                    view!!.findViewById<RTextView>(R.id.select_area).text = s
                    // The position indexes areas directly, so the dialog must list areas in the
                    // same order as this cache.
                    area = areas[position]
                    initData()
                }

            })
    }

    private fun showPianoType() {
        // Same fetch-then-select pattern as showArea, querying parameter type 11 through
        // executeData.
        if (typeDatas.size == 0) {
            HttpHelper.getInstance(mActivity)
                .setParams("queryParam", XAsonUtils.getAson().put("paramtypename", "乐器类型").put("paramtype", 11).toString())
                .setParams(
                    "sort",
                    XAsonUtils.getArray()
                        .add(XAsonUtils.getAson().put("sortField", "ParamType").put("sortOrder", "desc").toAson())
                        .toString()
                )
                .setParams(
                    "paging",
                    XAsonUtils.getAson().put("enable", true).put("pageIndex", 0).put("pageSize", 1000).toString()
                ).executeData("getlist/10014", PianoOrderMainFragmentShowPianoTypeClosure(this))
        } else
            SelectDialogHelper.showStringSelect(mActivity, typeDatas, "乐器类型", object : SelectDialogHelper.ObjectBack {
                override fun onBack(s: String?, position: Int) {
                    view!!.findViewById<RTextView>(R.id.select_type).text = s
                    initData()
                }
            })
    }

    private val pianoPicList = PianoOrderMainFragmentPianoPicListClosure()

    private fun getPianoPic(type: String, status: String): Int {
        var position = 0

        // Unlisted types keep row 0. For example, "三角钢琴" selects row 2, and the grid's fixed
        // status "预约" then returns pianoPicList[2][1].
        when (type) {
            "打击乐" -> position = 1
            "三角钢琴" -> position = 2
            "无钢琴琴房" -> position = 3
            "双钢琴" -> position = 4
            "固定琴房" -> position = 5
            "大型乐器" -> position = 6
            "电子琴" -> position = 7
            "架子鼓" -> position = 8
        }

        // The status picks a column: "空闲" gives 0, "预约" gives 1, several listed statuses give 3,
        // and any other status gives 2.
        return when (status) {
            "可空闲" -> pianoPicList[position][3]
            "预约" -> pianoPicList[position][1]
            "临下琴" -> pianoPicList[position][3]
            "空闲" -> pianoPicList[position][0]
            "临退结" -> pianoPicList[position][3]
            "实验中" -> pianoPicList[position][3]
            "上琴" -> pianoPicList[position][3]
            "申请中" -> pianoPicList[position][3]
            else -> pianoPicList[position][2]
        }.toInt()
    }

}
