/*
 * Shows a grid of rooms from the server, filtered by area, by name search text and by status, and
 * opens a room's video feed. initData fetches the full list into temp only while update is true;
 * dealData then rebuilds the status counts and copies the rows that pass the filters into datas,
 * which the adapter draws. showArea loads the area tree once and lets the user drill through it in
 * a dialog, using selectAreas as the path; picking a leaf sets areaId and refetches. getVideoUrl
 * asks for video parameters, stores a Device and opens one of two video screens.
 */
package lab.fragment.lab

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AbsListView
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import base.base.BaseFragment
import base.bean.piano.Area
import base.bean.piano.PianoRoom
import base.http.HttpHelper
import base.http.OnOkGo
import base.utils.SelectDialogHelper

import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.adapter.CommonAdapter
import com.base.adapter.ViewHolder
import com.base.utils.XAsonUtils
import com.base.utils.XSPUtils
import com.base.views.XDialog
import com.base.views.XToast
import com.bigkoo.pickerview.listener.OnBtnClickListener
import com.ruffian.library.widget.RTextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import ezVideo.Device

import lab.R
import lab.VideoControl2Activity
import lab.VideoControlActivity

class LabRoomListFragment : BaseFragment() {

    /**
     * Bound to datas and created in initView, so dealData must not run before initView.
     */
    private lateinit var adapter: CommonAdapter<PianoRoom>

    /**
     * Sent as the areaId query parameter; it is 0 until a leaf area is picked in showAreaList.
     */
    var areaId = 0

    /**
     * Only ever incremented, in getVideoUrl; onError retries only while it equals 1.
     */
    internal var getVideoCount = 0
    /**
     * Read from the activity in initView; it only chooses the title text here.
     */
    internal var roomListType = 0
    internal var titleText = ""

    internal val datas = mutableListOf<PianoRoom>()
    /**
     * Holds the last fetched full list; datas is the filtered subset of it that is displayed.
     */
    private val temp = arrayListOf<PianoRoom>()
    /**
     * True means the next initData refetches and dealData recounts statuses; refresh, the enter
     * key and a leaf area choice set it, and dealData clears it.
     */
    var update = true //是否刷新了数据，如果是需要更新状态
    /**
     * LinkedHashMap keeps insertion order, so the all-rooms entry comes first and statuses follow
     * in order of first appearance.
     */
    val statusCountMap = LinkedHashMap<String, Int>()
    /**
     * Each entry is "status count", built from statusCountMap in dealData.
     */
    val statusList = arrayListOf<String>()

