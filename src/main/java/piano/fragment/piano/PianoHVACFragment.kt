/*
 * Shows a three-column grid of air-conditioner units and lets the user filter it by area, on/off
 * state and room name, then read and change one unit's settings. Each filter change or search
 * calls refresh on the page layout, whose loadData callback runs initData. initData builds the
 * query from the fields type and area and the search box, then fills datas, which the adapter
 * draws. Tapping a unit first fetches its current parameters, then opens a reusable popup whose
 * confirm callback sends the new settings and reloads the list.
 */
package piano.fragment.piano

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import base.base.BaseFragment
import base.bean.piano.Area
import base.bean.user.Param
import base.http.Https
import base.http.OnOkGo
import base.utils.PageRefreshLayout
import base.utils.SelectDialogHelper

import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.views.XToast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.orhanobut.logger.Logger
import com.ruffian.library.widget.RTextView

import piano.R

/**
 * The fragment keeps its filter state in fields, so every request rebuilds its query from these
 * fields at the moment it runs.
 */
class PianoHVACFragment:BaseFragment() {

    //空调列表
    val datas = arrayListOf<PianoHVACBean>()
    /**
     * The adapter holds the same datas list that initData clears and fills, so changes to the list
     * show after the page layout is told of success.
     */
    private val adapter by lazy {
        object : BaseQuickAdapter<PianoHVACBean,BaseViewHolder>(R.layout.layout_item_piano_hvac,datas){
            override fun convert(helper: BaseViewHolder, item: PianoHVACBean) {
                helper.setText(R.id.hvac_name,item.roomname)
                helper.setText(R.id.hvac_device,item.devicename)
                var rv = helper.getView<RTextView>(R.id.hvac_desc)
                // Only isOpen 1 gets the open image and colours; 2 and every other value share the
                // closed image and grey styling and differ only in the label.
                if (item.isOpen == 1){//开
                    helper.setImageResource(R.id.hvac_image,R.drawable.icon_hvac_normal)
                    helper.setText(R.id.hvac_desc,"开启")
                    rv.helper.setBackgroundColorNormal(Color.parseColor("#E7F3FF"))
                    rv.helper.setTextColor(Color.parseColor("#1788FF"),Color.parseColor("#1788FF"),Color.parseColor("#1788FF"))
                    rv.helper.setBorderColorNormal(Color.parseColor("#E7F3FF"))
                }else{//关
                    helper.setImageResource(R.id.hvac_image,R.drawable.icon_hvac_close)
                    // A null or unexpected isOpen, such as 0 or 3, falls through to the unknown
                    // label here.
                    if (item.isOpen == 2){//关
                        helper.setText(R.id.hvac_desc,"关闭")
                    }else{//未知
                        helper.setText(R.id.hvac_desc,"未知")
                    }
                    rv.helper.setBackgroundColorNormal(Color.parseColor("#FFFFFF"))
                    rv.helper.setTextColor(Color.parseColor("#BFBFBF"),Color.parseColor("#BFBFBF"),Color.parseColor("#BFBFBF"))
                    rv.helper.setBorderColorNormal(Color.parseColor("#BFBFBF"))
                }
            }
        }
    }
    /**
     * Holds the paramId of the chosen state option: 0 sends no state filter, while 1, 2 or 3 is
     * sent as isOpen.
     */
    private var type = 0//开关状态筛选
    private val types = arrayListOf<Param>()
    /**
     * Filled once by getArea and then reused, so later picks open the dialog without a new
     * request.
     */
    private val areas = mutableListOf<Area>()
    /**
     * Starts as an empty Area with no areamemo, so the first load sends no area filter.
     */
    private var area = Area()
    private var showDialog = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_piano_hvac)
    }

    override fun initView() {
        val backLayout = requireView().findViewById<LinearLayout>(R.id.title_back)
        backLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                backTo()
            }
        })
        val title_text = requireView().findViewById<TextView>(R.id.title_text)
        title_text.text = "空调单控"
        val select_area = requireView().findViewById<RTextView>(R.id.select_area)
        select_area.text = "所有区域"
        val search_text = requireView().findViewById<EditText>(R.id.search_text)
        search_text.hint = "搜索"

        //选择区域
        val select_area1 = requireView().findViewById<RTextView>(R.id.select_area)
        select_area1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                getArea()
            }
        })

        //选择开关状态
        val select_type = requireView().findViewById<RTextView>(R.id.select_type)
        select_type.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showType()
            }
        })
        // Binds the adapter to the page layout; every refresh or page load comes back through
        // loadData to initData.
        requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).init(adapter,
            GridLayoutManager(mActivity,3),
            object : PageRefreshLayout.Opt {
                override fun loadData() {
                    showDialog = false
                    initData()
                }
            })
        var opt_layout = requireView().findViewById<PageRefreshLayout>(R.id.pageLayout)
        // Set after init, so the first and later loads ask for 1000 rows per page.
        opt_layout.pageSize = 1000
        //列表点击事件
        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>?,
                view: View?,
                position: Int
            ) {
                // The tapped position indexes datas directly, since the adapter shows that list
                // without reordering.
                var item = datas[position]
                getSingleData(item)
            }

        })

        //搜索
        var imm0 =  mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        requireView().findViewById<EditText>(R.id.search_text).setOnKeyListener(object : View.OnKeyListener{
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // Acts only on the key-down half of Enter, so one press triggers one refresh
                // rather than two.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event!!.action == KeyEvent.ACTION_DOWN){
                    if (imm0.isActive){
                        imm0.hideSoftInputFromWindow(requireView().findViewById<EditText>(R.id.search_text).applicationWindowToken,0)
                    }
                    requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                }
                // Returning false lets the key event go on to normal handling after the refresh is
                // started.
                return false
            }
        })
    }

    /**
     * 开关状态筛选
     */
    private fun showType() {
        // The options are built on first use only; later calls reuse them, so a second open does
        // not add duplicates.
        if (types.size == 0){
            types.add(Param(true,0,"全部"))
            types.add(Param(false,1,"开"))
            types.add(Param(false,2,"关"))
            types.add(Param(false,3,"未知"))
        }
        SelectDialogHelper.showCustomSelect(mActivity,types,"开关状态",object : SelectDialogHelper.ObjectBack{
            override fun onBack(
                text: String?,
                position: Int
            ) {
                var type = types[position]
                // Only paramId is kept, and the refresh that follows makes initData send it as the
                // isOpen filter.
                this@PianoHVACFragment.type = type.paramId
                requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
            }
            
        })
    }

    /**
     * 获取区域信息
     */
    private fun getArea() {
        // The area list is fetched only while empty; a failed fetch leaves it empty, so the next
        // tap tries again.
        if (areas.size == 0){
            var queryParam  = Ason()
            queryParam.put("paramVa",26)
            var paging = Ason()
            // Uses the page layout's current pageIndex with a page size of 10000 to take the area
            // rows in one request.
            paging.put("pageIndex",requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex).put("pageSize",10000)
            var sort = AsonArray<Ason>()
            sort.add(
                Ason()
                    .put("sortField", "")
                    .put("sortOrder", "desc")
            )
            Https.getInstance(mActivity)
                .setParams("queryParam", queryParam.toString())
                .setParams("paging", paging.toString())
                .setParams("sort", sort.toString())
                .executeData("/zxs/getlist/10007_4",object : OnOkGo<Ason>(){
                     override fun onSuccess(data: Ason) {
                         // Clearing before adding keeps the list from growing if this success runs
                         // again.
                         areas.clear()
                         var area_total = Area()
                         // The all-areas entry has no areamemo, so choosing it makes initData drop
                         // linkDeviceID and list every area.
                         area_total.areaId = 0
                         area_total.areaname = "所有区域"
                         areas.add(area_total)
                         // Each row becomes an Area whose areamemo holds the row's deviceId; that
                         // value is what initData later sends as linkDeviceID.
                         data.getJsonArray<Ason>("rows").forEach {
                             var area = Area()
                             area.areamemo = it.getString("deviceId")
                             area.areaname = it.getString("devicename")
                             areas.add(area)
                         }
                         showArea()
                    }

                     // On failure no dialog opens and no message is shown.
                     override fun onError(errorMsg: String) {
                     }

                 }

                 )
        }else{
            // Reuses the cached areas without a new request.
            showArea()
        }
    }

    /**
     * 区域筛选
     */
    private fun showArea() {
        if (areas.size > 0){
            SelectDialogHelper.showCustomSelect(mActivity,areas,"选择区域",object : SelectDialogHelper.ObjectBack{
                override fun onBack(
                    text: String?,
                    position: Int
                ) {
                    requireView().findViewById<RTextView>(R.id.select_area).text = text
                    // The chosen Area replaces the current one before the refresh, so initData
                    // reads the new areamemo.
                    area = areas[position]
                    requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).refresh()
                }
                
            })
        }else{
            XToast.normal("无可选择区域")
        }
    }

    override fun initData() {
        var queryParam  = Ason()
        // A null or empty areamemo, as on the all-areas entry, leaves the area filter out.
        if (!TextUtils.isEmpty(area.areamemo))queryParam.put("linkDeviceID",area.areamemo)
        if (type != 0)queryParam.put("isOpen",type)
        // Any non-empty search text, spaces included, is sent as RoomName.
        if (requireView().findViewById<EditText>(R.id.search_text).text.toString() != "") queryParam.put("RoomName",requireView().findViewById<EditText>(R.id.search_text).text.toString())//房间名称
        var paging = Ason()
        // pageIndex comes from the page layout, so a refresh and a load-more use the same method
        // with different page numbers.
        paging.put("pageIndex",requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex).put("pageSize",requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageSize)
        var sort = AsonArray<Ason>()
        sort.add(
            Ason()
                .put("sortField", "")
                .put("sortOrder", "desc")
        )
        Https.getInstance(mActivity)
            .setDefaultDialog(true)
            .setDisDialog(true)
            .setParams("queryParam", queryParam.toString())
            .setParams("paging", paging.toString())
            .setParams("sort", sort.toString())
            .executeData("/zxs/getlist/10007_5",object : OnOkGo<Ason>(){
                override fun onSuccess(data: Ason) {
                    // Page 1 replaces the list; any later page is appended, for example page 2
                    // adds its rows after page 1.
                    if (requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).pageIndex == 1 ){
                        datas.clear()
                    }
                    datas.addAll(Ason.deserializeList(data.getJsonArray<Ason>("rows"),PianoHVACBean::class.java))
                    // Passing the server's total lets the page layout decide whether more pages
                    // remain.
                    requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).success(data.getInt("total"))
                }

                override fun onError(errorMsg: String) {
                    XToast.normal(errorMsg)
                    // fail lets the page layout end its loading state after the error is shown.
                    requireView().findViewById<PageRefreshLayout>(R.id.pageLayout).fail()
                }

            })

    }

    //单点获取空调参数
    private fun getSingleData(item:PianoHVACBean){
        Https.getInstance(mActivity)
            .setDefaultDialog(true)
            .setDisDialog(true)
            .setParams("deviceMark",item.deviceMark)
            .executeData("/zxs/getdata/P6008",object : OnOkGo<Ason>(){
                override fun onSuccess(data: Ason) {
                    // The fetched values are written into the list item itself, so the popup edits
                    // the same object the grid shows.
                    item.isselsuccess = data.get("isselsuccess",false) as Boolean
                    // Reading through Number accepts an integer, long or decimal JSON value; a
                    // missing key gives 0 by default.
                    item.switchbutton = (data.get("switchbutton",0) as Number).toInt()
                    item.model = (data.get("model",0) as Number).toInt()
                    item.windspeed = (data.get("windspeed",0) as Number).toInt()
                    item.dselaskasw = (data.get("dselaskasw",0L) as Number).toLong()
                    item.temperature = (data.get("temperature",0) as Number).toInt()
                    showControlView(item)
                }

                override fun onError(errorMsg: String) {
                    XToast.normal(errorMsg)
                }

            })
    }

    /**
     * One popup view is created on first use and reused for every unit; setData rebinds it to the
     * tapped item each time.
     */
    private val pianoHVACLayout by lazy { PianoHVACLayout(context!!) }
    private fun showControlView(item: PianoHVACBean) {
        // The confirm listener is replaced on each open, so it always acts on the latest item.
        pianoHVACLayout.setData(item,object :PianoHVACLayout.OnConfirmListener{
            override fun onConfirm(bean: PianoHVACBean?) {
                Logger.d(bean)
                // Sends whatever the popup returned, which is expected to carry the deviceMark of
                // the unit it was opened for.
                control(bean!!)
            }

        })
        XPopup.Builder(context)
            .asCustom(pianoHVACLayout)
            .show()
    }

    private fun control(item:PianoHVACBean){
        var airConditioningControl = Ason()
        // The switch value goes out under the key switchButton, with model, temperature and wind
        // speed from the same item.
        airConditioningControl.put("switchButton",item.switchbutton)
            .put("model",item.model)
            .put("temperature",item.temperature)
            .put("windspeed",item.windspeed)
        // Sends the settings for one device, identified by deviceMark, with typeNum set to 1.
        Https.getInstance(mActivity)
            .setDefaultDialog(true)
            .setDisDialog(true)
            .setParams("deviceMark",item.deviceMark)
            .setParams("airConditioningControl",airConditioningControl.toString())
            .setParams("typeNum",1)
            .executeData("/zxs/optdata/P6006",object : OnOkGo<String>(){
                override fun onSuccess(data: String) {
                    XToast.normal(data)
                    // Reloads with the current filters and page so the grid shows the unit's new
                    // state; on page 1 the list is replaced.
                    initData()
                }

                override fun onError(errorMsg: String) {
                    XToast.normal(errorMsg)
                }

            })

    }
}
