/*
 * Shows reservable rooms in a three-column grid, filtered by start time, time unit, a fixed
 * equipment type label, an area and a name search. initView fills the filter texts from a
 * ReserveRoom stored in the activity and wires the pickers. Each filter change calls initData,
 * which reads those view texts back together with areaId and replaces the contents of datas with
 * the server list. Area choice works as a drill-down: topArea holds the tree, which is fetched on
 * demand, and selectAreas is the stack of chosen parent nodes. Tapping a room copies the current
 * filters onto it, stores it in the activity and switches to LabOrderRoomFragment.
 */
package lab.fragment.lab

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import base.base.BaseFragment
import base.bean.labs.ReserveRoom
import base.bean.main.User
import base.bean.piano.Area
import base.http.HttpHelper
import base.http.OnOkGo
import base.picker.SelectTimeHelper
import base.utils.PageRefreshLayout
import base.utils.SelectDialogHelper

import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.utils.XAsonUtils
import com.base.utils.XDateUtils
import com.base.views.XToast
import com.bigkoo.pickerview.listener.OnBtnClickListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ruffian.library.widget.RTextView

import java.util.Date

import lab.R

import org.jaaksi.pickerview.picker.TimePicker

class LabOrderEquMainFragment : BaseFragment() {
    /** 选择的区域ID  */
    var areaId = 0
    /**
     * initView replaces this list before the lazy adapter is first touched, so the adapter holds
     * that replacement. initData only clears and refills it in place, so the adapter and the click
     * handler keep reading the same instance.
     */
    private var datas: ArrayList<ReserveRoom> = ArrayList<ReserveRoom>()
    private val typeDatas: ArrayList<String> = ArrayList<String>()

    // Created on first use so that it is bound to the list assigned in initView
    private val adapter by lazy {
        // Each grid cell shows the room name and the hname field of one ReserveRoom.
        object : BaseQuickAdapter<ReserveRoom, BaseViewHolder>(R.layout.layout_lab_order_main_room_item, datas) {
            protected override fun convert(helper: BaseViewHolder, item: ReserveRoom) {
                helper.setText(R.id.text, item.roomname)
                helper.setText(R.id.desc, item.hname)
            }
        }
    }

    /** 区域数据  */
    private var selectAreas: ArrayList<Area> = ArrayList<Area>()

