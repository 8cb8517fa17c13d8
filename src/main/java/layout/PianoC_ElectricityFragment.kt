/*
 * Shows a searchable grid of piano rooms for power control and sends open or close commands for
 * chosen devices. initView wires the widgets and creates the lists. initData loads every room into
 * temp. dealData then counts rooms per status and filters temp into datas for the grid. The update
 * flag decides whether a refresh reloads from the server and recounts statuses, or only re-filters
 * rows already loaded. A device dialog records the chosen rows as index strings in selDevList, and
 * optDevClick turns those into device ids in selList before optDev posts the command.
 */
package layout

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AbsListView
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.base.BaseFragment
import base.bean.main.User
import base.bean.piano.Area
import base.bean.piano.PianoRoom as ControlElectricity
import base.bean.piano.ControlElectricityDev
import base.bean.piano.PianoDevice
import base.http.HttpHelper
import base.http.OnOkGo
import base.utils.SelectDialogHelper
import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.adapter.CommonAdapter
import com.base.adapter.RecyclerAdapter
import com.base.adapter.ViewHolder
import com.base.utils.XAsonUtils
import com.base.utils.XUtils
import com.base.utils.XViewHelper
import com.base.views.XDialog
import com.base.views.XToast
import com.ruffian.library.widget.RTextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import piano.R

class PianoC_ElectricityFragment : BaseFragment() {
    /**
     * Tag used by the debug log in dealData.
     */
    val TAG = "=C_ElectricityF="

    //需要传递过来的 功能类型
    private var roomListType : Int = 0

    /**
     * The same list instance is handed to the grid adapter, so it is cleared and refilled in
     * place, never reassigned.
     */
    internal lateinit var datas: MutableList<ControlElectricity>
    private lateinit var adapter: CommonAdapter<ControlElectricity>
    private var titleText = "" //标题
    internal var area: Area = Area()
    internal lateinit var areas: MutableList<Area>
    /**
     * Full, unfiltered result of the last room list load; dealData filters it into datas.
     */
    private val temp: ArrayList<ControlElectricity> = ArrayList()

    //是否更新类型统计/区域
    var update = true

    /**
     * A LinkedHashMap keeps insertion order, so "全部琴房" stays the first key because dealData
     * inserts it before counting.
     */
    val statusCountMap = LinkedHashMap<String, Int>()  //各状态名称对应的琴房数量
    val statusList = ArrayList<String>()  //名称+数量，第一个为全部琴房
    private var getVideoCount = 0

    lateinit private var pianoDoor : MutableList<PianoDevice>

    private val pianoPicList = PianoCElectricityFragmentPianoPicListClosure()

    // 设备数据源
    internal lateinit var devDatas: MutableList<ControlElectricityDev>
    // 设备适配器
    internal lateinit var devAdapter: RecyclerAdapter<ControlElectricityDev>
    //选中的设备list
    internal lateinit var selDevList: MutableList<String>
    /**
     * Device ids taken from the rows in selDevList; optDevClick rebuilds it just before each
     * request.
     */
    private lateinit var selList: MutableList<String>

    // 是否正在全选
    var isChoieAll = false

