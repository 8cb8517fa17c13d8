/*
 * Shows a grid of piano rooms loaded from the server, which the user can narrow by area, by a
 * substring of the room name and by status, with a count of rooms for each status. initView wires
 * the widgets and reads roomListType from the host activity; that value picks the title and, for
 * types 85 and 36, the endpoint or a preset area. initData fetches rows into temp when update is
 * true, then dealData filters temp into datas, rebuilds the status counts and clears update; with
 * update false only the local filtering runs again. Areas load lazily on the first tap of the area
 * selector, and getVideoUrl turns a room into a Device saved in XSPUtils before opening a video
 * screen.
 */
package piano.fragment.piano

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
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
import base.bean.main.User
import base.bean.piano.Area
import base.bean.piano.PianoDevice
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
import com.base.utils.XUtils
import com.base.views.XDialog
import com.base.views.XToast
import com.ruffian.library.widget.RTextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import ezVideo.Device

import piano.R
import piano.VideoControl2Activity
import piano.VideoControlActivity

class PianoRoomListFragment : BaseFragment() {

    /**
     * Read from the host activity in initView (default 0); it picks the title, and type 85 also
     * changes the endpoint and adds memId to the query.
     */
    internal var roomListType = 0
    internal var titleText = ""

    /**
     * Empty until the first successful area request; after that, index 0 is always the synthetic
     * 所有区域 entry with areaId 0.
     */
    internal lateinit var areas: MutableList<Area>
    /**
     * The current area filter; its areaId is sent as queryParam.areaId on every fetch.
     */
    internal var area = Area()
    /**
     * The adapter is bound to this exact list, so it is only cleared and refilled in place, never
     * reassigned after initView.
     */
    internal lateinit var datas: MutableList<PianoRoom>
    private lateinit var adapter: CommonAdapter<PianoRoom>
    internal lateinit var alertDialog3: AlertDialog
    /**
     * Door options for showMutilAlertDialog; dialog row i maps to pianoDoor[i], so the order must
     * stay fixed while the dialog is open.
     */
    internal lateinit var pianoDoor: MutableList<PianoDevice>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_piano_list)
    }

    override fun initView() {
        roomListType = mActivity.get("roomListType", 0)
        // Any value not listed leaves titleText empty.
        when(roomListType) {
            0 -> titleText = "琴房列表"
            1 -> titleText = "视频监控"
            7 -> titleText = "一键开门"
            8 -> titleText = "应急开门"
            15 -> titleText = "一键开灯"
            16 -> titleText = "一键关灯"
            20 -> titleText = "一键常开"
            21 -> titleText = "一键恢复"
            85 -> titleText = "专属琴房"
            34 -> titleText = "开风扇"
            35 -> titleText = "关风扇"
            36 -> titleText = "教师开门"
        }
        // Type 85 hides the status selector and switches to the exclusive-room endpoint; this runs
        // before any initData call, so the first fetch already uses it.
        if(roomListType == 85) {
            val selectType = requireView().findViewById<RTextView>(R.id.select_type)
            selectType.visibility = View.GONE
            initDataUrl = "getlist/P1001_zs"
        }
        val titleView = requireView().findViewById<TextView>(R.id.title_text)
        titleView.text = titleText
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }

        // memo is expected as "id,name", e.g. "12,二楼" gives areaId 12 and label 二楼; the default
        // "0," splits into ["0", ""], so areaId becomes 0 with an empty label; a memo that is not
        // a CharSequence makes the cast throw.
        if (roomListType == 36) {
            val o1 = mActivity.get<Any>("memo", "0,")
            val sequence = o1 as CharSequence

            val list = sequence.split(Regex(","))
            area = Area()
            if(list.size > 1) {
                area.areaId = XUtils.convertToInt(list[0])
                val view1 = requireView().findViewById<RTextView>(R.id.select_area)
                view1.text = list[1]
            } else {
                area.areaId = 0
                val view1 = requireView().findViewById<RTextView>(R.id.select_area)
                view1.text = ""
            }
        }

        // Created before the adapter so that the adapter holds this datas instance.
        areas = mutableListOf()
        datas = mutableListOf()
        pianoDoor = mutableListOf()
        // Pull-to-refresh sets update so initData goes to the server instead of only filtering
        // cached rows again.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener { _: RefreshLayout ->
            update = true
            initData()
        }
        requireView().findViewById<RTextView>(R.id.select_area).setOnClickListener { getArea() }
        requireView().findViewById<RTextView>(R.id.select_type).setOnClickListener(PianoRoomListFragmentInitViewClosure4(this))

        val systemService = mActivity.getSystemService(Context.INPUT_METHOD_SERVICE)
        val inputManager = systemService as InputMethodManager
        // Enter on ACTION_DOWN hides the keyboard and refetches; returning false lets the EditText
        // still handle the key itself.
        requireView().findViewById<EditText>(R.id.search_text).setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    if (inputManager.isActive) {
                        inputManager.hideSoftInputFromWindow(
                            requireView().findViewById<EditText>(R.id.search_text).applicationWindowToken,
                            0
                        )
                    }
                    update = true
                    initData()
                }
            }
            false
        }

        // The second line shows the member name when one is set, otherwise the status; the picture
        // uses the real status only when roomstatustypename is 正常, otherwise 不正常, which
        // getPianoPic maps to column 2.
        adapter = object : CommonAdapter<PianoRoom>(mActivity, datas, R.layout.layout_item_piano_room) {
            override fun convert(helper: ViewHolder, item: PianoRoom) {
                helper.setText(R.id.name, item.roomname)
                helper.setText(R.id.type, if (item.membername == "") item.statusname else item.membername)
                helper.setImageResource(
                    R.id.image, getPianoPic(
                        item.musicaltypename,
                        if(item.roomstatustypename == "正常") item.statusname else "不正常"
                    )
                )
            }
        }
        requireView().findViewById<GridView>(R.id.gridView).adapter = adapter
        requireView().findViewById<GridView>(R.id.gridView).onItemClickListener = PianoRoomListFragmentInitViewClosure7(this)

        requireView().findViewById<GridView>(R.id.gridView).setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {//状态改变
                //scrollState 有三种状态，分别是SCROLL_STATE_FLING（滑动）  SCROLL_STATE_IDLE（停止滑动）  SCROLL_STATE_TOUCH_SCROLL（触摸滑动）
            }

            override fun onScroll(
                view: AbsListView,
                firstVisibleItem: Int,
                visibleItemCount: Int,
                totalItemCount: Int
            ) {
                // The back-to-top button appears once the first visible cell is index 20 or later.
                if (firstVisibleItem >= 20) {
                    val view1 = requireView().findViewById<ImageView>(R.id.backTop)
                    view1.visibility = View.VISIBLE
                } else {
                    val view1 = requireView().findViewById<ImageView>(R.id.backTop)
                    view1.visibility = View.GONE
                }
            }
        })
        requireView().findViewById<ImageView>(R.id.backTop).setOnClickListener {
            requireView().findViewById<GridView>(R.id.gridView).smoothScrollToPositionFromTop(0, 0)
        }
    }

    /**
     * Holds the last unfiltered server result; dealData always filters from here, so changing the
     * search text or the selected status works without a new request.
     */
    private val temp = ArrayList<PianoRoom>()
    /**
     * With update set, it sends one page of up to 1000 rows sorted by RoomName ascending, filtered
     * by areaId, roomname and, for type 85, the current user's memberId; otherwise it only runs
     * dealData on the cached rows.
     */
    public override fun initData() {
        if (update) {
            val utils = XAsonUtils.getAson().put(
                "areaId", area.areaId
            ).put("roomname", requireView().findViewById<EditText>(R.id.search_text).text.toString())
            if (roomListType == 85) {
                val user = User.get()
                utils.put(
                    "memId",user.tenant.memberId)
            }
            HttpHelper.getInstance(mActivity)
                .setParams(
                    "sort",
                    XAsonUtils.getArray().add(
                        XAsonUtils.getAson()
                            .put("sortField", "RoomName")
                            .put("sortOrder", "asc").toAson()
                    ).toString())
                .setParams(
                    "paging",
                    XAsonUtils.getAson()
                        .put("enable", true)
                        .put("pageIndex", 0)
                        .put("pageSize", 1000).toString()
                )
                .setParams(
                    "queryParam",
                    utils.toString()
                )
                .executeData(initDataUrl, object : OnOkGo<Ason>() {

                    override fun onSuccess(result: Ason) {
                        // Called on both success and error so the pull-to-refresh spinner always
                        // stops.
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(500)
                        temp.clear()
                        // Replaces the cache completely; a response whose "rows" is not an
                        // AsonArray makes the cast throw.
                        temp.addAll(Ason.deserializeList(
                                result["rows"] as AsonArray<*>, PianoRoom::class.java
                            ) as MutableList<PianoRoom>
                        )
                        // Kept true so that dealData recounts the statuses; dealData itself clears
                        // the flag afterwards.
                        update = true
                        dealData()
                    }

                    override fun onError(error: String) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(500)
                        XToast.normal(error)
                    }
                })
        } else {
            dealData()
        }
    }

    private fun dealData() {
        if (update) {
            // LinkedHashMap keeps 全部琴房 first and the other statuses in the order they first appear
            // in temp.
            statusCountMap.clear()
            statusCountMap["全部琴房"] = 0
        }
        datas.clear()
        for (room in temp) {
            // Counting runs before the name and status filters, so the counts cover every fetched
            // room, not only the visible ones.
            if (update) {
                if (statusCountMap.containsKey(room.statusname)) {
                    statusCountMap[room.statusname] = statusCountMap[room.statusname]!! + 1
                } else {
                    statusCountMap[room.statusname] = 1
                }
                statusCountMap["全部琴房"] = statusCountMap["全部琴房"]!! + 1
            }
            // An empty search box keeps every room; otherwise the room name must contain the typed
            // text.
            if (requireView().findViewById<EditText>(R.id.search_text).text.toString() != "") {
                if (room.roomname.contains(requireView().findViewById<EditText>(R.id.search_text).text.toString()))
                else continue
            }
            // The selector text looks like "空闲 3", so only the part before the first space is
            // compared with the room status; 全部琴房 lets every status through.
            if (!(requireView().findViewById<RTextView>(R.id.select_type).text.toString().split(" ")[0] == "全部琴房" ||
                        room.statusname == requireView().findViewById<RTextView>(R.id.select_type).text.toString().split(" ")[0])
            ) continue
            datas.add(room)
        }
        // For example, rows with two 空闲 and one 预约 give 全部琴房=3, 空闲=2, 预约=1, so statusList becomes
        // ["全部琴房 3", "空闲 2", "预约 1"], and a selector showing 空闲 is rewritten as "空闲 2".
        if (update) {
            statusList.clear()
            statusCountMap.keys.forEach { status ->
                if (requireView().findViewById<RTextView>(R.id.select_type).text.toString().split(" ")[0] == status
                ) {
                    requireView().findViewById<RTextView>(R.id.select_type).text = status + " " + statusCountMap[status]
                }
                statusList.add(status + " " + statusCountMap[status])
            }
        }
        // Cleared so that later calls to initData without a refresh only filter the cached temp
        // again.
        update = false
        // The empty-state label shows whenever the filters leave no rooms.
        if (datas.size == 0) {
            val view = requireView().findViewById<TextView>(R.id.empty)
            view.visibility = View.VISIBLE
        } else {
            val view = requireView().findViewById<TextView>(R.id.empty)
            view.visibility = View.GONE
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Default endpoint; initView replaces it for type 85 before the first fetch.
     */
    var initDataUrl = "getlist/P1001_1"
    /**
     * Areas are requested only while the list is empty, sorted by Area_Id descending with areaMemo
     * 楼层; errors are ignored, so areas stays empty and the next tap asks again.
     */
    private fun getArea() {
        if (areas.size == 0) {
            HttpHelper.getInstance(mActivity)
                .setParams(
                    "sort",
                    XAsonUtils.getArray().add(
                        XAsonUtils.getAson().put(
                            "sortField", "Area_Id"
                        ).put("sortOrder", "desc").toAson()
                    ).toString()
                )
                .setParams("areaMemo", "楼层")
                .executeList("getlist/P1005_1",object : OnOkGo<AsonArray<*>>() {

                    override fun onSuccess(result: AsonArray<*>) {
                        areas.clear()
                        val area = Area()
                        area.areaId = 0
                        area.areaname = "所有区域"
                        areas.add(area)
                        // The server areas follow the synthetic entry, so dialog positions line up
                        // with indexes into areas.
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

    /**
     * True means the next initData asks the server and dealData rebuilds the counts; dealData sets
     * it back to false.
     */
    var update = true
    val statusCountMap = LinkedHashMap<String, Int>()
    val statusList = ArrayList<String>()

    /**
     * position is passed with the checked door names and values to the confirm listener; checking
     * adds a door, and unchecking removes the first equal name and the first equal doorvalue.
     */
    fun showMutilAlertDialog(position: Int) {
        val items = arrayOfNulls<String>(pianoDoor.size)
        for (i in items.indices) {
            items[i] = pianoDoor[i].doorname//这里item是一个普通的字符串数组
        }
        val builder = AlertDialog.Builder(mActivity)
        builder.setTitle("选择门")
        val myString = ArrayList<String>()
        val myInt = ArrayList<Int>()
        // Passing null for checked items means every door starts unchecked.
        builder.setMultiChoiceItems(
            items, null,
            object : DialogInterface.OnMultiChoiceClickListener {
                override fun onClick(
                    di: DialogInterface,
                    i: Int, b: Boolean
                ) {
                    if (b) {
                        myString.add(items[i]!!)
                        myInt.add(pianoDoor[i].doorvalue)
                    } else {
                        myString.remove(items[i])
                        myInt.remove(pianoDoor[i].doorvalue)
                    }
                }
            })
        builder.setPositiveButton(
            "确定",PianoRoomListFragmentShowMutilAlertDialogClosure2(this,myString,position,myInt)
        )
        builder.setNegativeButton(
            "取消",
            object : DialogInterface.OnClickListener {
                override fun onClick(
                    dialog: DialogInterface,
                    which: Int
                ) {
                    // Dismisses through the field, which always holds the dialog created by the
                    // latest call.
                    alertDialog3.dismiss()
                }
            })
        // Reassigned on each call, so only the most recently shown dialog is held.
        alertDialog3 = builder.create()
        alertDialog3.show()
    }

    /**
     * The chosen position indexes areas directly; picking an area sets update and refetches at
     * once.
     */
    private fun showArea() {
        if (areas.size > 0) {
            SelectDialogHelper.showCustomSelect(
                mActivity, areas, "选择区域",
                object : SelectDialogHelper.ObjectBack {
                    override fun onBack(value: String, position: Int) {
                        val view = requireView().findViewById<RTextView>(R.id.select_area)
                        view.text = value
                        area = areas[position] as Area
                        update = true
                        initData()
                    }
                })
        } else {
            // Reached only when no area list has loaded yet.
            XToast.normal("无可选择区域")
        }
    }

    /**
     * Counts calls to getVideoUrl; onError retries only while the count equals 1, otherwise it
     * shows the error.
     */
    internal var getVideoCount = 0

    /**
     * On success it fills a Device from the response and saves it under "device"; isNewMonitor
     * opens VideoControl2Activity with no URL check, while the older screen opens only when url is
     * non-empty.
     */
    internal fun getVideoUrl(value: PianoRoom) {
        getVideoCount++
        HttpHelper.getInstance(mActivity)
            .setParams("pnRoomId", value.pnRoomId)
            .executeWithNoDialog("getdata/mourl", object : OnOkGo<Ason>() {

                override fun onSuccess(result: Ason) {
                    XDialog.disLoading()
                    val device = Device()
                    device.accessToken = result.getString("token")
                    device.serial = result.getString("deviceSerial")
                    device.verifyCode = result.getString("key")
                    device.channelNo = result.getInt("channelNo")
                    device.name = value.roomname
                    device.url = result.getString("url")
                    device.isVoice = result.getBool("isVoice")
                    //新的视频监控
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
     * getPianoPic reads this as a table, with rows chosen by instrument type and columns by
     * status.
     */
    private val pianoPicList = PianoRoomListFragmentPianoPicListClosure()

    // 按乐器类型选行、按状态选列，取对应图片资源
    private fun getPianoPic(type: String, status: String): Int {
        // For example, 三角钢琴 with 预约 gives t=2 and s=1, so pianoPicList[2][1]; an unknown type
        // stays at row 0.
        var t = 0
        var s = 0
        when (type) {
            "无钢琴琴房" -> t = 3
            "双钢琴" -> t = 4
            "打击乐" -> t = 1
            "架子鼓" -> t = 8
            "电子琴" -> t = 7
            "三角钢琴" -> t = 2
            "固定琴房" -> t = 5
            "大型乐器" -> t = 6
        }
        // Six in-use statuses share column 3, 空闲 is column 0, 预约 is column 1, and anything else,
        // including 不正常, falls to column 2.
        when (status) {
            "上琴", "临下琴", "临退结", "可空闲", "实验中", "申请中" -> s = 3
            "空闲" -> s = 0
            "预约" -> s = 1
            else -> s = 2
        }
        return pianoPicList[t][s]
    }
}
