/*
 * Lets a student browse practice rooms in a grid, filter them by area, start time and room name,
 * book a room, and join, inspect, confirm or cancel a queue. initView wires every control and
 * seeds the start-time field, and initData then sends the filters to the server, whose response
 * closure fills the grid. Choosing an area, pressing Enter in the search box and a successful
 * cancel all end in initData, so the grid follows the current filter fields. The area filter comes
 * from the area field, while the date and search text are read straight from the views at request
 * time.
 */
package piano.fragment.piano

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.TextView

import base.base.BaseFragment
import base.bean.main.User
import base.bean.piano.Area
import base.bean.piano.ReserveRoom
import base.http.HttpHelper
import base.http.OnOkGo
import base.utils.SelectDialogHelper

import com.base.adapter.CommonAdapter
import com.base.adapter.ViewHolder
import com.base.utils.XAsonUtils
import com.base.utils.XDateUtils
import com.base.utils.XUtils
import com.base.utils.XViewHelper
import com.base.views.XToast
import com.ruffian.library.widget.RTextView

import piano.R

class PianoOrderStudentFragment : BaseFragment()
{

    internal lateinit var adapter: CommonAdapter<ReserveRoom>
    /**
     * Rows shown by the grid; initView replaces this with a fresh list and builds the adapter on
     * that instance.
     */
    internal var datas: MutableList<ReserveRoom> = ArrayList()
    /**
     * Cached areas; while empty, showArea fetches them instead of opening the picker.
     */
    internal var areas: MutableList<Area> = ArrayList()
    /**
     * Current area filter; its areaId, 0 by default, is sent with every room query until the user
     * picks another area.
     */
    internal var area: Area = Area(0,"所有区域")
    private var typeDatas: List<String> = ArrayList()

