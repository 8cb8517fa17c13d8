/*
 * Shows a three-column grid of lab rooms that can be reserved, filtered by start date, time unit,
 * type, area and the search text, and reloaded through initData whenever any filter changes.
 * initData reads every filter straight from the view labels, so it must run only after initView
 * has set up the view. The area tree is fetched once into topArea. selectAreas is then used as a
 * path stack while the user walks down to a leaf area, whose id becomes areaId. Tapping a room
 * copies the chosen date and time unit into it, stores it on the activity under "reserveItem" and
 * switches to LabOrderRoomFragment.
 */
package lab.fragment.lab

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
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

class LabOrderMainFragment:BaseFragment() {
    /**
     * Area id sent as the areaId query parameter; it stays 0 until a leaf area is picked in the
     * area dialog.
     */
    var areaId = 0
    internal var datas = arrayListOf<ReserveRoom>()
    internal var typeDatas = arrayListOf<String>()
    /**
     * The adapter is lazy, so it is built on first use in initView, after datas has been replaced
     * there. It therefore holds the same list instance that initData clears and refills; assigning
     * a new list to datas later would detach the grid from the data.
     */
    private val adapter by lazy {
        object :BaseQuickAdapter<ReserveRoom,BaseViewHolder>(R.layout.layout_lab_order_main_room_item,datas){
            override fun convert(helper: BaseViewHolder, item: ReserveRoom) {
                helper.setText(R.id.text,item.roomname)
                helper.setText(R.id.desc,item.hname)
            }
        }
    }
    /**
     * Path of opened, non-leaf areas from the top level down. When it is empty, the dialog lists
     * topArea's children; otherwise it lists the children of its last entry.
     */
    internal var selectAreas = arrayListOf<Area>()
    /**
     * Root holder for the area tree. An empty chlidren list means the tree has not been loaded
     * yet, so showArea requests it again.
     */
    internal var topArea = Area(0,"所有区域")


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_lab_order_main)
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        requireView().findViewById<TextView>(R.id.title_text).setText("预约实验室")
        datas =arrayListOf()
        // Seeds the filter labels from the "room" object stored on the activity, or from an empty
        // ReserveRoom when none is stored.
        val room = mActivity.get("room",ReserveRoom())
        requireView().findViewById<RTextView>(R.id.select_date).setText(room.dateTimeStart)
        requireView().findViewById<RTextView>(R.id.select_balance).setText(room.timeUnit)
        requireView().findViewById<RTextView>(R.id.select_type).setText(room.musicaltypename)
        requireView().findViewById<RTextView>(R.id.select_date).setOnClickListener {
            SelectTimeHelper.timePicker(context,31,5,object:TimePicker.OnTimeSelectListener{
                override fun onTimeSelect(picker: TimePicker?, date: Date?) {
                    // Uses the same yyyy-MM-dd HH:mm:ss text that initData later sends as
                    // dateTimeStart.
                    requireView().findViewById<RTextView>(R.id.select_date).setText(XDateUtils.dateToString(date,"yyyy-MM-dd HH:mm:ss"))
                    initData()
                }
            })
        }
        requireView().findViewById<RTextView>(R.id.select_type).setOnClickListener { showPianoType() }
        // The tenant's time units are handed to the time-unit selector closure;
        // LabOrderMainFragmentInitViewClosure4x1 below sets the chosen text and reloads.
        var listTimes = User.get().tenant.timeUnit
        requireView().findViewById<RTextView>(R.id.select_balance).setOnClickListener(LabOrderMainFragmentInitViewClosure4(this, listTimes))
        requireView().findViewById<RTextView>(R.id.select_area).setOnClickListener { showArea() }
        var manager = mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        requireView().findViewById<EditText>(R.id.search_text).setOnKeyListener({ _, keyCode, event ->
            if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
                // Enter is handled only on ACTION_DOWN, so each key press triggers one reload
                // rather than two.
                if (event.action == KeyEvent.ACTION_DOWN) {
                    if (manager.isActive) {
                        manager.hideSoftInputFromWindow(requireView().findViewById<EditText>(R.id.search_text).getApplicationWindowToken(), 0)
                    }
                    initData()
                }
            }
            // Returning false leaves the key event unconsumed, so the EditText still handles it as
            // usual.
            false
        })
        requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).init(adapter, GridLayoutManager(mActivity,3))
        // The position indexes datas directly, which is the list the adapter displays.
        adapter.setOnItemClickListener(BaseQuickAdapter.OnItemClickListener { _, _, position -> gotoOrder(datas.get(position)) })
    }

    public override fun initData() {
        // Requests one page of up to 1000 rooms from index 0, sorted by Pn_Room_Id descending. An
        // empty time-unit label is sent as "0.5", and every other filter is sent as its label
        // text.
        HttpHelper.getInstance(mActivity)
                .setParams("sort",XAsonUtils.getArray().add(XAsonUtils.getAson().put("sortField","Pn_Room_Id").put("sortOrder","desc").toAson()).toString())
                .setParams("paging", XAsonUtils.getAson().put("enable",true).put("pageIndex",0).put("pageSize",1000).toString())
                .setParams("queryParam",XAsonUtils.getAson().put("areaId",areaId).put("roomname",requireView().findViewById<EditText>(R.id.search_text).text.toString()).put("timevalue",if((requireView().findViewById<RTextView>(R.id.select_balance).text.toString() == "")) "0.5" else requireView().findViewById<RTextView>(R.id.select_balance).text.toString()).put("dateTimeStart",if((requireView().findViewById<RTextView>(R.id.select_date).text.toString() == "")) "" else requireView().findViewById<RTextView>(R.id.select_date).text.toString()).put("equtypename",requireView().findViewById<RTextView>(R.id.select_type).text.toString()).put("memberCode",User.get().tenant.memberCode).toString())
                .executeList("getlist/L1009_3",object :OnOkGo<com.afollestad.ason.AsonArray<*>>(){
                    override fun onSuccess(result: com.afollestad.ason.AsonArray<*>) {
                        // Clearing and refilling, rather than reassigning, keeps the list instance
                        // the adapter was built with.
                        datas.clear()
                        datas.addAll(com.afollestad.ason.Ason.deserializeList(result,ReserveRoom::class.java))
                        requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).success()
                    }

                    override fun onError(error: String) {
                        // On failure the previous rows stay in datas; only the refresh layout and
                        // a toast report the error.
                        requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).fail()
                        XToast.normal(error)
                    }
                })

    }

    private fun showArea(){
        // The tree is fetched only while topArea has no children; later taps reopen the dialog at
        // the current path.
        if(topArea.chlidren.size == 0){
            HttpHelper.getInstance(mActivity).executeData("getlist/treeArea",object :OnOkGo<com.afollestad.ason.Ason>(){
                override fun onSuccess(result: com.afollestad.ason.Ason) {
                    topArea.chlidren.clear()
                    topArea.chlidren.addAll(parseArea(result.getJsonArray("rows")))
                    // The path is reset after a reload so it cannot point at nodes from the
                    // previous tree.
                    selectAreas.clear()
                    if(topArea.chlidren.size == 0){
                        XToast.normal("暂无可选择区域")
                    }else{
                        showAreaList(topArea.chlidren)
                    }
                }

                override fun onError(error: String) {
                    XToast.normal(error)
                }
            })
        }else{
            if(selectAreas.size == 0){
                showAreaList(topArea.chlidren)
            }else{
                showAreaList(selectAreas.last().chlidren)

            }
        }

    }

    /**
     * Builds Area objects recursively from each row's "children" array. A missing areamemo or
     * areaname becomes "", and a node with an empty array becomes a leaf.
     */
    private fun parseArea(children:com.afollestad.ason.AsonArray<com.afollestad.ason.Ason>):List<Area>{
        var area = arrayListOf<Area>()
        for(item in children){
            var area1 = Area()
            area1.areaId = item.getInt("areaId")
            area1.areamemo = item.getString("areamemo","")
            area1.areaname = item.getString("areaname","")
            area1.chlidren = parseArea(item.getJsonArray("children"))
            area.add(area1)
        }
        return area
    }

    /**
     * The title joins the path names with "/". For example, a path of A then B gives "A/B", while
     * an empty path gives "选择区域".
     */
    private fun showAreaList(mArea:List<Area>){
        var title = ""
        selectAreas.forEachIndexed { index, area -> run{
            title += ((if(index == 0) "" else "/") +area.areaname)
        } }
        if(selectAreas.size == 0){
            title = "选择区域"
        }
        // The left button is labelled "取消" at the top level and "删退" inside a path. When the
        // callback flag is true and a path exists, it pops one level and reopens the parent's
        // list.
        SelectDialogHelper.showCustomSelect(mActivity,mArea,if(selectAreas.size==0) "取消" else "删退","确定",title,OnBtnClickListener { v -> run {
            if(v){
                if(selectAreas.size>0){
                    selectAreas.remove(selectAreas.last())
                    if(selectAreas.size == 0){
                        showAreaList(topArea.chlidren)
                    }else{
                        showAreaList(selectAreas.last().chlidren)
                    }
                }
            }
        } },SelectDialogHelper.ObjectBack { s, i -> run{
            // A leaf pick ends the walk. The label becomes the path plus the name ("A/B" plus C
            // gives "A/B/C", and at the top level just "C"), areaId is set and the list reloads. A
            // pick with children pushes that area and opens its children instead.
            if(mArea.get(i).chlidren.size == 0){
                requireView().findViewById<RTextView>(R.id.select_area).setText((if((title == "选择区域")) "" else "$title/")+s)
                areaId = mArea.get(i).areaId
                initData()
            }else{
                selectAreas.add(mArea.get(i))
                showAreaList(selectAreas.last().chlidren)
            }
        } })
    }

    private fun showPianoType(){
        // Type names are requested on the first tap using the
        // LabOrderMainFragmentShowPianoTypeClosure handler. Once typeDatas holds entries, the
        // cached list is shown without a request.
        if(typeDatas.size == 0){
            HttpHelper.getInstance(mActivity)
                    .setParams("queryParam",XAsonUtils.getAson().put("paramtypename","仪器类型").put("paramtype",116).toString())
                    .setParams("sort",XAsonUtils.getArray().add(XAsonUtils.getAson().put("sortField","ParamType").put("sortOrder","desc").toAson()).toString())
                    .setParams("paging",XAsonUtils.getAson().put("enable",true).put("pageIndex",0).put("pageSize",1000).toString())
                    .executeData("getlist/10014",LabOrderMainFragmentShowPianoTypeClosure(this))
        }else{
            SelectDialogHelper.showStringSelect(mActivity,typeDatas,"仪器类型",SelectDialogHelper.ObjectBack { s, _ -> run{
                requireView().findViewById<RTextView>(R.id.select_type).setText(s)
                initData()
            } })
        }
    }

    /**
     * Changes the ReserveRoom held in datas itself, not a copy. An empty time unit defaults to
     * "0.5", matching what initData sends.
     */
    private fun gotoOrder(item:ReserveRoom){
        item.dateTimeStart = requireView().findViewById<RTextView>(R.id.select_date).text.toString()
        item.timeUnit = if((requireView().findViewById<RTextView>(R.id.select_balance).text.toString() == "")) "0.5" else requireView().findViewById<RTextView>(R.id.select_balance).text.toString()
        mActivity.put("reserveItem",item)
        toggleTo(LabOrderRoomFragment::class.java)
    }

    /**
     * Callback for the time-unit selector: it writes the chosen text into the select_balance label
     * and reloads the room list through the enclosing fragment.
     */
    class LabOrderMainFragmentInitViewClosure4x1(val closure: LabOrderMainFragmentInitViewClosure4):SelectDialogHelper.ObjectBack{
        override fun onBack(info: String?, type: Int) {
            closure.fragment.requireView().findViewById<RTextView>(R.id.select_balance).setText(info)
            closure.fragment.initData()
        }
    }
}
