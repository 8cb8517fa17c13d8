/*
 * Shows a paged, area-filtered, searchable grid of rooms. Depending on a mode set by sticky
 * EventBus events, a tapped room either gets a control request or is handed back to the previous
 * screen. Sticky Menu or String events arrive once onStart has registered the fragment; they set
 * deviceType and isOpen, update the title and call initData, which loads nothing while deviceType
 * is 0. PageRefreshLayout drives paging through loadData, and initData appends each page to datas,
 * which the adapter renders. Choosing an area and pressing enter in the search box both restart
 * paging through refresh().
 */
package piano.fragment.piano

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import base.base.BaseFragment
import base.bean.piano.Area
import base.bean.piano.Menu
import base.bean.piano.PianoRoom
import base.http.HttpHelper
import base.http.Https
import base.http.OnOkGo
import base.utils.PageRefreshLayout
import base.utils.SelectDialogHelper

import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.utils.XAsonUtils
import com.base.views.XDialog
import com.base.views.XToast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ruffian.library.widget.RTextView
import com.zhl.cbdialog.CBDialogBuilder

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import piano.R

class PianoDeviceRoomFragment : BaseFragment() {
    /**
     * 0 means no mode yet and blocks loading; 3 makes item taps send a control request, and any
     * other non-zero value makes taps return the room.
     */
    internal var deviceType = 0
    /**
     * Sent as isOpen in the control request; the Menu event always sets it together with
     * deviceType.
     */
    internal var isOpen = false
    /**
     * Backing list shared with the adapter; it is cleared only when page 1 arrives and is
     * otherwise appended to.
     */
    internal val datas = arrayListOf<PianoRoom>()
    private val adapter by lazy {
        object : BaseQuickAdapter<PianoRoom, BaseViewHolder>(R.layout.layout_item_piano_room, datas) {
            override fun convert(helper: BaseViewHolder, item: PianoRoom) {
                helper.setText(R.id.name, item.roomname)
                // Shows the member name, falling back to the status name when membername is empty.
                helper.setText(R.id.type, if (item.membername == "") item.statusname else item.membername)
                // Only rooms with the one roomstatustypename matched here pass their statusname;
                // any other room passes a fixed string that getPianoPic does not list, so it falls
                // to row 2.
                helper.setImageResource(R.id.image, getPianoPic(item.musicaltypename, if (item.roomstatustypename == "正常") item.statusname else "不正常"))
            }
        }
    }
    /**
     * Filled on the first area click; index 0 is a synthetic all-areas entry with areaId 0.
     */
    private val areas = mutableListOf<Area>()
    /**
     * Current filter, sent as areaId; the default Area() is used until the user picks one.
     */
    internal var area = Area()
    internal var showDialog = true
    private val pianoPicList = PianoDeviceRoomFragmentPianoPicListClosure()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_piano_device_list)
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        view!!.findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        view!!.findViewById<TextView>(R.id.title_text).text = ""
        view!!.findViewById<RTextView>(R.id.select_area).text = "所有区域"
        view!!.findViewById<EditText>(R.id.search_text).hint = "搜索琴房"
        view!!.findViewById<RTextView>(R.id.select_area).setOnClickListener { getArea() }
        view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).init(
            adapter, GridLayoutManager(mActivity, 3),
            object : base.utils.PageRefreshLayout.Opt {
                override fun loadData() {
                    showDialog = false
                    initData()
                }
            })
        // 21 items per page fill seven rows of the three-column grid.
        view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).pageSize = 21
        adapter.setOnItemClickListener { _, _, position ->
            if (deviceType == 3)
                // The title text set by onReceive is quoted in the confirmation prompt.
                XDialog.getInstance(mActivity).setWarm("确定执行 ${view!!.findViewById<TextView>(R.id.title_text).text} 操作？").setOnBtnClick(object : CBDialogBuilder.onDialogbtnClickListener {
                    override fun onDialogbtnClick(context: Context?, dialog: Dialog?, which: Int) {
                        // Only button index 0 sends the request; any other button just dismisses
                        // the dialog.
                        if (which == 0) {
                            Https.getInstance(mActivity)
                                .setParams(
                                    "eControl",
                                    Ason().put("value", datas[position].pnRoomId).put("type", deviceType).put("isOpen", isOpen).toString()
                                )
                                .executeData("/zxs/optdata/eControl", object : OnOkGo<String>() {
                                    override fun onSuccess(t: String) {
                                        XToast.normal("执行成功")
                                    }

                                    override fun onError(e: String) {
                                        XToast.normal(e)
                                    }

                                })
                        }
                    }
                }).show()
            else {
                // Posts the tapped room to any subscriber, then leaves this screen.
                EventBus.getDefault().post(datas[position])
                backTo()
            }
        }
        val inputManager: InputMethodManager = mActivity.getSystemService("input_method") as InputMethodManager
        view!!.findViewById<EditText>(R.id.search_text).setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    // Hides the soft keyboard before reloading so the results are visible.
                    if (inputManager.isActive) inputManager.hideSoftInputFromWindow(view!!.findViewById<EditText>(R.id.search_text).applicationWindowToken, 0)
                    view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                }
            }
            // Returning false leaves the key event unconsumed, so the EditText still handles it.
            false
        }
    }

    private fun getArea() {
        // Areas are fetched only once; if the request fails, onError leaves the list empty and the
        // next click tries again.
        if (areas.size == 0) {
            HttpHelper.getInstance(mActivity).setParams(
                "sort",
                XAsonUtils.getArray().add(XAsonUtils.getAson().put("sortField", "Area_Id").put("sortOrder", "desc").toAson()).toString()
            ).setParams("areaMemo", "楼层").executeList("getlist/P1005_1", object : OnOkGo<AsonArray<*>>() {
                override fun onSuccess(t: AsonArray<*>) {
                    areas.clear()
                    // The all-areas entry is prepended so list positions match the positions the
                    // select dialog reports in showArea.
                    areas.add(Area().apply {
                        areaId = 0
                        areaname = "所有区域"
                    })
                    areas.addAll(Ason.deserializeList(t, Area::class.java))
                    showArea()
                }

                override fun onError(e: String) {

                }

            })
        } else showArea()
    }

    @SuppressLint("SetTextI18n")
    private fun showArea() {
        if (areas.size > 0)
            SelectDialogHelper.showCustomSelect(mActivity, areas, "选择区域", object : SelectDialogHelper.ObjectBack {
                override fun onBack(category: String?, position: Int) {
                    view!!.findViewById<RTextView>(R.id.select_area).text = category
                    // Picking position 0 selects the areaId 0 entry, so the next load sends areaId
                    // 0.
                    area = areas[position]
                    view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                }
            })
        else XToast.normal("无可选择区域")
    }

    override fun initData() {
        // Nothing loads until an event has set a non-zero deviceType.
        if (deviceType == 0) return
        Https.getInstance(mActivity).setDefaultDialog(true).setDisDialog(true)
            .setParams(
                "queryParam",
                Ason().put("query", view!!.findViewById<EditText>(R.id.search_text).text.toString()).put("musicaltypeId", 59)
                    .put("areaId", area.areaId).toString()
            )
            .setParams("paging", Ason().put("pageIndex", view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex)
                .put("pageSize", view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).pageSize).toString())
            .setParams("sort", AsonArray<Ason>().apply {
                add(Ason().put("sortField", "RoomName").put("sortOrder", "asc"))
            }.toString())
            .executeData("/zxs/getlist/P1001_1", object : OnOkGo<Ason>() {
                override fun onSuccess(t: Ason) {
                    // Page 1 means a fresh load, so old rows are dropped before the new ones are
                    // appended; later pages extend the list.
                    if (
                        view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex == 1) datas.clear()
                    datas.addAll(Ason.deserializeList(t.getJsonArray("rows"), PianoRoom::class.java))
                    // Reports the server's total row count back to the paging layout.
                    view!!.findViewById<PageRefreshLayout>(R.id.pageLayout).success(t.getInt("total"))
                }

                override fun onError(e: String) {
                    XToast.normal(e)
                }

            })
    }

    override fun onStart() {
        super.onStart()
        // Registering delivers any pending sticky Menu or String event, which calls initData; the
        // check avoids registering twice when onStart runs again.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun onFinish() {
        super.onFinish()
        EventBus.getDefault().unregister(this)
    }

    @SuppressLint("SetTextI18n")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onReceive(menu: Menu) {
        // Removed so the same menu is not delivered again on a later registration.
        EventBus.getDefault().removeStickyEvent(menu)
        // Values 40 to 47 each set deviceType and isOpen; even values set isOpen true and odd
        // values false, and an unmatched value keeps the previous mode.
        when (menu.value) {
            "app:menus:40" -> {
                isOpen = true
                deviceType = 1
                menu.name = "选择琴房"

            }
            "app:menus:41" -> {
                isOpen = false
                deviceType = 1
                menu.name = "选择琴房"
            }
            "app:menus:42" -> {
                isOpen = true
                deviceType = 1
                menu.name = "选择琴房"
            }
            "app:menus:43" -> {
                isOpen = false
                deviceType = 1
                menu.name = "选择琴房"
            }
            "app:menus:44" -> {
                isOpen = true
                deviceType = 2
                menu.name = "选择琴房"
            }
            "app:menus:45" -> {
                isOpen = false
                deviceType = 2
                menu.name = "选择琴房"
            }
            "app:menus:46" -> {
                // Type 3 keeps the menu's own name, which becomes the title quoted in the
                // confirmation dialog.
                isOpen = true
                deviceType = 3
            }
            "app:menus:47" -> {
                isOpen = false
                deviceType = 3
            }
        }
        // The title is set from menu.name even when no branch matched, and the reload always runs.
        view!!.findViewById<TextView>(R.id.title_text).text = menu.name
        initData()
    }

    @SuppressLint("SetTextI18n")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onReceive(value: String) {
        when (value) {
            "selectRoom" -> {
                deviceType = 1
                view!!.findViewById<TextView>(R.id.title_text).text = "选择电子琴房"
                initData()
                // Only this value is removed from the sticky store; any other string stays sticky.
                EventBus.getDefault().removeStickyEvent(value)
            }
        }
    }

    // Icon is picked by instrument type (outer list) and room status (inner list)
    internal fun getPianoPic(type: String, status: String): Int {
        // Example: a type mapped to 4 with a status mapped to 0 returns pianoPicList[4][0];
        // unknown types use index 0 and unknown statuses use row 2.
        var position = when (type) {
            "三角钢琴" -> 2
            "打击乐" -> 1
            "无钢琴琴房" -> 3
            "双钢琴" -> 4
            "固定琴房" -> 5
            "大型乐器" -> 6
            "电子琴" -> 7
            "架子鼓" -> 8
            else -> 0
        }

        // Several statuses share row 3, so they all get the same icon column for a given type.
        val row = when (status) {
            "上琴" -> 3
            "空闲" -> 0
            "预约" -> 1
            "临下琴" -> 3
            "临退结" -> 3
            "可空闲" -> 3
            "实验中" -> 3
            "申请中" -> 3
            else -> 2
        }
        return pianoPicList[position][row]
    }
}
