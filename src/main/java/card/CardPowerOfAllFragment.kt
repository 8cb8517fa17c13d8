/*
 * Lets the user pick a date range and a chain of area, building, floor and room, then fills a list
 * with one row per day in that range, labelled with the chosen names. Location options come from
 * the optpay/getroom endpoint one level at a time. They are cached in the four lists and offered
 * through SelectDialogHelper dialogs. Picking a level stores it in its cur field and clears every
 * lower level's pick, list and label, so the next click on a lower level fetches fresh options for
 * the new parent. The confirm button calls getData(), which needs an area and reads both date
 * labels through getDays().
 */
package card

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import base.bean.card.Param
import base.http.HttpHelper
import base.http.OnOkGo
import base.utils.SelectDialogHelper

import card.bean.PowerCount

import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.utils.XDateUtils
import com.base.utils.XUtils
import com.base.views.XToast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ruffian.library.widget.RTextView

import java.util.Calendar
import java.util.Random

/**
 * 一卡通用电统计列表
 */
class CardPowerOfAllFragment: CardBaseFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_card_power_all)
    }
    override fun initData() {

    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        requireView().findViewById<TextView>(R.id.title_text).text = "用电量统计"

        // Both date labels start at today in yyyy-MM-dd, the same pattern getDays() parses back,
        // so confirming without changing dates yields exactly one row.
        requireView().findViewById<RTextView>(R.id.select_date_start).text = XDateUtils.getDateToString(System.currentTimeMillis(),"yyyy-MM-dd")
        requireView().findViewById<RTextView>(R.id.select_date_start).setOnClickListener {
            SelectDialogHelper.showDateSelect(mActivity, object : SelectDialogHelper.ObjectBack {
                override fun onBack(`object`: String, index: Int) {
                    requireView().findViewById<RTextView>(R.id.select_date_start).text = `object`
                }
            })
        }

        requireView().findViewById<RTextView>(R.id.select_date_end).text = XDateUtils.getDateToString(System.currentTimeMillis(),"yyyy-MM-dd")
        // The end-date picker is handled by a separate class that receives this fragment.
        requireView().findViewById<RTextView>(R.id.select_date_end).setOnClickListener(CardPowerOfAllFragmentInitViewClosure3(this))

        // Areas are fetched only while the cached list is empty; the fetch's success path opens
        // the dialog itself, so the first click both loads and shows the options.
        requireView().findViewById<RTextView>(R.id.select_area).setOnClickListener{
            if (areas.isEmpty()){
                getData("1")
            }else{
                showArea()
            }
        }
        // Each lower level first requires its parent's pick. Like areas, it fetches only while its
        // list is empty, and picking a parent again empties these lists.
        requireView().findViewById<RTextView>(R.id.select_building).setOnClickListener{
            if (curArea == null){
                XToast.normal("请先选择区域")
            }else if (buildings.isEmpty()){
                getData("2")
            }else{
                showBuilding()
            }
        }
        requireView().findViewById<RTextView>(R.id.select_floor).setOnClickListener{
            if (curBuilding == null){
                XToast.normal("请先选择楼寓")
            }else if (floors.isEmpty()){
                getData("3")
            }else {
                showFloor()
            }
        }
        requireView().findViewById<RTextView>(R.id.select_room).setOnClickListener{
            if (curFloor == null){
                XToast.normal("请先选择楼层")
            }else if(rooms.isEmpty()){
                getData("4")
            }else{
                showRoom()
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(mActivity)

        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        requireView().findViewById<RTextView>(R.id.confirm).setOnClickListener { getData() }
    }

    /**
     * Current picks and cached options for each level; a cur field stays null until chosen and
     * goes back to null whenever a higher level is picked again.
     */
    var curArea: Param? = null
    var curBuilding: Param? = null
    var curFloor: Param? = null
    var curRoom: Param? = null
    var areas: java.util.ArrayList<Param> = arrayListOf()
    var buildings: java.util.ArrayList<Param> = arrayListOf()
    var floors: java.util.ArrayList<Param> = arrayListOf()
    var rooms: java.util.ArrayList<Param> = arrayListOf()

    internal val datas = ArrayList<PowerCount>()
    /**
     * Each row's name joins area, building, floor and room with single spaces, and the count is
     * shown with a 度 suffix.
     */
    private val adapter by lazy {
        object : BaseQuickAdapter<PowerCount, BaseViewHolder>(R.layout.layout_card_power_count, datas) {
            override fun convert(helper: BaseViewHolder, item: PowerCount) {
                helper.setText(R.id.name, item.area + " " + item.building + " " + item.floor + " " + item.room)
                helper.setText(R.id.balance, XUtils.convertToStr(item.count) + "度")
                helper.setText(R.id.date, item.date)
            }
        }
    }
    /**
     * Rebuilds the rows from scratch: one PowerCount per date from getDays(), kept in that list's
     * newest-first order and tagged with each level currently picked. Building, floor and room may
     * still be null; their fields are then left untouched.
     */
    fun getData(){
        if (curArea == null){
            XToast.normal("请选择区域")
            return
        }
        datas.clear()
        getDays().forEach {
            val item = PowerCount()
            item.date = it
            item.count = Random().nextInt(500)
            curArea?.let {
                item.area = it.name!!
            }
            curBuilding?.let {
                item.building = it.name!!
            }
            curFloor?.let {
                item.floor = it.name!!
            }
            curRoom?.let {
                item.room = it.name!!
            }
            datas.add(item)
        }
        // A whole-list refresh is needed because datas was cleared and refilled in place.
        adapter.notifyDataSetChanged()
    }

    /**
     * Returns every yyyy-MM-dd date from the end label back to the start label, both inclusive,
     * newest first; if the start is after the end, the list is empty.
     */
    fun getDays() : ArrayList<String> {
        val dateList = ArrayList<String>()

        val start = Calendar.getInstance()
        start.time = XDateUtils.stringToDate(requireView().findViewById<RTextView>(R.id.select_date_start).text.toString(), "yyyy-MM-dd")

        val end = Calendar.getInstance()
        end.time = XDateUtils.stringToDate(requireView().findViewById<RTextView>(R.id.select_date_end).text.toString(), "yyyy-MM-dd")

        // Start moves back one day so that the strict after() test still includes the start date.
        // For example, with start on the 1st and end on the 3rd, start becomes the last day of the
        // previous month; the loop adds the 3rd, 2nd and 1st, then end equals start and the loop
        // stops.
        start.add(Calendar.DATE,-1)
         while (end.after(start)){
             dateList.add(XDateUtils.dateToString(end.time,"yyyy-MM-dd"))
             end.add(Calendar.DAY_OF_YEAR,-1)
         }
        return dateList
    }
    /**
     * Loads the options for one level: type "1" is areas, "2" buildings, "3" floors and "4" rooms.
     */
    private fun getData(type: String) {
        val `object` = Ason()
        // Each parent id is sent only for the levels below that parent. For example, type "3"
        // sends area_id and build_id with an empty level_id, while type "1" sends all three empty.
        val area_id = if (curArea == null || !"234".contains(type)) "" else curArea?.id
        val build_id = if (curBuilding == null || !"34".contains(type)) "" else curBuilding?.id
        val level_id = if (curFloor == null || !"4".contains(type)) "" else curFloor?.id
        `object`.put("op_type", type)
        `object`.put("area_id", area_id)
        `object`.put("build_id", build_id)
        `object`.put("level_id", level_id)
        // The request body is the Ason object, serialized to a string under the roomObtainVO
        // parameter.
        HttpHelper.getInstance(mActivity).setParams("roomObtainVO", `object`.toString())
          .executeList("optpay/getroom", object : OnOkGo<AsonArray<Any>>() {
              override fun onSuccess(result: AsonArray<Any>) {
                  // Results are appended to the level's list, which the click handlers only fetch
                  // into while it is empty. The matching dialog then opens at once.
                  when (type) {
                      "1" -> {
                          for (i in 0 until result.size()) {
                              val item = result.getJsonObject(i)
                              val p = Param()
                              p.id = item?.getString("id")
                              p.name = item?.getString("name")
                              areas.add(p)
                          }
                          showArea()
                      }
                      "2" -> {
                          for (i in 0 until result.size()) {
                              val item = result.getJsonObject(i)
                              val p = Param()
                              p.id = item?.getString("id")
                              p.name = item?.getString("name")
                              buildings.add(p)
                          }
                          showBuilding()
                      }
                      "3" -> {
                          for (i in 0 until result.size()) {
                              val item = result.getJsonObject(i)
                              val p = Param()
                              p.id = item?.getString("id")
                              p.name = item?.getString("name")
                              floors.add(p)
                          }
                          showFloor()
                      }
                      "4" -> {
                          for (i in 0 until result.size()) {
                              val item = result.getJsonObject(i)
                              val p = Param()
                              p.id = item?.getString("id")
                              p.name = item?.getString("name")
                              rooms.add(p)
                          }
                          showRoom()
                      }
                  }
              }

              override fun onError(error: String) {}
          })
    }

    /**
     * The dialog rows come from areas, so the returned index maps straight back into that list.
     */
    private fun showArea() {
        SelectDialogHelper.showCustomSelect(mActivity, areas, "选择区域", object : SelectDialogHelper.ObjectBack {
            override fun onBack(`object`: String, index: Int) {
                requireView().findViewById<RTextView>(R.id.select_area).text = `object`
                // Choosing an area invalidates everything below it, so the building, floor and
                // room labels, picks and cached lists are all reset.
                curArea = areas[index]
                requireView().findViewById<RTextView>(R.id.select_building).text = ""
                curBuilding = null
                buildings.clear()

                requireView().findViewById<RTextView>(R.id.select_floor).text = ""
                curFloor = null
                floors.clear()

                requireView().findViewById<RTextView>(R.id.select_room).text = ""
                curRoom = null
                rooms.clear()
            }
        })
    }

    private fun showBuilding() {
        SelectDialogHelper.showCustomSelect(mActivity, buildings, "选择楼寓", object : SelectDialogHelper.ObjectBack {
            override fun onBack(`object`: String, index: Int) {
                requireView().findViewById<RTextView>(R.id.select_building).text = `object`
                // A new building resets floor and room the same way, leaving the area untouched.
                curBuilding = buildings[index]
                requireView().findViewById<RTextView>(R.id.select_floor).text = ""
                curFloor = null
                floors.clear()

                requireView().findViewById<RTextView>(R.id.select_room).text = ""
                curRoom = null
                rooms.clear()
            }
        })
    }

    private fun showFloor() {
        SelectDialogHelper.showCustomSelect(mActivity, floors, "选择楼层", object : SelectDialogHelper.ObjectBack {
            override fun onBack(`object`: String, index: Int) {
                requireView().findViewById<RTextView>(R.id.select_floor).text = `object`
                // A new floor only invalidates the room level.
                curFloor = floors[index]

                requireView().findViewById<RTextView>(R.id.select_room).text = ""
                curRoom = null
                rooms.clear()
            }
        })
    }

    private fun showRoom() {
        SelectDialogHelper.showCustomSelect(mActivity, rooms, "选择房间", object : SelectDialogHelper.ObjectBack {
            override fun onBack(`object`: String, index: Int) {
                requireView().findViewById<RTextView>(R.id.select_room).text = `object`
                // Room is the lowest level, so nothing further is reset.
                curRoom = rooms[index]
            }
        })
    }


}