    /** 区域数据  */
    private var topArea: Area = Area(0, "所有区域")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_lab_order_main)
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                backTo()
            }
        })
        (requireView().findViewById<TextView>(R.id.title_text)).setText("预约仪器")
        // This must run before the first access to adapter further down, so that the adapter is
        // built around this list and not the one from the field initializer.
        datas = ArrayList<ReserveRoom>()
        // Falls back to an empty ReserveRoom when nothing is stored under "room". Its start time,
        // time unit and type name become the initial filter texts.
        val room: ReserveRoom? = mActivity!!.get<ReserveRoom>("room", ReserveRoom())
        (requireView().findViewById<RTextView>(R.id.select_date)).setText(room!!.dateTimeStart)
        val selectBalance: RTextView = requireView().findViewById<RTextView>(R.id.select_balance)
        selectBalance.setText(room.timeUnit)
        val selectType: RTextView = requireView().findViewById<RTextView>(R.id.select_type)
        selectType.setText(room.musicaltypename)
        requireView().findViewById<RTextView>(R.id.select_date).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The chosen date is written as "yyyy-MM-dd HH:mm:ss" into select_date. initData
                // and gotoOrder both read that text back as dateTimeStart.
                SelectTimeHelper.timePicker(
                    getContext(), 31, 5,
                    object : TimePicker.OnTimeSelectListener {
                        override fun onTimeSelect(timePicker: TimePicker?, date: Date?) {
                            val selectDate = requireView().findViewById<RTextView>(R.id.select_date)
                            selectDate.setText(XDateUtils.dateToString(date, "yyyy-MM-dd HH:mm:ss"))
                            initData()
                        }
                    })
            }
        })
        (requireView().findViewById<RTextView>(R.id.select_type)).setText("工位控制器")
        val user: User? = User.get()
        // The list is read once when the view is set up, and both user and tenant are asserted
        // non-null. A missing user or tenant throws here.
        val timeUnit: ArrayList<String>? = user!!.tenant!!.timeUnit
        requireView().findViewById<RTextView>(R.id.select_balance).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // An empty list shows a toast instead of the dialog. A chosen entry replaces the
                // time unit text and reloads.
                if (timeUnit!!.size != 0) {
                    SelectDialogHelper.showStringSelect(mActivity, timeUnit, "计时选择", object : SelectDialogHelper.ObjectBack {
                        override fun onBack(data: String?, position: Int) {
                            val selectBalance: RTextView = requireView().findViewById<RTextView>(R.id.select_balance)
                            selectBalance.setText(data)
                            initData()
                        }
                    })
                } else XToast.normal("暂无可选择计时")
            }
        })
        requireView().findViewById<RTextView>(R.id.select_area).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                showArea()
            }
        })

        val inputManager: InputMethodManager =
            mActivity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        requireView().findViewById<EditText>(R.id.search_text)
            .setOnKeyListener(object : View.OnKeyListener {
                override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                    // The reload is tied to ACTION_DOWN only, so a single Enter press, which also
                    // sends an up event, triggers one request. Returning false leaves the key for
                    // the EditText to handle as well.
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (event!!.action == KeyEvent.ACTION_DOWN) {
                            if (inputManager.isActive()) inputManager.hideSoftInputFromWindow(
                                requireView().findViewById<EditText>(R.id.search_text)
                                    .getApplicationWindowToken(), 0
                            )
                            initData()
                        }
                    }
                    return false
                }
            })

        // This is the first access to adapter, so the lazy block runs here and binds to the list
        // assigned above.
        requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).init(adapter, GridLayoutManager(mActivity, 3))
        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(baseQuickAdapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // The position indexes datas directly because it is the same list the adapter
                // displays.
                gotoOrder(datas[position])
            }
        })
    }

    /**
     * Builds a single-page request (page 0, size 1000) sorted by Pn_Room_Id descending. The
     * filters come from the current view texts plus areaId and the tenant's memberCode. An empty
     * time unit is sent as "0.5", and an empty date is sent as an empty string.
     */
    override fun initData() {
        val helper: HttpHelper? = HttpHelper.getInstance(mActivity)
            .setParams(
                "sort", XAsonUtils.getArray()
                    .add(
                        XAsonUtils.getAson().put("sortField", "Pn_Room_Id").put("sortOrder", "desc")
                            .toAson()
                    ).toString()
            )
            .setParams(
                "paging", XAsonUtils.getAson().put("enable", true).put("pageIndex", 0).put("pageSize", 1000)
                    .toString()
            )
        helper!!
            .setParams(
                "queryParam",
                XAsonUtils.getAson().put("areaId", this.areaId)
                    .put("roomname", requireView().findViewById<EditText>(R.id.search_text).getText().toString())
                    .put(
                        "timevalue",
                        if ((requireView().findViewById<RTextView>(R.id.select_balance).getText().toString() == ""))
                            "0.5"
                        else
                            requireView().findViewById<RTextView>(R.id.select_balance).getText().toString()
                    )
                    .put(
                        "dateTimeStart",
                        if ((requireView().findViewById<RTextView>(R.id.select_date).getText().toString() == ""))
                            ""
                        else
                            requireView().findViewById<RTextView>(R.id.select_date).getText().toString()
                    )
                    .put("equtypename", requireView().findViewById<RTextView>(R.id.select_type).getText().toString())
                    .put("memberCode", User.get()!!.tenant!!.memberCode)
                    .toString()
            )
            .executeList("getlist/L1009_3", object : OnOkGo<AsonArray<*>>() {
                override fun onSuccess(response: AsonArray<*>) {
                    // Clearing and refilling in place keeps the list instance shared with the
                    // adapter, then pageLayout is told the load succeeded.
                    datas.clear()

                    datas.addAll(Ason.deserializeList<ReserveRoom>(response, ReserveRoom::class.java))
                    requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).success()
                }

                override fun onError(err: String) {
                    requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).fail()
                    XToast.normal(err)
                }
            })
    }

    /**
     * The tree is requested only while topArea has no children. An empty response therefore leaves
     * it empty, and the next tap requests it again. Once loaded, the dialog reopens at the deepest
     * chosen level, or at the top when no parent is chosen.
     */
    private fun showArea() {
        if (topArea.chlidren.size == 0) {
            HttpHelper.getInstance(mActivity)
                .executeData("getlist/treeArea", object : OnOkGo<Ason?>() {
                    override fun onSuccess(response: Ason?) {
                        topArea.chlidren.clear()
                        topArea.chlidren.addAll(parseArea(response!!.getJsonArray("rows")))
                        // The path is reset because its nodes belonged to the replaced tree.
                        selectAreas.clear()
                        if (topArea.chlidren.size == 0) {
                            XToast.normal("暂无可选择区域")
                            return
                        }
                        showAreaList(topArea.chlidren)
                    }

                    override fun onError(err: String?) {
                        XToast.normal(err!!)
                    }
                })
        } else {
            if (selectAreas.size == 0) showAreaList(topArea.chlidren) else showAreaList(selectAreas[selectAreas.size - 1].chlidren)
        }
    }

    /**
     * Recurses through each node's "children" array, so the returned depth matches the nesting in
     * the response. A missing memo or name becomes an empty string.
     */
    private fun parseArea(children: AsonArray<Ason>): MutableList<Area> {
        val mArea: MutableList<Area> = ArrayList<Area>()
        for (node: Ason in children) {
            val area: Area = Area()
            area.areaId = node.getInt("areaId")
            area.areamemo = node.getString("areamemo", "")
            area.areaname = node.getString("areaname", "")
            area.chlidren = parseArea(node.getJsonArray<Ason>("children"))
            mArea.add(area)
        }
        return mArea
    }

    /**
     * The title is the chosen path joined with "/". For example, selectAreas [A, B] gives "A/B",
     * and an empty path gives the placeholder title. The left button label also depends on whether
     * a path exists.
     */
    private fun showAreaList(mArea: MutableList<Area>?) {
        var title: String? = ""
        var i: Int = 0
        for (area: Area in selectAreas) {
            title += (if ((i == 0)) "" else "/") + area.areaname
            i++
        }
        if (selectAreas.size == 0) title = "选择区域"
        SelectDialogHelper.showCustomSelect(
            mActivity, mArea, if (selectAreas.size == 0) "取消" else "删退", "确定", title,
            object : OnBtnClickListener {
                override fun onClick(isRight: Boolean) {
                    if (isRight) {
                        // With a non-empty path, this drops the last parent and reopens the list
                        // one level up. With an empty path it does nothing.
                        if (selectAreas.size > 0) {
                            selectAreas.remove(selectAreas[selectAreas.size - 1])
                            if (selectAreas.size == 0) showAreaList(topArea.chlidren) else showAreaList(
                                selectAreas[selectAreas.size - 1].chlidren
                            )
                        }
                    }
                }
            },
            object : SelectDialogHelper.ObjectBack {
                // When a leaf is picked, the area text becomes the path plus the name, for example
                // title "A/B" and name "C" give "A/B/C". At the top, where the title is the
                // placeholder, it is just "C". areaId is then set and the list reloads. A node
                // that has children is pushed onto the path and its children are shown.
                override fun onBack(name: String?, position: Int) {
                    val area: Area = mArea!![position] as Area
                    if (area.chlidren.size == 0) {
                        (requireView().findViewById<RTextView>(R.id.select_area)).setText(
                            (if ((title == "选择区域")) "" else title + "/") + name
                        )
                        areaId = area.areaId!!
                        initData()
                    } else {
                        // The path is not cleared after a leaf pick, so the next showArea reopens
                        // at the level where the last leaf was chosen.
                        selectAreas.add(area)
                        showAreaList(selectAreas[selectAreas.size - 1].chlidren)
                    }
                }
            })
    }

    /**
     * Mutates the tapped item in datas itself, giving it the current date text and time unit with
     * the same "0.5" fallback as initData. It is then stored under "reserveItem" before switching
     * fragments.
     */
    private fun gotoOrder(item: ReserveRoom?) {
        item!!.dateTimeStart = requireView().findViewById<RTextView>(R.id.select_date).getText().toString()
        item.timeUnit =
            if ((requireView().findViewById<RTextView>(R.id.select_balance).getText().toString() == ""))
                "0.5" else requireView().findViewById<RTextView>(R.id.select_balance).getText().toString()
        mActivity!!.put("reserveItem", item)
        toggleTo(LabOrderRoomFragment::class.java)
    }
}