    //设备对话框标题 titleTextDialog
    internal var titleTextDialog = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_piano_list)
    }

    override fun initView() {
        // Falls back to 0 when the activity holds no "roomListType" value.
        roomListType = mActivity.get("roomListType",0) as Int
        when (roomListType) {
            0 -> titleText = "琴房列表"
            1 -> titleText = "视频监控"
            7 -> titleText = "一键开门"
            8 -> titleText = "应急开门"
            20 -> titleText = "一键常开"
            21 -> titleText = "一键恢复"
            15 -> titleText = "一键开灯"
            16 -> titleText = "一键关灯"
            34 -> titleText = "开风扇"
            35 -> titleText = "关风扇"
            36 -> titleText = "教师开门"
            79 -> titleText = "控电"
        }

        requireView().findViewById<TextView>(R.id.title_text).text = "控电"
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener{backTo()}

        // For type 36, memo holds "id,name", e.g. "12,Floor 3" gives areaId from "12" and the
        // label "Floor 3". The default "0," still splits into two parts, so the first branch runs
        // with an empty label.
        if(roomListType == 36) {
            val areas = mActivity.get("memo","0,") as String
            val match = Regex(",").split(areas)
            area = Area()
            if(match.size >1 ){
                area.areaId = XUtils.convertToInt(match[0])
                requireView().findViewById<RTextView>(R.id.select_area).text = match[1]
            }else{
                area.areaId = 0
                requireView().findViewById<RTextView>(R.id.select_area).text =""
            }
        }


        // These lateinit lists must be created here before initData, the dialogs or the adapters
        // touch them.
        areas = ArrayList()
        datas = ArrayList()
        devDatas = ArrayList()
        selDevList = ArrayList()
        selList = ArrayList()
        pianoDoor = ArrayList()

        //    刷新事件
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object : OnRefreshListener {
            // Forces a server reload and a fresh status count instead of only re-filtering temp.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                update = true
                initData()
            }
        })

        requireView().findViewById<RTextView>(R.id.select_area).setOnClickListener { getArea() }
        requireView().findViewById<RTextView>(R.id.select_type).setOnClickListener(PianoCElectricityFragmentInitViewClosure4(this))
        val imm = mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        requireView().findViewById<EditText>(R.id.search_text).setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                when (keyCode) {
                    // Acts only on key-down, so a single Enter press does not reload twice.
                    // Returning false leaves the key event for default handling.
                    KeyEvent.KEYCODE_ENTER -> if (event.action == KeyEvent.ACTION_DOWN) {
                        if (imm.isActive) {
                            imm.hideSoftInputFromWindow(requireView().findViewById<EditText>(R.id.search_text).applicationWindowToken, 0)
                        }
                        // update is not set here, so after a first load a search only re-filters
                        // temp locally.
                        initData()
                    }
                }
                return false
            }
        })


        adapter = object : CommonAdapter<ControlElectricity>(mActivity, datas, R.layout.layout_item_piano_room) {
            override fun convert(helper: ViewHolder, item: ControlElectricity) {
                helper.setText(R.id.name, item.roomname)
                // Shows the member name when one is set, otherwise the status name.
                helper.setText(R.id.type, if (item.membername == "") item.statusname else item.membername)
                // Any room whose roomstatustypename is not "正常" passes "不正常", which getPianoPic
                // maps to status column 2.
                helper.setImageResource(R.id.image, getPianoPic(item.musicaltypename,if(item.roomstatustypename == "正常") item.statusname else "不正常"))

            }
        }

        requireView().findViewById<GridView>(R.id.gridView).adapter = adapter
        requireView().findViewById<GridView>(R.id.gridView).onItemClickListener = PianoCElectricityFragmentInitViewClosure7(this)
        requireView().findViewById<GridView>(R.id.gridView).setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(absListView: AbsListView, i: Int) {}
            override fun onScroll(absListView: AbsListView, i: Int, i1: Int, i2: Int) {
                // i is the first visible item; the back-to-top button appears once it reaches row
                // 20.
                if (i >= 20) {
                    requireView().findViewById<ImageView>(R.id.backTop).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<ImageView>(R.id.backTop).visibility = View.GONE
                }
            }
        })


        requireView().findViewById<ImageView>(R.id.backTop).setOnClickListener{requireView().findViewById<GridView>(R.id.gridView).smoothScrollToPositionFromTop(0, 0)}
    }


    // 显示设备列表
    fun showChoiceDevDialog() {
        // 重置选择状态
        selDevList.clear()
        selList.clear()
        isChoieAll = false

        // The dialog is inflated again on each call, so its button label and adapter start fresh.
        val viewHolder = XViewHelper(context, R.layout.layout_dialog_choice_dev)
        val dialog_recyc = viewHolder.getView(R.id.dialog_recyc) as RecyclerView?
        val tv_btn_choice_all = viewHolder.getView(R.id.tv_btn_choise_all) as TextView?

        viewHolder.setText(R.id.tv_dev_name, titleTextDialog)
        // devDatas is created as an ArrayList in initView, which is what this cast relies on.
        devAdapter = PianoCElectricityFragmentShowChoiceDevDialogClosure(this, tv_btn_choice_all, context!!, R.layout.item_choice_dev, devDatas as ArrayList<ControlElectricityDev>)

        dialog_recyc?.adapter = devAdapter
        dialog_recyc?.layoutManager = LinearLayoutManager(context)

        // 取消
        viewHolder.setOnClickListener(R.id.tv_btn_cancle, View.OnClickListener { cancleShowDialog(); XDialog.dismiss() })
        //    选择所有
        viewHolder.setOnClickListener(R.id.tv_btn_choise_all, View.OnClickListener {

            // Select-all stores every row index as a string. With zero devices the flag still
            // flips, but the label stays "全选".
            if (!isChoieAll) {
                selDevList.clear()
                for (i in 0 until devDatas.size) {
                    selDevList?.add(i.toString())
                }

                if(selDevList.size != 0 && selDevList.size == devDatas.size)tv_btn_choice_all?.text = "取消全选"
                isChoieAll = true
            } else {
                selDevList.clear()
                tv_btn_choice_all?.text = "全选"
                isChoieAll = false
            }
            // Redraws the rows so their checked state follows selDevList.
            devAdapter.notifyDataSetChanged()
        })
        // 关闭
        viewHolder.setOnClickListener(R.id.tv_btn_close, View.OnClickListener { optDevClick(2) })
        // 开启
        viewHolder.setOnClickListener(R.id.tv_btn_open, View.OnClickListener { optDevClick(1) })

        // The dialog takes 90% of the screen width.
        XDialog.getInstance(activity as Activity).setCustomView(viewHolder.convertView).setWidth(0.9f).show()
    }


    //显示设备列表操作
    fun optDevClick(optType : Int) {
        // selDevList holds row positions as strings, e.g. "0" and "3". Each is converted back to
        // an index and checked against devDatas.size.
        if (selDevList.size > 0) {
            selList.clear()
            val size = devDatas.size
            for (checkIndex in selDevList) {
                val index = XUtils.convertToInt(checkIndex)
                if (size > index) {
                    val ced = devDatas.get(index)
                    // Skips rows without a usable id, including an id that stringifies to "null".
                    if (ced != null && !ced.deviceId.isNullOrEmpty() && ced.deviceId.toString() != "null"
                        && ced.deviceId != null
                    ) {
                        val strId = ced.deviceId.toString()
                        selList.add(strId)
                    }
                }
            }
            // Must run before cancleShowDialog, because optDev reads selDevList.size to set
            // selectAll and the reset clears it.
            optDev(optType)
            cancleShowDialog()
            XDialog.dismiss()
        } else {
            XToast.normal("请选择需要控电的设备")
        }
    }

    //取消操作
    fun cancleShowDialog() {
        // Clears both selections and the select-all flag so the next dialog opens with nothing
        // checked.
        selDevList.clear()
        selList.clear()
        isChoieAll = false
        devAdapter.notifyDataSetChanged()
    }

    //操作设备
    private fun optDev(optInt : Int) {
        // openState takes the button code: 1 for open, 2 for close. selectAll is 2 only when every
        // row is checked (e.g. 5 of 5) and 1 otherwise.
        HttpHelper.getInstance(mActivity)
            .setParams(
                "controlDeviceVo",
                XAsonUtils.getAson()
                    .put("deviceIds", selList.toTypedArray())
                    .put("openState", optInt)
                    .put("selectAll", ( if(selDevList.size!=0 &&selDevList.size == devDatas.size ) 2 else 1 ))
                    .toString()
            )
            .executeOpt("optdata/P1073",  object : OnOkGo<String>() {
                override fun onSuccess(result: String) {

                    // A toast appears only when the reply text contains "成功"; other replies and
                    // errors show nothing.
                    if(result.contains("成功")){
                        Toast.makeText(
                        activity!!, result, Toast.LENGTH_SHORT
                        ).show()
                    }
                }
                override fun onError(error: String) {}
            })
    }

    /**
     * With update false it skips the request and re-filters the cached temp.
     */
    public override fun initData() {
        if(update){
            // A single page of up to 1000 rooms, sorted by name, is requested. areaId 0 is sent as
            // an empty string.
            HttpHelper.getInstance(mActivity)
                .setParams(
                    "sort",
                    XAsonUtils.getArray().add(
                        XAsonUtils.getAson()
                            .put("sortField", "RoomName")
                            .put("sortOrder", "asc")
                            .toAson()
                    ).toString()
                )
                .setParams(
                    "paging",
                    XAsonUtils.getAson()
                        .put("enable", true)
                        .put("pageIndex", 0)// 页索引
                        .put("pageSize", 1000)// 每页数量
                        .toString()
                )
                .setParams(
                    "queryParam",
                    XAsonUtils.getAson()
                        .put("areaId", if (area.areaId == 0) "" else area.areaId)
                        .put("memberId", User.get().tenant.memberId)
                        .put("roomname", requireView().findViewById<EditText>(R.id.search_text).text.toString())
                        .toString()
                )
                .executeData("getlist/P1072",  object : OnOkGo<Ason>() {
                    override fun onSuccess(result: Ason) {
                        // Stops the pull-to-refresh spinner after 500 ms.
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(500)
                        temp.clear()
                        temp.addAll(Ason.deserializeList(result.get("rows") as AsonArray<*>, ControlElectricity::class.java))
                        // Keeps update true so dealData recounts statuses for the new rows.
                        update = true
                        dealData()
                    }
                    override fun onError(error: String) {
                        // The spinner stops here too, so a failed load does not leave it running.
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(500)
                        XToast.normal(error)
                    }
                })
        }else{
            // No server call is made; the last loaded rows are filtered again.
            dealData()
        }
    }

    //处理筛选数据
    private fun dealData() {
        // Counts are rebuilt only on fresh data; filter-only passes keep the previous totals.
        if (update) {
            statusCountMap.clear()
            statusCountMap["全部琴房"] = 0
        }
        // Every room is counted before the filters below, so the totals cover all loaded rooms,
        // not just the shown ones.
        datas.clear()
        for (doorBean in temp) {
            if (update) {
                if (statusCountMap.containsKey(doorBean.statusname)) {
                    statusCountMap[doorBean.statusname] = statusCountMap[doorBean.statusname]!! + 1
                } else {
                    statusCountMap[doorBean.statusname] = 1
                }
                statusCountMap["全部琴房"] =  statusCountMap["全部琴房"]!! + 1
            }
            // The search is a substring match on the room name; empty text matches all rooms.
            if (requireView().findViewById<EditText>(R.id.search_text).text.toString() != "") {
                if (!doorBean.roomname.toString().contains(requireView().findViewById<EditText>(R.id.search_text).text.toString())) {
                    continue
                }
            }
            // The type label reads like "空闲 5", so its first word is the status. "全部琴房" lets every
            // status through.
            if (requireView().findViewById<RTextView>(R.id.select_type).text.toString().split(" ")[0] != "全部琴房") {
                if (doorBean.statusname != requireView().findViewById<RTextView>(R.id.select_type).text.toString().split(" ")[0]) {
                    continue
                }
            }
            datas.add(doorBean)
        }

        //部分筛选条件 需要根据获取的值来定
        if (update) {
            // Rebuilds the choices from the new counts. A matching type label is rewritten with
            // its new count, e.g. "空闲 5" becomes "空闲 7".
            statusList.clear()
            for (key in statusCountMap.keys) {
                if (requireView().findViewById<RTextView>(R.id.select_type).text.toString().split(" ")[0] == key) {
                    requireView().findViewById<RTextView>(R.id.select_type).text = key + " " + statusCountMap[key]
                }
                statusList.add("$key ${statusCountMap[key]}")
            }
        }
        //不需要每次修改筛选类型 都计算一遍 这个
        update = false
        // Logs how many rooms passed the filters.
        Log.e(TAG, "=控电列表=>datas.size:${datas.size}")


        // The empty-state text shows only when no room passes the filters.
        if(datas.size == 0){
            requireView().findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
        }else{
            requireView().findViewById<TextView>(R.id.empty).visibility = View.GONE
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Areas are fetched once and then reused. If the request fails, nothing is shown and the next
     * tap tries again.
     */
    private fun getArea() {
        if (areas.size == 0) {
            HttpHelper.getInstance(mActivity)
                .setParams(
                    "sort",
                    XAsonUtils.getArray().add(
                        XAsonUtils.getAson()
                            .put("sortField", "Area_Id")
                            .put("sortOrder", "desc")
                            .toAson()
                    ).toString()
                )
                .setParams("areaMemo", "楼层")
                .executeList("getlist/P1005_1",  object : OnOkGo<AsonArray<*>>() {
                    override fun onSuccess(result: AsonArray<*>) {
                        areas.clear()

                        // 添加所有区域
                        val area = Area()
                        // A pseudo area with id 0 heads the list, and initData treats id 0 as no
                        // area filter.
                        area.areaId = 0
                        area.areaname = "所有区域"
                        areas.add(area)

                        // The server areas follow the pseudo entry, so list positions match the
                        // dialog positions used in showArea.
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
     * Only the pseudo entry can make the list non-empty, so after a successful load the toast
     * branch is not reached.
     */
    private fun showArea() {
        if (areas.size > 0) {
            SelectDialogHelper.showCustomSelect(mActivity,
                areas,
                "选择区域",
                object : SelectDialogHelper.ObjectBack {
                    override fun onBack(value: String, position: Int) {
                        requireView().findViewById<RTextView>(R.id.select_area).text = value
                        // position indexes areas directly; it matches because the dialog is built
                        // from this same list.
                        area = areas[position]
                        // A new area needs a server reload and a fresh count, so update is set
                        // before initData.
                        update = true
                        initData()
                    }
                })
        } else {
            XToast.normal("无可选择区域")
        }
    }

    /**
     * Picks a row in pianoPicList from the instrument type (0–8, with 0 for unknown types) and a
     * column from the status (0–3).
     */
    private fun getPianoPic(type: String,status: String):Int{
        val d1 = when (type) {
            "打击乐" -> 1
            "三角钢琴" -> 2
            "无钢琴琴房" -> 3
            "双钢琴" -> 4
            "固定琴房" -> 5
            "大型乐器" -> 6
            "电子琴" -> 7
            "架子鼓" -> 8
            else ->{
                0
            }
        }
        // Example: type "三角钢琴" with status "预约" gives row 2, column 1. Any unlisted status,
        // including "不正常", gives column 2.
        val d2 = when (status) {
            "可空闲" -> 3
            "实验中" -> 3
            "上琴" -> 3
            "临退结" -> 3
            "空闲" -> 0
            "临下琴" -> 3
            "预约" -> 1
            "申请中" -> 3
            else -> 2
        }
        // Both indexes come from the fixed ranges above, and the cell value is used as an image
        // resource.
        return pianoPicList[d1][d2] as Int
    }

}