    /**
     * Built on first access, so mActivity must be available by then.
     */
    val confirmViewHelper: XViewHelper by lazy {
        XViewHelper(mActivity, R.layout.layout_piano_order_student_confirm)
    }


    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.fragment_piano_order_student)
    }

    override fun initView()
    {
        (requireView().findViewById(R.id.title_back) as LinearLayout).setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(view: View)
            {
                backTo()
            }
        })
        (requireView().findViewById(R.id.title_text) as TextView).text = "预约"
        datas = ArrayList()
        adapter = object : CommonAdapter<ReserveRoom>(mActivity, datas, R.layout.layout_item_piano_room)
        {
            override fun convert(helper: ViewHolder, item: ReserveRoom)
            {
                helper.setText(R.id.name,item.roomname)
                helper.setText(R.id.type,item.musicaltypename)
                helper.setImageResource(R.id.image,getPianoPic(item.musicaltypename,"预约"))
                // A nonzero endtime picks the 上琴 image and any other value the 预约 one, so the grid
                // only reaches status indexes 3 and 1 of getPianoPic; this replaces the image set
                // on the line above.
                if(item.endtime!=0L)
                {//上琴
                    helper.setImageResource(R.id.image,getPianoPic(item.musicaltypename,"上琴"))
                }
                else
                {//预约
                    helper.setImageResource(R.id.image,getPianoPic(item.musicaltypename,"预约"))
                }
            }
        }

        (requireView().findViewById(R.id.gridView) as GridView).adapter = adapter
        (requireView().findViewById(R.id.gridView) as GridView).onItemClickListener = PianoOrderStudentFragmentInitViewClosure3(this)

        requireView().findViewById<Button>(R.id.btn_order).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                startQueue()
            }
        })

        requireView().findViewById<TextView>(R.id.btn_queue).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                getQueueCount()
            }
        })

        // The current time in "yyyy-MM-dd HH:mm" form is split into the date part, the two hour
        // digits and the minutes after the colon.
        val ddd = XDateUtils.getDateToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm")
        var date: String = ddd.split(" ")[0]
        val zxs: String = ddd.split(" ")[1].substring(0,2)
        val zxfz: String = ddd.split(" ")[1].substring(3)
        val zx: Int = XUtils.convertToInt(XUtils.removeZero(zxs))
        val zf: Int = XUtils.convertToInt(XUtils.removeZero(zxfz))
        var z = zx
        var f = zf
        // Rounds the minute up to the next multiple of 5, so the default start falls on a 5-minute
        // slot: 14:37 becomes 14:40 and 14:57 becomes 15:00, while exact multiples such as 14:35
        // are kept. From 23:56 on the time is held at 23:55, so it stays on the same date.
        if(zx == 23 && zf > 55)
        {
            z = 23
            f = 55
        }
        else
        {
            if(zf % 5 != 0)
            {
                if(zf > 55)
                {
                    z = zx + 1
                    f = 0
                }
                else
                {
                    f = (zf / 5 + 1) * 5
                }
            }
        }

        // Seconds are fixed at :00 and the window ends at 23:59:59 of the same day; the field
        // shows dateBegin, and both bounds go to the date picker closure.
        var dateBegin = date + " " + XUtils.convertToStr(XUtils.getZero(z)) + ":" + XUtils.convertToStr(XUtils.getZero(f)) + ":00"
        var dateEnd = date + " 23:59:59"
        requireView().findViewById<RTextView>(R.id.select_date).text = dateBegin
        requireView().findViewById<RTextView>(R.id.select_date).setOnClickListener(PianoOrderStudentFragmentInitViewClosure6(this,dateBegin,dateEnd))

        requireView().findViewById<RTextView>(R.id.select_area).setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(view: View)
            {
                showArea()
            }
        })

        //键盘监听事件--查询
        val inputManager = mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        (requireView().findViewById<EditText>(R.id.search_text) as EditText).setOnKeyListener(object : View.OnKeyListener
        {
            override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean
            {
                // Only the Enter key-down runs the search, so a single press, which also sends a
                // key-up, queries once; returning false lets the EditText still handle the key.
                if(keyCode == KeyEvent.KEYCODE_ENTER)
                {
                    if(event.getAction() == KeyEvent.ACTION_DOWN)
                    {
                        if(inputManager.isActive)
                        {
                            inputManager.hideSoftInputFromWindow(requireView().findViewById<EditText>(R.id.search_text).getApplicationWindowToken(),0)
                        }
                        initData()
                    }
                }
                return false
            }
        })
    }

    /**
     * Requests rooms for the current filters: sorted by Pn_Room_Id descending, one page of up to
     * 1000 rows, with areaId, the search text as roomname, the displayed date as dateTimeStart and
     * the user's memberCode; the closure handles the reply.
     */
    public override fun initData()
    {
        var sort = XAsonUtils.getArray()
        sort.add(XAsonUtils.getAson().put("sortField","Pn_Room_Id").put("sortOrder","desc").toAson())

        var paging = XAsonUtils.getAson().put("enable",true).put("pageIndex",0).put("pageSize",1000)

        var queryParam = XAsonUtils.getAson().put("areaId",area.areaId).put("roomname",(requireView().findViewById<EditText>(R.id.search_text)).text.toString()).put("dateTimeStart",if(requireView().findViewById<RTextView>(R.id.select_date).text.toString()=="") "" else (requireView().findViewById<RTextView>(R.id.select_date)).text.toString() ).put("memberCode",User.get().tenant.memberCode)
        HttpHelper.getInstance(mActivity).setParams("sort",sort.toString()).setParams("paging",paging.toString()).setParams("queryParam",queryParam.toString()).executeData("getlist/P1028",PianoOrderStudentFragmentInitDataClosure(this))
    }

    // 选择区域
    private fun showArea()
    {
        // The first call only starts the area request (areaMemo 楼层, sorted by Area_Id descending)
        // and hands the reply to the closure; this method opens the picker only once areas holds
        // entries.
        if(areas.size==0)
        {
            HttpHelper.getInstance(mActivity).setParams("sort",XAsonUtils.getArray().add(XAsonUtils.getAson().put("sortField","Area_Id").put("sortOrder","desc").toAson()).toString()).setParams("areaMemo","楼层").executeList("getlist/P1005_1",PianoOrderStudentFragmentShowAreaClosure(this))
        }
        else
        {
            SelectDialogHelper.showCustomSelect(mActivity, areas, "选择区域",
                    object : SelectDialogHelper.ObjectBack
                    {
                        // i indexes areas, so the picker must list the areas in the same order;
                        // picking one shows its name, stores it as the filter and reloads the
                        // rooms.
                        override fun onBack(s: String, i: Int)
                        {
                            requireView().findViewById<RTextView>(R.id.select_area).text = s
                            area = areas[i]
                            initData()
                        }
                    })
        }
    }

    /**
     * Joins the queue by sending the member's name and id to optdata/P3030; the closure handles
     * the answer.
     */
    private fun startQueue()
    {
        val queryParam = XAsonUtils.getAson().put("memberName", User.get().tenant.memberName)
                .put("memberId", User.get().tenant.memberId).toString()
        HttpHelper.getInstance(mActivity)
                .setParams("queryParam", queryParam)
                .executeData("optdata/P3030", PianoOrderStudentFragmentStartQueueClosure(this))
    }

    /**
     * Asks optdata/P3032 about this member's queue; the dialog button handlers in this package
     * reach back through that closure to confirmQueue, cancelQueue or initData.
     */
    private fun getQueueCount() {
        val queryParam = XAsonUtils.getAson().put("memberId", User.get().tenant.memberId).toString()
        HttpHelper.getInstance(mActivity)
                .setParams("queryParam", queryParam)
                .executeData("optdata/P3032", PianoOrderStudentFragmentGetQueueCountClosure(this))
    }

    /**
     * Sends no parameters; ConfirmQueueCallback toasts the reply text, and the grid is not
     * reloaded.
     */
    internal fun confirmQueue()
    {
        HttpHelper.getInstance(mActivity)
                .executeOpt("optdata/P1009_4", ConfirmQueueCallback())
    }

    internal fun cancelQueue()
    {
        // On success this shows a toast and reloads the grid with the current filters, while an
        // error leaves the screen as it is.
        var queryParam = XAsonUtils.getAson().put("memberId", User.get().tenant.memberId).toString()
        HttpHelper.getInstance(mActivity)
                .setParams("queryParam", queryParam)
                .executeOpt("optdata/P3031", object : OnOkGo<String>()
                {
                    override fun onSuccess(result: String)
                    {
                        XToast.normal("取消成功")
                        initData()
                    }

                    override fun onError(error: String)
                    {

                    }
                })
    }

    /**
     * Books the room from the time shown in the date field, with a fixed reservetimelong of 120
     * and the user's membercode; the closure handles the reply.
     */
    internal fun order(room: ReserveRoom)
    {
        HttpHelper.getInstance(mActivity)
                .setParams("studentReservePnRooms", XAsonUtils.getAson()
                        .put("pnRoomId", room.pnRoomId)
                        .put("reservetimespot", (requireView().findViewById<RTextView>(R.id.select_date)).text.toString())
                        .put("reservetimelong", 120)
                        .put("membercode", User.get().tenant.memberCode).toString())
                .executeData("optdata/P3029", PianoOrderStudentFragmentOrderClosure(this))
    }

    /**
     * Image table indexed first by room type, then by status, and read by getPianoPic.
     */
    private val pianoPicList: PianoOrderStudentFragmentPianoPicListClosure = PianoOrderStudentFragmentPianoPicListClosure()
    /**
     * 类型下标：0-其他 1-打击乐 2-三角钢琴 3-无钢琴琴房 4-双钢琴 5-固定琴房 6-大型乐器 7-电子琴 8-架子鼓
     * 状态下标：0-空闲 1-预约 2-未知状态 3-上琴及其余已知状态
     */
    private fun getPianoPic(type:String,status:String): Int
    {
        // Unknown types fall back to index 0 and unknown statuses to index 2.
        var typeCursor = 0
        var statusCursor = 2
        when(type)
        {
            "打击乐" -> typeCursor = 1
            "三角钢琴" -> typeCursor = 2
            "无钢琴琴房" -> typeCursor = 3
            "双钢琴" -> typeCursor = 4
            "固定琴房" -> typeCursor = 5
            "大型乐器" -> typeCursor = 6
            "电子琴" -> typeCursor = 7
            "架子鼓" -> typeCursor = 8
            else -> {}
        }
        // Several in-use statuses map to index 3, so they share one image.
        when(status)
        {
            "空闲" -> statusCursor = 0
            "预约" -> statusCursor = 1
            "临下琴" -> statusCursor = 3
            "上琴" -> statusCursor = 3
            "临退结" -> statusCursor = 3
            "可空闲" -> statusCursor = 3
            "实验中" -> statusCursor = 3
            "申请中" -> statusCursor = 3
            else -> {}
        }
        // Each row must be an ArrayList with at least four Int entries; for example, ("三角钢琴",
        // "上琴") reads row 2, entry 3, while an unlisted type with "预约" falls back to row 0, entry
        // 1.
        return (pianoPicList.get(typeCursor) as ArrayList<*>)[statusCursor] as Int
    }




}
