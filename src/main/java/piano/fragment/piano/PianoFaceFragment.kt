/*
 * Shows a grid of rooms for a face-scan flow and lets the user narrow the list by area, instrument
 * type and room name. The flow's kind (up, down or unlock) comes from shared preferences. initData
 * rebuilds the list from the server using whatever the area picker, type label and search box
 * currently hold, so every filter change ends by calling it. getArea and showPianoType fetch their
 * choices once and cache them in areas and typeDatas. In up mode, tapping a room sends
 * executeUpRequest; dialog listener classes change the request fields and call it again, and
 * executeUpConfirm polls a status endpoint on a timer.
 */
package piano.fragment.piano

import android.app.Activity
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
import com.ruffian.library.widget.RTextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import java.util.ArrayList

import piano.R

class PianoFaceFragment : BaseFragment() {
    /*
    *扫脸类型： 上琴0，下琴1，开锁2
    * */
    internal var faceType: Int = 0
    /**
     * Time unit read from the faceUnit preference; it is sent as timevalue in list queries and as
     * timeunit in up requests.
     */
    private var timeunit: Float = 0f
    /**
     * These four values are copied into every executeUpRequest; the dialog listener classes
     * overwrite them before calling it again, so a resend carries the user's choice.
     */
    internal var isforce = false
    internal var timelong = 0
    internal var specialruleId = 0
    internal var useModel = 0
    private var titleText = ""
    internal lateinit var adapter: CommonAdapter<FaceRoom>
    /**
     * The adapter holds this same list object, so initData refills it in place instead of
     * replacing it.
     */
    internal var datas: MutableList<FaceRoom> = ArrayList()
    /**
     * Cached area choices; once filled, index 0 is always the synthetic all-areas entry added in
     * getArea.
     */
    internal var areas: MutableList<Area> = ArrayList()
    /**
     * Current area filter; areaId 0 (the default and the all-areas entry) is sent as an empty
     * string, which means no area filter.
     */
    internal var area = Area()
    /**
     * Instrument type names for the picker; while this is empty, showPianoType sends a request
     * instead of showing the dialog.
     */
    internal var typeDatas: MutableList<String> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_piano_face)
    }

    override fun initView() {
        // The cast assumes the stored faceType is an Int; the default 0 selects the up mode.
        faceType = XSPUtils.get("faceType", 0) as Int
        timeunit = XUtils.convertToFloat(XSPUtils.get("faceUnit", 0))
        // Values other than 0, 1 and 2 leave the title empty.
        when (faceType) {
            0 -> {
                titleText = "扫脸上琴"
            }
            1 -> {
                titleText = "扫脸下琴"
            }
            2 -> {
                titleText = "扫脸开门"
            }
        }

        requireView().findViewById<TextView>(R.id.title_text).text = titleText
        requireView().findViewById<LinearLayout>(R.id.title_back)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    backTo()
                }
            })

        // Status is always passed as 预约, so every cell uses column 1 of its type's row in
        // pianoPicList.
        adapter = object : CommonAdapter<FaceRoom>(mActivity, datas, R.layout.layout_item_piano_room) {
            override fun convert(helper: ViewHolder, item: FaceRoom) {
                helper.setText(R.id.name, item.roomname)
                helper.setText(R.id.type, item.musicalTypeName)
                helper.setImageResource(R.id.image, getPianoPic(item.musicalTypeName, "预约"))
            }
        }
        requireView().findViewById<GridView>(R.id.gridView).adapter = adapter
        requireView().findViewById<GridView>(R.id.gridView)
            .onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, v: View, position: Int, id: Long) {
                // Taps in down or unlock mode do nothing here.
                if (faceType == 0) {
                    executeUpRequest(datas[position])
                }
            }
        }

        requireView().findViewById<RTextView>(R.id.select_area).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                getArea()
            }
        })
        requireView().findViewById<RTextView>(R.id.select_type).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showPianoType()
            }
        })
        val inputManager = mActivity.getSystemService(
            Activity.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        requireView().findViewById<EditText>(R.id.search_text).setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                // Acts once per Enter press, on the key-down event: it hides the keyboard, then
                // reloads with the typed room name.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        //隐藏键盘
                        if (inputManager.isActive) {
                            inputManager.hideSoftInputFromWindow(
                                requireView().findViewById<EditText>(R.id.search_text)
                                    .applicationWindowToken, 0
                            )
                        }
                        //execute RequestData
                        initData()
                    }
                }
                // Returning false leaves the key event unconsumed, so the EditText still handles
                // it normally.
                return false
            }
        })
    }

    /**
     * Asks for one page of up to 1000 rooms, sorted by Pn_Room_Id descending and filtered by area,
     * time unit, instrument type, room name and the current user's member code. While the type
     * label still reads 乐器类型, it is sent as empty, so that label means no type filter.
     */
    public override fun initData() {
        HttpHelper.getInstance(mActivity)
            .setParams(
                "sort", XAsonUtils.getArray()
                    .add(XAsonUtils.getAson().put("sortField", "Pn_Room_Id").put("sortOrder", "desc").toAson()).toString()
            )
            .setParams(
                "paging",
                XAsonUtils.getAson().put("enable", true).put("pageIndex", 0).put("pageSize", 1000).toString()
            )
            .setParams(
                "queryParam", XAsonUtils.getAson().put("areaId", if (area.areaId == 0) "" else area.areaId)
                    .put("timevalue", timeunit)
                    .put(
                        "musicaltypename",
                        if (requireView().findViewById<RTextView>(R.id.select_type).text.toString() == "乐器类型") "" else requireView().findViewById<RTextView>(
                            R.id.select_type
                        ).text.toString()
                    )
                    .put("roomname", requireView().findViewById<EditText>(R.id.search_text).text.toString())
                    .put("memberCode", User.get().tenant.memberCode).toString()
            )
            .executeList("getlist/P1001_4", object : OnOkGo<AsonArray<*>>() {
                override fun onSuccess(result: AsonArray<*>) {
                    // Ends the pull-to-refresh animation after a 500 ms delay, whichever action
                    // started the load.
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(500)
                    // Clearing before adding makes each reply replace the list; an empty reply
                    // shows the empty view instead of keeping the old rooms.
                    datas.clear()
                    datas.addAll(Ason.deserializeList(result, FaceRoom::class.java))
                    if (datas.size == 0) {
                        requireView().findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<TextView>(R.id.empty).visibility = View.GONE
                    }
                    adapter.notifyDataSetChanged()
                }

                override fun onError(s: String) {
                    XToast.normal(s)
                }
            })
    }

    /**
     * 获取乐器类型
     */
    private fun showPianoType() {
        // With nothing cached, this method only sends the type request and hands the reply to
        // PianoFaceFragmentShowPianoTypeClosure; the else branch shows the picker from typeDatas.
        if (typeDatas.size == 0) {
            HttpHelper.getInstance(mActivity)
                .setParams(
                    "queryParam",
                    XAsonUtils.getAson().put("paramtypename", "乐器类型").put("paramtype", 11).toString()
                )
                .setParams(
                    "sort", XAsonUtils.getArray()
                        .add(XAsonUtils.getAson().put("sortField", "ParamType").put("sortOrder", "desc").toAson())
                        .toString()
                )
                .setParams(
                    "paging",
                    XAsonUtils.getAson().put("enable", true).put("pageIndex", 0).put("pageSize", 1000).toString()
                )
                .executeData("getlist/10014", PianoFaceFragmentShowPianoTypeClosure(this))
        } else {
            SelectDialogHelper.showStringSelect(mActivity, typeDatas, "乐器类型",
                object : SelectDialogHelper.ObjectBack {
                    override fun onBack(result: String, index: Int) {
                        requireView().findViewById<RTextView>(R.id.select_type).text = result
                        // The loading dialog appears before the reload that uses the chosen type
                        // as its filter.
                        XDialog.getInstance(mActivity).showLoading("")
                        initData()
                    }
                })
        }
    }

    /**
     * 获取区域
     */
    private fun getArea() {
        // Areas are fetched only while the cache is empty; a failed fetch leaves it empty, so the
        // next tap tries again.
        if (areas.size == 0) {
            HttpHelper.getInstance(mActivity)
                .setParams(
                    "sort", XAsonUtils.getArray()
                        .add(XAsonUtils.getAson().put("sortField", "Area_Id").put("sortOrder", "desc").toAson())
                        .toString()
                )
                .setParams("areaMemo", "楼层")
                .executeList("getlist/P1005_1", object : OnOkGo<AsonArray<*>>() {
                    override fun onSuccess(result: AsonArray<*>) {
                        areas.clear()
                        // This entry is prepended with areaId 0 so that choosing it clears the
                        // area filter in initData; server areas follow from index 1.
                        val area = Area()
                        area.areaId = 0
                        area.areaname = "所有区域"
                        areas.add(area)
                        areas.addAll(Ason.deserializeList(result, Area::class.java))
                        showArea()
                    }

                    override fun onError(error: String) {

                    }
                })
        } else {
            showArea()
        }
    }

    private fun showArea() {
        if (areas.size > 0) {
            SelectDialogHelper.showCustomSelect(mActivity, areas, "选择区域",
                object : SelectDialogHelper.ObjectBack {
                    override fun onBack(result: String, index: Int) {
                        requireView().findViewById<RTextView>(R.id.select_area).text = result
                        // The dialog index lines up with areas, so index 0 selects the all-areas
                        // entry.
                        area = areas[index]
                        initData()
                    }
                })
        } else {
            XToast.normal("无可选择区域")
        }
    }

    /*
    * 上琴请求
    * */
    internal fun executeUpRequest(item: FaceRoom) {
        XDialog.getInstance(mActivity).showLoading("上琴申请中...")
        // Sends the room id, the member code, the current time as start time and the four resend
        // fields. The reply goes to PianoFaceFragmentExecuteUpRequestClosure together with item,
        // which the dialog listener classes use to resend for the same room.
        HttpHelper.getInstance(mActivity)
            .setParams(
                "usePnRoom", XAsonUtils.getAson().put("pnRoomId", item.pnRoomId).put(
                    "membercode",
                    User.get().tenant.memberCode
                ).put("assignType", 32)
                    .put("terminaltype", 5)
                    .put("startTime", XDateUtils.getFormatToday("yyyy-MM-dd HH:mm:ss"))
                    .put("timeunit", timeunit)
                    .put("isforce", isforce)
                    .put("timelong", timelong)
                    .put(
                        "specialruleId",
                        specialruleId
                    ).put("useModel", useModel).toString()
            )
            .executeWithNoDialog("optdata/P1011", PianoFaceFragmentExecuteUpRequestClosure(this, item))
    }

    /**
     * Sent as assignId by executeUpConfirm; it starts empty and is public, so it can be set from
     * outside before polling.
     */
    var assignId = ""
    /**
     * Polling settings: wait executetimesplit seconds between calls, make at most executecount
     * repeats, and count the repeats so far in executecurcount.
     */
    var executetimesplit = 1
    var executecount = 20
    var executecurcount = 0
    /**
     * Polls getdata/P1023 with the given usingmark and assignId. Each reply with resCode 1
     * schedules another call while executecurcount is below executecount; any other code, or an
     * error, shows the message and closes the loading dialog. With the defaults (1 s, 20, starting
     * at 0), that is the first call plus 20 repeats about one second apart, and then the timeout
     * toast appears.
     */
    internal fun executeUpConfirm(usingmark: Int) {
        XDialog.curDialog().setText("上琴准备....")
        HttpHelper.getInstance(mActivity)
            .setParams(
                "qsd", XAsonUtils.getAson().put("usingmark", usingmark).put("assignType", 12)
                    .put(
                        "assignId",
                        assignId
                    )
                    .toString()
            )
            .executeWithNoDialog("getdata/P1023", object : OnOkGo<Ason>() {
                override fun onSuccess(result: Ason) {
                    // A missing resCode reads as 0, so it takes the failure branch.
                    val resCode: Int? = result.get("resCode", 0)
                    if (resCode == null || resCode != 1) {
                        XToast.normal(result.get("resMsg", ""))
                        XDialog.disLoading()
                        return
                    } else if (executecurcount < executecount) {
                        XHandler.get().putTask(executetimesplit * 1000, object : XHandler.CallBack {
                            override fun onBack() {
                                // The counter is raised inside the delayed callback, just before
                                // the next call, so the limit counts calls actually made.
                                executecurcount++
                                executeUpConfirm(usingmark)
                            }
                        })
                    } else {
                        XToast.normal("响应超时，请确认设备状态")
                        XDialog.disLoading()
                    }
                }

                override fun onError(s: String) {
                    XDialog.disLoading()
                    XToast.normal(s)
                }
            })
    }

    /**
     * Maps a type name to a row and a status to a column of pianoPicList. For example, 三角钢琴 with
     * 预约 gives row 2, column 1; an unknown type falls to row 0.
     */
    private fun getPianoPic(type: String, status: String): Int {
        val typeCursor = when (type) {
            "打击乐" -> 1
            "三角钢琴" -> 2
            "无钢琴琴房" -> 3
            "双钢琴" -> 4
            "固定琴房" -> 5
            "大型乐器" -> 6
            "电子琴" -> 7
            "架子鼓" -> 8
            else -> 0
        }
        // Any status not listed maps to column 2.
        val statusCursor = when (status) {
            "空闲" -> 0
            "预约" -> 1
            "上琴", "临下琴", "临退结", "可空闲", "实验中", "申请中" -> 3
            else -> 2
        }
        // pianoPicList needs at least nine rows of at least four entries, or this index throws.
        return pianoPicList[typeCursor][statusCursor]
    }

    /**
     * Built when the fragment is constructed, before any adapter cell asks for a picture.
     */
    private val pianoPicList = PianoFaceFragmentPianoPicListClosure()
}