    /**
     * Path of areas drilled into in the dialog; after the tree loads it starts with topArea.
     */
    internal var selectAreas = arrayListOf<Area>()
    /**
     * Root of the area tree; an empty children list means the tree has not been loaded yet.
     */
    internal var topArea = Area(0, "所有区域")
    private val pianoPicList = LabRoomListFragmentPianoPicListClosure()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_lab_list)
    }

    override fun initView() {
        // Cast to Number so any boxed numeric type stored by the activity converts to Int.
        roomListType = (mActivity.get("roomListType", 0) as Number).toInt()
        // Types 0 and -1 share a title; any unlisted type keeps the empty default.
        titleText = when (roomListType) {
            0 -> "实验室列表"
            1 -> "视频监控"
            -1 -> "实验室列表"
            7 -> "一键开门"
            16 -> "一键关灯"
            15 -> "一键开灯"
            20 -> "一键常开"
            21 -> "一键恢复"
            8 -> "应急开门"
            34 -> "开风扇"
            35 -> "关风扇"
            else -> titleText
        }

        requireView().findViewById<TextView>(R.id.title_text).text = titleText

        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener {
            backTo()
        }

        // 下拉刷新
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            update = true
            initData() // 获取数据的方法
        }

        //选择区域
        requireView().findViewById<RTextView>(R.id.select_area).setOnClickListener {
            showArea()
        }

        //选择状态
        requireView().findViewById<RTextView>(R.id.select_type).setOnClickListener(LabRoomListFragmentInitViewClosure4(this))

        //搜索栏
        val imm = mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The listener returns false, so keys still reach the EditText.
        requireView().findViewById<EditText>(R.id.search_text).setOnKeyListener { _, keyCode, event ->
            when (keyCode) {
                // Acting only on ACTION_DOWN keeps one enter press from fetching twice, once for
                // down and once for up.
                KeyEvent.KEYCODE_ENTER -> if (event.action == KeyEvent.ACTION_DOWN) {
                    // 收起键盘
                    if (imm.isActive) {
                        imm.hideSoftInputFromWindow(
                            requireView().findViewById<EditText>(R.id.search_text).applicationWindowToken, 0
                        )
                    }
                    update = true
                    initData()
                }
            }
            false
        }

        adapter = object : CommonAdapter<PianoRoom>(mActivity, datas, R.layout.layout_item_lab_room){
            override fun convert(helper: ViewHolder, item: PianoRoom) {
                helper.setText(R.id.name, item.roomname)
                // An empty membername falls back to showing the status name.
                helper.setText(R.id.type, if (item.membername == "") item.statusname else item.membername)
                helper.setImageResource(R.id.image, getPianoPic(item.statusname))
                helper.setText(R.id.desc, item.hname)
            }
        }

        requireView().findViewById<GridView>(R.id.gridView).run {
            adapter = this@LabRoomListFragment.adapter
            onItemClickListener = LabRoomListFragmentInitViewClosure7(this@LabRoomListFragment)

            setOnScrollListener(object : AbsListView.OnScrollListener {
                override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                }

                override fun onScroll(
                    view: AbsListView,
                    firstVisibleItem: Int,
                    visibleItemCount: Int,
                    totalItemCount: Int
                ) {
                    // The back-to-top button shows once the first visible item index reaches 20.
                    if (firstVisibleItem >= 20) {
                        requireView().findViewById<ImageView>(R.id.backTop).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<ImageView>(R.id.backTop).visibility = View.GONE
                    }
                }
            })
        }

        requireView().findViewById<ImageView>(R.id.backTop).setOnClickListener {
            requireView().findViewById<GridView>(R.id.gridView).smoothScrollToPositionFromTop(0, 0)
        }
    }

    public override fun initData() {
        // With update false this skips the network and only reapplies the filters to temp.
        if (update) {
            HttpHelper
                .getInstance(mActivity)
                .setParams("sort", XAsonUtils.getArray().add(XAsonUtils.getAson().put("sortField", "RoomName").put("sortOrder", "asc").toAson()).toString())
                .setParams("paging", XAsonUtils.getAson().put("enable", true).put("pageIndex", 0).put("pageSize", 1000).toString())
                .setParams("queryParam", XAsonUtils.getAson().put("areaId", areaId).put("roomname", requireView().findViewById<EditText>(R.id.search_text).text.toString()).toString())
                .executeData("getlist/P1001_1", object : OnOkGo<Ason>() {
                    override fun onSuccess(result: Ason) {
                        // The refresh indicator is finished on both success and error so it never
                        // stays spinning.
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(500)

                        temp.clear()
                        temp.addAll(Ason.deserializeList(result["rows"], PianoRoom::class.java))
                        // Kept true so dealData recounts statuses for the new rows.
                        update = true
                        dealData()
                    }

                    override fun onError(s: String) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(500)
                        XToast.normal(s)
                    }
                })
        } else {
            dealData()
        }
    }

    /**
     * Counting covers every row of temp before the filters run, so counts ignore search text and
     * status. Example: temp holds two "空闲" rooms and one "预约" room, giving {全部实验室: 3, 空闲: 2, 预约:
     * 1}.
     */
    private fun dealData() {
        if (update) {
            statusCountMap.clear()
            statusCountMap["全部实验室"] = 0
        }
        datas.clear()
        for (pianoRoom in temp) {
            if (update) {
                if (statusCountMap.containsKey(pianoRoom.statusname)) {
                    statusCountMap[pianoRoom.statusname] = statusCountMap[pianoRoom.statusname]!! + 1
                } else {
                    statusCountMap[pianoRoom.statusname] = 1
                }
                statusCountMap["全部实验室"] = statusCountMap["全部实验室"]!! + 1
            }

            // Blank search text keeps every room; otherwise the room name must contain the text.
            if (requireView().findViewById<EditText>(R.id.search_text).text.toString() != "" && pianoRoom.roomname
                    .contains(requireView().findViewById<EditText>(R.id.search_text).text.toString()).not()
            ) {
                continue
            }
            // select_type holds "status count", so its first space-separated token is the status;
            // "空闲 2" gives "空闲". The all-rooms token skips this filter.
            if (requireView().findViewById<RTextView>(R.id.select_type).text.toString().split(" ")[0] != "全部实验室" && pianoRoom.statusname != requireView().findViewById<RTextView>(R.id.select_type).text.toString().split(" ")[0]) {
                continue
            }
            datas.add(pianoRoom)
        }
        if (update) {
            statusList.clear()
            for (status in statusCountMap.keys) {
                // Rewrites the selected label with the new count, so "空闲 2" becomes "空闲 5" if the
                // fresh data has five.
                if (requireView().findViewById<RTextView>(R.id.select_type).text.toString().split(" ")[0] == status) {
                    requireView().findViewById<RTextView>(R.id.select_type).text =
                        status + " " + statusCountMap[status]
                }
                statusList.add(status + " " + statusCountMap[status])
            }
        }
        // Cleared so a later initData without a refresh only re-filters.
        update = false
        // The empty-state text shows when no row passes the filters.
        if (datas.size == 0) {
            requireView().findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.empty).visibility = View.GONE
        }
        adapter.notifyDataSetChanged()
    }

    private fun showArea() {
        // The tree is fetched only once; later clicks reopen the dialog at the last drilled level.
        if (topArea.chlidren.size == 0) {
            HttpHelper.getInstance(mActivity).executeData("getlist/treeArea", object : OnOkGo<Ason>() {
                override fun onSuccess(result: Ason) {
                    topArea.chlidren.clear()
                    topArea.chlidren.addAll(parseArea(result.getJsonArray("rows")))
                    selectAreas.clear()
                    // After loading, the path holds only topArea, so dialog titles begin with its
                    // name.
                    selectAreas.add(topArea)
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
            if (selectAreas.size == 0) {
                showAreaList(topArea.chlidren)
            } else {
                showAreaList(selectAreas.last().chlidren)
            }
        }
    }

    /**
     * Recursive, with one call per nesting level; missing names and memos default to "".
     */
    private fun parseArea(children: AsonArray<Ason>): List<Area> {
        val areas = arrayListOf<Area>()
        for (ason in children) {
            val area = Area()
            area.areaId = ason.getInt("areaId")
            area.areamemo = ason.getString("areamemo", "")
            area.areaname = ason.getString("areaname", "")
            val jsonArray = ason.getJsonArray("children")
            area.chlidren = parseArea(jsonArray)
            areas.add(area)
        }
        return areas
    }

    private fun showAreaList(mArea: List<Area>) {
        // Joins the path names with "/", e.g. a path of topArea then an area named A gives
        // "所有区域/A".
        var title = ""
        for ((index, area) in selectAreas.withIndex()) {
            title += if (index == 0) "" else "/"
            title += area.areaname
        }
        if (selectAreas.size == 0) {
            title = "选择区域"
        }
        // The left button reads cancel when the path is empty, otherwise it goes back a level.
        SelectDialogHelper.showCustomSelect(mActivity, mArea, if (selectAreas.size == 0) "取消" else "删退", "确定", title,
            OnBtnClickListener { success ->
                if (success) { //退一层
                    // Pops the last path entry and reopens the parent level; with an empty path
                    // nothing happens.
                    if (selectAreas.size > 0) {
                        selectAreas.remove(selectAreas.last())
                        if (selectAreas.size == 0) {
                            showAreaList(topArea.chlidren)
                        } else {
                            showAreaList(selectAreas.last().chlidren)
                        }
                    }

                }
            },
            object : SelectDialogHelper.ObjectBack {
                override fun onBack(msg: String, position: Int) {
                    val area = mArea[position]
                    // A leaf ends the choice: the label becomes the path plus the chosen name and
                    // the list refetches. A non-leaf is pushed onto the path and its children are
                    // shown.
                    if (area.chlidren.size == 0) {
                        requireView().findViewById<RTextView>(R.id.select_area).text =
                            (if (title == "选择区域") "" else title + "/") + msg
                        areaId = area.areaId
                        update = true
                        initData()
                    } else {
                        selectAreas.add(area)
                        showAreaList(selectAreas.last().chlidren)
                    }
                }
            })
    }

    /**
     * Requests video parameters for one room, without showing a loading dialog, and turns the
     * response into a Device.
     */
    internal fun getVideoUrl(value: PianoRoom) {
        getVideoCount++
        HttpHelper.getInstance(mActivity).setParams("pnRoomId", value.pnRoomId)
            .executeWithNoDialog("getdata/mourl", object : OnOkGo<Ason>() {
                override fun onSuccess(result: Ason) {
                    XDialog.disLoading()
                    val device = Device().apply {
                        accessToken = result.getString("token")
                        serial = result.getString("deviceSerial")
                        verifyCode = result.getString("key")
                        channelNo = result.getInt("channelNo")
                        name = value.roomname
                        url = result.getString("url")
                        voice = result.getBool("isVoice")
                    }
                    // New-style monitors open VideoControl2Activity without checking url;
                    // otherwise a non-empty url is required, or a toast is shown instead.
                    if (result.getBool("isNewMonitor")) {
                        XSPUtils.put("device", device)
                        mActivity.turnTo(VideoControl2Activity::class.java)
                    } else {
                        if (!TextUtils.isEmpty(device.url)) {
                            XSPUtils.put("device", device)
                            mActivity.turnTo(VideoControlActivity::class.java)
                        } else {
                            XToast.normal("该房间视频监控不可用")
                        }
                    }
                }

                override fun onError(error: String) {
                    // The first failure retries with the same room; later failures close the
                    // loading dialog and show the error.
                    if (getVideoCount == 1) {
                        getVideoUrl(value)
                    } else {
                        XDialog.disLoading()
                        XToast.normal(error)
                    }
                }
            })
    }

    /**
     * Maps a status name to an index 0 to 3 in pianoPicList; several in-use statuses share 3, and
     * any unlisted status maps to 2.
     */
    private fun getPianoPic(status: String): Int {
        val index = when (status) {
            "空闲" -> 0
            "预约" -> 1
            "上琴" -> 3
            "临下琴" -> 3
            "临退结" -> 3
            "可空闲" -> 3
            "实验中" -> 3
            "申请中" -> 3
            else -> 2
        }
        return pianoPicList[index]
    }
}
