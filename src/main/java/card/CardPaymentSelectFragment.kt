/*
 * A four-level dormitory picker (area, building, floor, room) that fetches each level's options
 * from "optpay/getroom" on demand and shows them in a selection dialog. A field tap either fetches
 * its list, when the cache is empty, or reopens the dialog on the cached list. Picking a level
 * clears the picks and caches of every level below it, so the next fetch uses the new parent id.
 * The cur* fields are shared by the click handlers, getData and the show* callbacks. Confirm saves
 * the four picks in order under "cardUserRoom", and initView restores them from that key.
 */
package card

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import base.base.BaseFragment
import base.bean.card.Param
import base.http.HttpHelper
import base.http.OnOkGo
import base.utils.SelectDialogHelper

import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.utils.XHandler
import com.base.utils.XSPUtils
import com.base.views.XToast
import com.ruffian.library.widget.RTextView

import java.util.ArrayList

class CardPaymentSelectFragment : BaseFragment() {
    /**
     * Current pick per level; null means not chosen yet, which makes the next level's field show a
     * prompt instead of loading.
     */
    var curArea: Param?=null
    var curBuilding: Param?=null
    var curFloor: Param?=null
    var curRoom: Param?=null
    /**
     * Per-level option caches, filled by getData; an empty list means the next tap on that field
     * issues a request.
     */
    var areas = ArrayList<Param>()
    var buildings = ArrayList<Param>()
    var floors = ArrayList<Param>()
    var rooms = ArrayList<Param>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_card_payment_select)
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back)
            .setOnClickListener { backTo() }
        val titleText = (requireView().findViewById(R.id.title_text) as TextView)
        titleText.text = "选择宿舍"

        // saved selection: area, building, floor, room
        val list=XSPUtils.get("cardUserRoom",ArrayList<Param>())
        // Indices 0 to 3 follow the area, building, floor, room order written by the confirm
        // handler. Only the picks are restored, so the caches stay empty and the first tap on any
        // field fetches using the restored parent ids.
        if(list.size!=0){
            (requireView().findViewById(R.id.select_area) as RTextView).text=list[0].name
            curArea=list[0]
            (requireView().findViewById(R.id.select_building) as RTextView).text=list[1].name
            curBuilding=list[1]
            (requireView().findViewById(R.id.select_floor) as RTextView).text=list[2].name
            curFloor=list[2]
            (requireView().findViewById(R.id.select_room) as RTextView).text=list[3].name
            curRoom=list[3]
        }


        requireView().findViewById<RTextView>(R.id.select_area)
            .setOnClickListener {
                // The fetch path does not open the dialog here; getData's success branch calls
                // showArea once the list is filled.
                if(areas.isEmpty())
                    getData("1")
                else
                    showArea()
            }
        requireView().findViewById<RTextView>(R.id.select_building)
            .setOnClickListener {
                // Each lower level is gated on its parent pick, because getData sends the parent's
                // id as the filter.
                if(curArea==null){
                    XToast.normal("请先选择区域")
                }else if(buildings.isEmpty())
                    getData("2")
                else
                    showBuilding()
            }
        requireView().findViewById<RTextView>(R.id.select_floor)
            .setOnClickListener {
                if(curBuilding==null){
                    XToast.normal("请先选择楼寓")
                }else if(floors.isEmpty())
                    getData("3")
                else
                    showFloor()
            }
        requireView().findViewById<RTextView>(R.id.select_room)
            .setOnClickListener {
                if(curFloor==null){
                    XToast.normal("请先选择楼层")
                }else if(rooms.isEmpty())
                    getData("4")
                else
                    showRoom()
            }
        requireView().findViewById<RTextView>(R.id.confirm)
            .setOnClickListener {
                if(curRoom==null){
                    XToast.normal("请先选择宿舍")
                }else{
                    // The order must match the indices read back in initView. The !! calls rely on
                    // a room only being selectable after its area, building and floor were picked,
                    // since showRoom's path requires curFloor, which requires curBuilding, and so
                    // on.
                    val list = ArrayList<Param>()
                    list.add(curArea!!)
                    list.add(curBuilding!!)
                    list.add(curFloor!!)
                    list.add(curRoom!!)
                    XSPUtils.put("cardUserRoom",list)
                    XToast.normal("绑定宿舍成功")
                    // backTo is queued through XHandler with 500 rather than called directly after
                    // the toast.
                    XHandler.get().putTask(500) { backTo() }
                }

            }
    }

    override fun initData() {
    }
    // type: 1 = areas, 2 = buildings, 3 = floors, 4 = rooms
    private fun getData(type:String){
        val ason= Ason()
        ason.put("op_type",type)
        ason.put("area_id", if((curArea!=null)&&"234".contains(type)) curArea?.id else "")
        ason.put("build_id", if((curBuilding!=null)&&"34".contains(type)) curBuilding?.id else "")
        ason.put("level_id", if((curFloor!=null)&&"4".contains(type)) curFloor?.id else "")
        // The whole filter travels as one form field, "roomObtainVO", holding the JSON text built
        // above.
        HttpHelper.getInstance(mActivity)
            .setParams("roomObtainVO",ason.toString())
            .executeList("optpay/getroom", object :
                OnOkGo<AsonArray<Any>>() {
                override fun onSuccess(result: AsonArray<Any>) {
                    // Each branch maps every returned object to a Param with id and name, appends
                    // it to that level's cache, and then opens that level's dialog. An empty
                    // result opens an empty dialog and leaves the cache empty.
                    when(type){
                        "1"->{
                            (0 until result.size()).forEach { index->
                                val json=result.getJsonObject(index)
                                val param=Param()
                                // The safe call leaves id and name null when an element is not an
                                // object.
                                param.id=json?.getString("id")
                                param.name=json?.getString("name")
                                areas.add(param)
                            }
                            showArea()
                        }
                        "2"->{
                            (0 until result.size()).forEach { index->
                                val json=result.getJsonObject(index)
                                val param=Param()
                                param.id=json?.getString("id")
                                param.name=json?.getString("name")
                                buildings.add(param)
                            }
                            showBuilding()
                        }
                        "3"->{
                            (0 until result.size()).forEach { index->
                                val json=result.getJsonObject(index)
                                val param=Param()
                                param.id=json?.getString("id")
                                param.name=json?.getString("name")
                                floors.add(param)
                            }
                            showFloor()
                        }
                        "4"->{
                            (0 until result.size()).forEach { index->
                                val json=result.getJsonObject(index)
                                val param=Param()
                                param.id=json?.getString("id")
                                param.name=json?.getString("name")
                                rooms.add(param)
                            }
                            showRoom()
                        }
                    }

                }

                override fun onError(error: String?) {
                }
            })
    }
    /**
     * The dialog's pos indexes the same list that was passed in, so areas[pos] is the chosen
     * entry.
     */
    private fun showArea(){
        SelectDialogHelper.showCustomSelect(mActivity, areas,
            "选择区域", object :SelectDialogHelper.ObjectBack{
                override fun onBack(obj: String?, pos: Int) {
                    (requireView().findViewById<RTextView>(R.id.select_area)).text=obj
                    curArea=areas[pos]
                    (requireView().findViewById<RTextView>(R.id.select_building)).text=""
                    curBuilding=null
                    // Clearing the lower caches forces a refetch filtered by the new area;
                    // otherwise the old area's buildings would be offered again.
                    buildings.clear()
                    (requireView().findViewById<RTextView>(R.id.select_floor)).text=""
                    curFloor=null
                    floors.clear()
                    (requireView().findViewById<RTextView>(R.id.select_room)).text=""
                    curRoom=null
                    rooms.clear()
                }
            })
    }
    private fun showBuilding(){
        SelectDialogHelper.showCustomSelect(mActivity, buildings,
            "选择楼寓", object :SelectDialogHelper.ObjectBack{
                // Same cascade as showArea, one level down: floors and rooms are cleared and their
                // picks reset.
                override fun onBack(obj: String?, pos: Int) {
                    (requireView().findViewById<RTextView>(R.id.select_building)).text=obj
                    curBuilding=buildings[pos]
                    (requireView().findViewById<RTextView>(R.id.select_floor)).text=""
                    curFloor=null
                    floors.clear()
                    (requireView().findViewById<RTextView>(R.id.select_room)).text=""
                    curRoom=null
                    rooms.clear()
                }
            })
    }
    private fun showFloor(){
        SelectDialogHelper.showCustomSelect(mActivity, floors,
            "选择楼层", object :SelectDialogHelper.ObjectBack{
                // Only the room level depends on the floor, so only it is reset.
                override fun onBack(obj: String?, pos: Int) {
                    (requireView().findViewById<RTextView>(R.id.select_floor)).text=obj
                    curFloor=floors[pos]
                    (requireView().findViewById<RTextView>(R.id.select_room)).text=""
                    curRoom=null
                    rooms.clear()
                }
            })
    }
    /**
     * The room is the last level, so picking one sets curRoom and clears nothing.
     */
    private fun showRoom(){
        SelectDialogHelper.showCustomSelect(mActivity, rooms,
            "选择房间", object :SelectDialogHelper.ObjectBack{
                override fun onBack(obj: String?, pos: Int) {
                    (requireView().findViewById<RTextView>(R.id.select_room)).text=obj
                    curRoom=rooms[pos]
                }
            })
    }

}
