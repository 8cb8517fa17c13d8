/*
 * Shows a grid of rooms for the face-scan flow, with filters for area, instrument type and room
 * name, and sends a use request when a room is tapped. The mode and time unit come from saved
 * preferences when the view is set up, and the mode picks the title. Each filter change or Enter
 * in the search box calls initData, which rebuilds the query from the current widget texts and
 * areaId, then refills the one list the adapter shows. The area filter walks a tree fetched once,
 * keeping the chosen path in selectAreas. A use request hands off to a closure, and
 * executeUpConfirm polls the server until it stops answering 1 or the retry limit is reached.
 */
package lab.fragment.lab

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
import base.bean.piano.FaceRoom
import base.http.HttpHelper
import base.http.OnOkGo
import base.utils.SelectDialogHelper

import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.adapter.CommonAdapter
import com.base.adapter.ViewHolder
import com.base.utils.XAsonUtils
import com.base.utils.XDateUtils
import com.base.utils.XHandler
import com.base.utils.XSPUtils
import com.base.utils.XUtils
import com.base.views.XDialog
import com.base.views.XToast
import com.bigkoo.pickerview.listener.OnBtnClickListener
import com.ruffian.library.widget.RTextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import lab.R

class LabFaceFragment : BaseFragment() {
    /**
     * Built in initView over datas, so it must not be used before initView has run.
     */
    internal lateinit var adapter: CommonAdapter<FaceRoom>
    var areaId = 0
    /**
     * Number of confirm retries made so far; executeUpConfirm stops scheduling more once it
     * reaches executecount.
     */
    internal var executecurcount = 0
    internal var faceType = 0 // 0-使用，1-退结，2-开门
    internal var isforce = false
    /**
     * These four values are sent unchanged in the use request; nothing in this class changes them
     * from their defaults.
     */
    internal var specialruleId = 0
    internal var timelong = 0
    private var timeunit = 0f
    internal var useModel = 0
    private var titleText = ""
    /**
     * The adapter keeps this list object, so it must be changed in place and never reassigned, or
     * the grid stops seeing updates.
     */
    internal var datas: List<FaceRoom> = ArrayList()
    /**
     * Bound once at construction, so it is the same object as datas; clearing and refilling it
     * updates what the adapter shows.
     */
    private val temp = datas as ArrayList<FaceRoom> // the list the adapter shows
    /**
     * Instrument type names for the picker; while empty, showPianoType fetches them instead of
     * opening the picker.
     */
    internal var typeDatas: MutableList<String> = ArrayList()
    /**
     * Path of areas the user has drilled into, root first; the last entry's children are the list
     * shown next.
     */
    internal var selectAreas = ArrayList<Area>()
    /**
     * Synthetic root whose children hold the top-level areas; an empty child list means the tree
     * has not been loaded yet.
     */
    internal var topArea = Area(0, "所有区域")
    /**
     * Sent as the assignment id when confirming use; it is empty unless something outside this
     * class's shown methods sets it.
     */
    internal var assignId = ""
    /**
     * Seconds to wait between confirm polls; multiplied by 1000 for the handler delay.
     */
    internal var executetimesplit = 1
    /**
     * Retry limit for confirm polls; with a 1-second split, 20 retries wait about 20 seconds in
     * all.
     */
    internal var executecount = 20
    /**
     * Indexed with 0 to 3 by getPianoPic to get an image resource for a room.
     */
    private val pianoPicList =
        LabFaceFragmentPianoPicListClosure()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_lab_face)
    }

    /**
     * Reads the mode before the title is chosen; a faceType outside 0 to 2 leaves the title text
     * empty.
     */
    override fun initView() {
        faceType = XSPUtils.get("faceType", 0)
        // The saved unit is read as a number and converted, so a missing value gives 0.
        timeunit = XUtils.convertToFloat(XSPUtils.get("faceUnit", 0))
        when (faceType) {
            0 -> { // 使用
                titleText = "扫脸使用"
            }
            1 -> { // 退结
                titleText = "扫脸退结"
            }
            2 -> { // 开门
                titleText = "扫脸开门"
            }
        }
        val titleText = requireView().findViewById<TextView>(R.id.title_text)
        titleText.text = this.titleText
        val backBtn = requireView().findViewById<LinearLayout>(R.id.title_back)
        backBtn.setOnClickListener {
            backTo()
        }
        // Every cell uses the image for the "预约" status, which getPianoPic maps to index 1,
        // whatever the room's real state.
        adapter = object : CommonAdapter<FaceRoom>(
            mActivity, datas, R.layout.layout_item_lab_room
        ) {
            override fun convert(
                helper: ViewHolder, item: FaceRoom
            ) {
                helper.setText(R.id.name, item.roomname)
                helper.setText(R.id.type, item.musicalTypeName)
                helper.setImageResource(
                    R.id.image, getPianoPic("预约")
                )
            }
        }
        val gridView = requireView().findViewById<GridView>(R.id.gridView)
        gridView.adapter = adapter
        // Looks up the same GridView id again, so the click listener goes on the grid that holds
        // the adapter.
        val gridview2 = requireView().findViewById<GridView>(R.id.gridView)
        gridview2.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(
                parent: AdapterView<*>?, view: View?, position: Int, id: Long
            ) {
                // Only the use mode reacts to taps; in the checkout and door modes a tap does
                // nothing.
                if (faceType == 0) {
                    executeUpRequest(datas[position])
                }
            }
        }
        // 区域选择
        val selectArea = requireView().findViewById<RTextView>(R.id.select_area)
        selectArea.setOnClickListener {
            showArea()
        }
        // 类型选择
        val selectType = requireView().findViewById<RTextView>(R.id.select_type)
        selectType.setOnClickListener { showPianoType() }
        // 输入法
        val manager = mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val searchText = requireView().findViewById<EditText>(R.id.search_text)
        // Enter sends a down and an up event; acting only on ACTION_DOWN gives one reload per key
        // press.
        searchText.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    if (manager.isActive) {
                        val search = requireView().findViewById<EditText>(R.id.search_text)
                        manager.hideSoftInputFromWindow(search.applicationWindowToken, 0)
                    }
                    initData()
                }
            }
            // Returning false leaves the key event unconsumed, so the EditText still handles it as
            // usual.
            false
        }
    }

    /**
     * Asks for page 0 with a page size of 1000, sorted by room id descending, so the server
     * returns up to 1000 rooms in one page.
     */
    public override fun initData() {
        HttpHelper.getInstance(mActivity).setParams(
            "sort",
            XAsonUtils.getArray().add(
                XAsonUtils.getAson().put("sortField", "Pn_Room_Id")
                    .put("sortOrder", "desc").toAson()
            ).toString()
        ).setParams(
            "paging",
            XAsonUtils.getAson().put("enable", true).put("pageIndex", 0)
                .put("pageSize", 1000).toString()
        ).setParams(
            "queryParam",
            XAsonUtils.getAson().put("areaId", areaId).put("timevalue", timeunit)
                .put(
                    "musicaltypename",
                    if (requireView().findViewById<RTextView>(R.id.select_type).text.toString() == "仪器类型")
                        ""
                    else
                        requireView().findViewById<RTextView>(
                            R.id.select_type
                        ).text.toString()
                ).put(
                    "roomname",
                    requireView().findViewById<EditText>(R.id.search_text).text.toString()
                ).put("memberCode", User.get().tenant.memberCode).toString()
        ).executeList(
            "getlist/P1001_4",
            object : OnOkGo<AsonArray<*>>() {
                // The refresh spinner is ended on both success and error, each after a 500 ms
                // delay.
                override fun onSuccess(result: AsonArray<*>) {
                    requireView().findViewById<SmartRefreshLayout>(
                        R.id.refreshLayout
                    ).finishRefresh(500)
                    temp.clear()
                    temp.addAll(
                        Ason.deserializeList(result, FaceRoom::class.java)
                    )
                    // datas and temp are the same list, so this checks the rows just loaded; an
                    // empty result shows the empty label.
                    if (datas.size == 0) {
                        val empty = requireView().findViewById<TextView>(R.id.empty)
                        empty.visibility = View.VISIBLE
                    } else {
                        val empty =
                            requireView().findViewById<TextView>(R.id.empty)
                        empty.visibility = View.GONE
                    }
                    adapter.notifyDataSetChanged()
                }

                // The list is left as it was on error, so the grid keeps showing the last good
                // result.
                override fun onError(s: String) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        .finishRefresh(500)
                    XToast.normal(s)
                }
            })
    }

    private fun showPianoType() {
        // The first call only starts the fetch and hands it to the closure, so the picker opens
        // only when typeDatas is already filled.
        if (typeDatas.isEmpty()) {
            HttpHelper.getInstance(mActivity).setParams(
                "queryParam",
                XAsonUtils.getAson().put("paramtypename", "仪器类型")
                    .put("paramtype", 116).toString()
            )
                .setParams(
                    "sort",
                    XAsonUtils.getArray().add(
                        XAsonUtils.getAson()
                            .put("sortField", "ParamType")
                            .put("sortOrder", "desc").toAson()
                    ).toString()
                )
                .setParams(
                    "paging",
                    XAsonUtils.getAson().put("enable", true)
                        .put("pageIndex", 0).put("pageSize", 1000).toString()
                )
                .executeData(
                    "getlist/10014",
                    LabFaceFragmentShowPianoTypeClosure(this)
                )
        } else
            SelectDialogHelper.showStringSelect(
                mActivity,
                typeDatas,
                "仪器类型",
                object : SelectDialogHelper.ObjectBack {
                    override fun onBack(data: String?, pos: Int) {
                        val selectType =
                            requireView().findViewById<RTextView>(R.id.select_type)
                        selectType.text = data
                        // The loading dialog shown here has no matching dismiss in initData's
                        // callbacks.
                        XDialog.getInstance(mActivity).showLoading("")
                        initData()
                    }
                })
    }

    private fun showArea() {
        // A loaded tree with no areas also stays at size 0, so each later call fetches again and
        // shows the "no areas" toast.
        if (topArea.chlidren.size == 0) {
            HttpHelper.getInstance(mActivity).executeData(
                "getlist/treeArea",
                object : OnOkGo<Ason>() {
                    override fun onSuccess(result: Ason) {
                        topArea.chlidren.clear()
                        topArea.chlidren.addAll(parseArea(result.getJsonArray("rows")))
                        // A fresh tree invalidates any old path, so selection restarts at the top
                        // level.
                        selectAreas.clear()
                        if (topArea.chlidren.size == 0) {
                            XToast.normal("暂无可选择区域")
                        } else {
                            showAreaList(topArea.chlidren)
                        }
                    }

                    override fun onError(error: String) {
                        XToast.normal(error)
                    }
                })
        } else {
            // The path is kept after a leaf is picked, so reopening resumes at the level last
            // shown.
            if (selectAreas.size == 0)
                showAreaList(topArea.chlidren)
            else
                showAreaList(selectAreas.last().chlidren)
        }
    }

    /**
     * Recurses through each item's "children" array, building the whole tree in one pass; an item
     * with an empty array becomes a leaf.
     */
    private fun parseArea(ason: AsonArray<Ason>): List<Area> {
        val datas = ArrayList<Area>()
        for (item in ason) {
            val area = Area()
            area.areaId = item.getInt("areaId")
            area.areamemo = item.getString("areamemo", "")
            area.areaname = item.getString("areaname", "")
            area.chlidren = parseArea(item.getJsonArray("children"))
            datas.add(area)
        }
        return datas
    }

    /**
     * For a path [A, B] the title is "A/B"; with no path it is "选择区域" and the left button reads
     * "取消" rather than "删退".
     */
    private fun showAreaList(mArea: List<Area>) {
        var title = ""
        selectAreas.forEachIndexed { index, area ->
            title += (if (index == 0) "" else "/") + area.areaname
        }
        if (selectAreas.size == 0) {
            title = "选择区域"
        }
        SelectDialogHelper.showCustomSelect(mActivity,
            mArea,
            if (selectAreas.size == 0) "取消" else "删退",
            "确定",
            title,
            object : OnBtnClickListener {
                override fun onClick(status: Boolean) {
                    // The left button with a non-empty path pops one level and reopens the
                    // parent's list; at the top level it just closes the dialog.
                    if (status && selectAreas.size > 0) {
                        selectAreas.remove(selectAreas.last())
                        if (selectAreas.size == 0)
                            showAreaList(topArea.chlidren)
                        else
                            showAreaList(selectAreas.last().chlidren)
                    }
                }
            },
            object : SelectDialogHelper.ObjectBack {
                override fun onBack(data: String?, pos: Int) {
                    val area = mArea[pos]
                    // Picking a leaf sets the button text to the full path, for example "A/B/C" or
                    // just "C" at the top level, and reloads with that area's id.
                    if (area.chlidren.size == 0) {
                        val selectArea = requireView().findViewById<RTextView>(R.id.select_area)
                        selectArea.text =
                            (if (title == "选择区域") "" else "$title/") + data
                        areaId = area.areaId
                        initData()
                    } else {
                        // A non-leaf pick goes one level deeper and reopens the dialog on that
                        // area's children.
                        selectAreas.add(area)
                        showAreaList(selectAreas.last().chlidren)
                    }
                }
            })
    }

    /**
     * The start time is the device's current time, formatted to seconds; the reply goes to a
     * closure given both this fragment and the tapped room.
     */
    internal fun executeUpRequest(item: FaceRoom) {
        XDialog.getInstance(mActivity).showLoading("使用申请中...")
        // executeWithNoDialog keeps the helper from adding its own dialog, so the loading dialog
        // shown just above stays up.
        HttpHelper.getInstance(mActivity).setParams(
            "usePnRoom",
            XAsonUtils.getAson().put("pnRoomId", item.pnRoomId)
                .put("membercode", User.get().tenant.memberCode)
                .put("assignType", 32).put("terminaltype", 5)
                .put(
                    "startTime",
                    XDateUtils.getFormatToday("yyyy-MM-dd HH:mm:ss")
                ).put("timeunit", timeunit).put("isforce", this.isforce)
                .put("timelong", this.timelong)
                .put("specialruleId", specialruleId).put("useModel", useModel)
                .toString()
        ).executeWithNoDialog("optdata/P1011", LabFaceFragmentExecuteUpRequestClosure(this, item))
    }

    /**
     * Expects a loading dialog to already be showing, since it only changes its text and later
     * dismisses it.
     */
    internal fun executeUpConfirm(usingmark: Int)
    {
        XDialog.curDialog().setText("使用准备....")
        HttpHelper.getInstance(mActivity)
            .setParams(
                "qsd",
                XAsonUtils.getAson().put("usingmark", usingmark)
                    .put("assignType", 12)
                    .put("assignId", assignId).toString()
            ).executeWithNoDialog(
                "getdata/P1023",
                object : OnOkGo<Ason>() {
                    override fun onSuccess(result: Ason) {
                        val resCode = result.get<Int>("resCode", 0)
                        // Any code other than 1, or a missing one, ends polling with the server
                        // message; a code of 1 schedules another poll.
                        if (resCode == null || resCode != 1) {
                            XToast.normal(result.get<String>("resMsg", ""))
                            XDialog.disLoading()
                        } else {
                            // 未超过重试次数时延时再次确认
                            if (executecurcount < executecount) {
                                // Each retry waits executetimesplit seconds and raises
                                // executecurcount before calling again, so the limit check runs on
                                // the next reply.
                                XHandler.get().putTask(
                                    executetimesplit * 1000,
                                    object : XHandler.CallBack {
                                        override fun onBack() {
                                            executecurcount++
                                            executeUpConfirm(usingmark)
                                        }
                                    })
                            } else {
                                XToast.normal("响应超时，请确认设备状态")
                                XDialog.disLoading()
                            }
                        }
                    }

                    override fun onError(s: String) {
                        XDialog.disLoading()
                        XToast.normal(s)
                    }
                })
    }


    /**
     * Any status not listed falls to index 2; several statuses share index 3.
     */
    private fun getPianoPic(status: String): Int {
        val index = when (status) {
            "预约" -> 1
            "空闲" -> 0
            "可空闲" -> 3
            "申请中" -> 3
            "上琴" -> 3
            "临退结" -> 3
            "实验中" -> 3
            "临下琴" -> 3
            else -> 2
        }
        return pianoPicList[index]
    }

}
