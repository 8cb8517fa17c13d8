/*
 * Shows a grid of devices loaded from "getlist/10007", which the user can narrow by a device type
 * picked from the "getlist/10014" list and by a name typed into the search box. initView sets up
 * the lists, the adapter and all listeners, so it must run before initData, dealData or getArea
 * touch those lateinit fields. initData asks the server only while update is true and stores the
 * rows in temp. dealData then copies the matching rows into datas, which the adapter draws, and
 * clears update. Tapping a cell puts that room into the activity under "pianoRoomItem" and
 * switches to the details fragment.
 */
package piano.fragment.equipment

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import base.base.BaseFragment
import base.bean.piano.PianoDevice
import base.bean.piano.PianoRoom
import base.bean.piano.PianoRoomType
import base.http.HttpHelper
import base.http.OnOkGo
import base.utils.SelectDialogHelper

import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.adapter.CommonAdapter
import com.base.adapter.ViewHolder
import com.base.utils.XAsonUtils
import com.base.views.XToast
import com.ruffian.library.widget.RTextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import piano.R

/**
 * 设备列表
 */
class EquipmentListFragment : BaseFragment() {

    /**
     * Bound to the datas list object itself, so dealData changes datas in place and calls
     * notifyDataSetChanged instead of replacing the list.
     */
    private lateinit var adapter: CommonAdapter<PianoRoom>
    /**
     * The chosen device type; its paramId is sent as devicetypeId in every list request. It is
     * replaced only from showArea.
     */
    internal var area: PianoRoomType = PianoRoomType()
    /**
     * Cached device types; while it is empty, each tap on the type selector fetches them again.
     */
    internal lateinit var areas: MutableList<PianoRoomType>
    internal lateinit var datas: MutableList<PianoRoom>
    private lateinit var pianoDoor: MutableList<PianoDevice> //冗余字段，未使用

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_equipment_list)
    }

    override fun initView() {
        view.findViewById<TextView>(R.id.title_text).text = "设备列表"
        view.findViewById<LinearLayout>(R.id.title_back).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                backTo()
            }
        })

        /**
         * 初始化
         */
        areas = ArrayList()
        // Created before the adapter below, which keeps a reference to this list.
        datas = ArrayList()
        pianoDoor = ArrayList()

        /**
         * 刷新
         */
        view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object : OnRefreshListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Forces a fresh server request instead of just re-filtering the cached rows in
                // temp.
                update = true
                initData()
            }
        })

        /**
         * 选择区域
         */
        view.findViewById<RTextView>(R.id.select_area).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                getArea()
            }
        })

        val inputManager = mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        /**
         * 搜索
         */
        view.findViewById<EditText>(R.id.search_text).setOnKeyListener(object : View.OnKeyListener{
            override fun onKey(p0: View?, p1: Int, p2: KeyEvent?): Boolean {
                // Reacts to Enter only on ACTION_DOWN, so one key press triggers a single load
                // rather than a second one on ACTION_UP.
                if(p1 == KeyEvent.KEYCODE_ENTER){
                    if (p2?.action == KeyEvent.ACTION_DOWN){
                        if (inputManager.isActive){
                            inputManager.hideSoftInputFromWindow(view.findViewById<EditText>(R.id.search_text).applicationWindowToken, 0)
                        }
                        // update is not set here, so after a completed load this only re-filters
                        // temp locally by the new text; a server query with the text happens only
                        // when update is still true.
                        initData()
                    }
                }
                // Returning false lets the EditText still handle the key event itself.
                return false
            }
        })

        adapter = object : CommonAdapter<PianoRoom>(mActivity, datas, R.layout.layout_item_piano_room) {
            override fun convert(helper: ViewHolder, item: PianoRoom) {
                helper.setText(R.id.name, item.devicename)
                helper.setImageResource(R.id.image, R.drawable.ic_piano_normal_blue_24dp)
            }
        }

        view.findViewById<GridView>(R.id.gridView).adapter = adapter

        view.findViewById<GridView>(R.id.gridView).setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                // The grid position indexes datas directly, because the adapter draws exactly that
                // list.
                mActivity.put("pianoRoomItem", datas[p2])
                toggleTo(EquipmentListDetailsFragment::class.java)
            }
        })

        view.findViewById<GridView>(R.id.gridView).setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScroll(
                p0: AbsListView?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {
                // p1 is the first visible position: the back-to-top button appears once item 20 or
                // later is at the top, and hides again below that.
                if (p1 < 20) {
                    view.findViewById<ImageView>(R.id.backTop).visibility = View.GONE
                }else{
                    view.findViewById<ImageView>(R.id.backTop).visibility = View.VISIBLE
                }
            }

            override fun onScrollStateChanged(p0: AbsListView?, p1: Int) {

            }

        })
        view.findViewById<ImageView>(R.id.backTop).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                view.findViewById<GridView>(R.id.gridView).smoothScrollToPositionFromTop(0, 0)
            }

        })
    }

    /**
     * 是否需要更新
     */
    var update = true

    /**
     * The last full server result; dealData filters from it without a new request.
     */
    private val temp = ArrayList<PianoRoom>() //设备数据

    val statusCountMap = LinkedHashMap<String, Int>()

    val statusList = ArrayList<String>()

    /**
     * Requests one page of up to 1000 rooms sorted by RoomName descending, filtered by the chosen
     * type and the current search text. When update is false, it only re-runs the local filter.
     */
    override fun initData() {
        if (update) {
            HttpHelper.getInstance(mActivity)
                .setParams("sort", XAsonUtils.getArray().add(XAsonUtils.getAson().put("sortField", "RoomName").put("sortOrder", "desc").toAson()).toString())
                .setParams("paging", XAsonUtils.getAson().put("enable", '1').put("pageIndex", 0).put("pageSize", 1000).toString())
                .setParams("queryParam", XAsonUtils.getAson().put("devicetypeId", area.paramId).put("devicename", view.findViewById<EditText>(R.id.search_text).text.toString()).toString())
                .executeData("getlist/10007", object : OnOkGo<Ason>() {
                    override fun onSuccess(result: Ason) {
                        // Stops the pull-to-refresh spinner whether or not the user pulled. The
                        // same call is made on error.
                        view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(500)
                        temp.clear()
                        temp.addAll(Ason.deserializeList(result["rows"] as AsonArray<Ason>, PianoRoom::class.java))
                        update = true
                        dealData()

                    }

                    // temp, datas and update are left unchanged, so the grid keeps its old rows
                    // and the next initData asks the server again.
                    override fun onError(s: String) {
                        view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(500)
                        XToast.normal(s)
                    }

                })
        }else{
            dealData()
        }
    }

    /**
     * Rebuilds datas from temp: with search text "A1", a room named "A12" is kept and "B1" is
     * dropped. An empty search keeps every row. The match uses a plain String.contains, which is
     * case-sensitive.
     */
    private fun dealData() {
        datas.clear()
        for (room in temp) {
            if (view.findViewById<EditText>(R.id.search_text).text.toString() != ""){
                if (room.devicename.contains(view.findViewById<EditText>(R.id.search_text).text.toString())){
                    datas.add(room)
                }
            }else {
                datas.add(room)
            }
        }
        // Later searches filter temp until something sets update back to true.
        update = false

        // Shows the empty label whenever no row survives the filter, including when the server
        // returned none.
        if (datas.size == 0) {
            view.findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
        } else {
            view.findViewById<TextView>(R.id.empty).visibility = View.GONE
        }

        adapter.notifyDataSetChanged()
    }

    /**
     * 设备类型
     */
    private fun getArea() {
        // Only asks the server when no types are cached. A failed request shows nothing, and an
        // empty result leaves areas empty, so the next tap tries again.
        if (areas.size == 0) {
            HttpHelper.getInstance(mActivity)
                .setParams("sort", XAsonUtils.getArray().add(XAsonUtils.getAson().put("sortField", "ParamType").put("sortOrder", "desc").toAson()).toString())
                .setParams("paging", XAsonUtils.getAson().put("enable", '1').put("pageIndex", 0).put("pageSize", 1000).toString())
                .setParams("queryParam", XAsonUtils.getAson().put("paramtype", "12").toString())
                .executeData("getlist/10014", object : OnOkGo<Ason>() {
                    override fun onSuccess(result: Ason) {
                        areas.clear()
                        areas.addAll(Ason.deserializeList(result["rows"] as AsonArray<Ason>, PianoRoomType::class.java))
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
     * Opens the selection dialog over the cached types. The chosen index maps back into areas,
     * because the dialog is given that same list.
     */
    private fun showArea() {
        if (areas.size > 0) {
            SelectDialogHelper.showCustomSelect(mActivity, areas, "选择类型", object : SelectDialogHelper.ObjectBack {
                override fun onBack(paramName: String?, index: Int) {
                    view.findViewById<RTextView>(R.id.select_area).text = paramName
                    area = areas[index]
                    // Setting update before initData makes the new type's devicetypeId reach the
                    // server instead of only re-filtering the old rows.
                    update = true
                    initData()
                }

            })
        } else {
            // Reached when the type request returned no rows.
            XToast.normal("无可选择区域")
        }
    }

    private val pianoPicList = EquipmentListFragmentPianoPicListClosure()
    private fun getPianoPic(name: String, equipStatus: String): Int {
        var n = 0
        var s = 0
        when (name) {
            "无钢琴琴房" -> {
                n = 3
            }
            "打击乐" -> {
                n = 1
            }
            "三角钢琴" -> {
                n = 2
            }
            "双钢琴" -> {
                n = 4
            }
            "固定琴房" -> {
                n = 5
            }
            "大型乐器" -> {
                n = 6
            }
            "电子琴" -> {
                n = 7
            }
            "架子鼓" -> {
                n = 8
            }
        }

        when(equipStatus){
            "空闲" -> {
                s = 0
            }
            "预约" -> {
                s = 1
            }
            "上琴", "临下琴", "临退结", "可空闲", "实验中", "申请中" -> {
                s = 3
            }
            else -> {
                s = 2
            }
        }

        return pianoPicList[n][s]
    }
}
