/*
 * Shows a booking form for one piano room taken from the host activity, where the user picks a
 * start time and steps through the tenant's time units, then submits the booking. For one musical
 * type the user must also choose a device. initData reads the room and fills the form, and
 * initView wires the listeners and the adapter. getList fetches the existing orders for the chosen
 * start time into pianoOrders, which is the same list the adapter shows.
 */
package piano.fragment.piano

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import base.base.BaseFragment
import base.bean.main.User
import base.bean.piano.PianoDevice
import base.bean.piano.PianoOrder
import base.bean.piano.ReserveRoom
import base.http.HttpHelper
import base.http.OnOkGo
import base.picker.SelectTimeHelper
import base.utils.SelectDialogHelper

import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.adapter.CommonAdapter
import com.base.adapter.ViewHolder
import com.base.listener.OnMultiClickListener
import com.base.utils.XAsonUtils
import com.base.utils.XDateUtils
import com.base.utils.XUtils
import com.base.views.XDialog
import com.base.views.XToast
import com.ruffian.library.widget.RTextView

import org.jaaksi.pickerview.picker.TimePicker

import java.util.Date

import piano.R

class PianoOrderRoomFragment : BaseFragment() {
    /**
     * Backing list handed to the adapter; getList refills it in place, so the adapter keeps seeing
     * the same instance.
     */
    internal var pianoOrders = ArrayList<PianoOrder>()
    /**
     * Time-unit labels from the current tenant, read once when the fragment is built; curTime
     * indexes into this list.
     */
    private val roomTimes: ArrayList<String> = User.get().tenant.timeUnit
    private var minutePerUnit: Int = 0
    /**
     * Index into roomTimes. The booked minutes are (curTime + 1) * minutePerUnit / 2 with integer
     * division, e.g. index 1 with 30 gives 30, and index 0 with 45 gives 22.
     */
    private var curTime: Int = 0
    /**
     * Stays null until the first device tap, which creates the list and requests the room's
     * devices.
     */
    internal var devices: MutableList<PianoDevice>? = null
    internal var curDevice: PianoDevice? = null
    internal lateinit var room: ReserveRoom
    internal lateinit var adapter: CommonAdapter<PianoOrder>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_piano_order_room)
    }

    override fun initData() {
        room = mActivity.get("room", ReserveRoom()) as ReserveRoom
        fvById<TextView>(R.id.room_name).text = room.roomname
        // Only this musical type shows the device row, and order() also requires a device for it.
        if (room.musicaltypename == "电子琴") {
            fvById<LinearLayout>(R.id.room_device_layout).visibility = View.VISIBLE
        } else {
            fvById<LinearLayout>(R.id.room_device_layout).visibility = View.GONE
        }
        fvById<TextView>(R.id.room_date).text = room.dateTimeStart
        roomTimeSet()
        if (room.dateTimeStart != "") getList()
    }

    override fun initView() {

        fvById<ImageView>(R.id.room_time_reduce).setOnClickListener { roomTimeChange(1) }
        fvById<ImageView>(R.id.room_time_add).setOnClickListener { roomTimeChange(2) }

        fvById<TextView>(R.id.title_text).text = "预约确认"
        fvById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        fvById<TextView>(R.id.room_date).setOnClickListener {
            // The picked time is written to both room and the label, because getList reads
            // room.dateTimeStart while order reads the label text.
            SelectTimeHelper.timePicker(context, 31, 5, object : TimePicker.OnTimeSelectListener {
                override fun onTimeSelect(picker: TimePicker, date: Date) {
                    room.dateTimeStart = XDateUtils.dateToString(date, "yyyy-MM-dd HH:mm:ss")
                    fvById<TextView>(R.id.room_date).text = XDateUtils.dateToString(date, "yyyy-MM-dd HH:mm:ss")
                    getList()
                }
            })
        }

        adapter = object : CommonAdapter<PianoOrder>(mActivity, pianoOrders, R.layout.layout_item_piano_order) {
            override fun convert(helper: ViewHolder, item: PianoOrder) {
                helper.setText(R.id.date, item.startTime.split(" ".toRegex())[0])
                // Both times are expected as a date and a time separated by a space; index 1 is
                // the time part, so an entry without a space fails here.
                helper.setText(R.id.text, item.startTime.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1] + "~" + item.endTime.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1])
                helper.setText(R.id.status, item.roomStatusName)
            }
        }
        fvById<ListView>(R.id.listView).adapter = adapter

        fvById<TextView>(R.id.room_device).setOnClickListener { showDevice() }

        fvById<Button>(R.id.room_btn_order).setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                order()
            }
        })
    }

    /**
     * Type 1 steps down and any other value steps up. The index is kept between 0 and the last
     * label, and nothing changes when the list is empty.
     */
    private fun roomTimeChange(type: Int) {
        if (type == 1) {
            if (curTime != 0 && roomTimes.size > 0) {
                curTime--
                fvById<RTextView>(R.id.room_time).text = roomTimes[curTime]
                fvById<TextView>(R.id.room_time_desc).text = ((curTime + 1) * minutePerUnit / 2).toString() + "分钟"
            }
        } else {
            if (curTime != roomTimes.size - 1 && roomTimes.size > 0) {
                curTime++
                fvById<RTextView>(R.id.room_time).text = roomTimes[curTime]
                fvById<TextView>(R.id.room_time_desc).text = ((curTime + 1) * minutePerUnit / 2).toString() + "分钟"
            }
        }
    }

    /**
     * Checks run in order: a start time first, then a device only for the one musical type; the
     * request is sent only after both pass.
     */
    private fun order() {
        if (fvById<TextView>(R.id.room_date).text.toString() == "") {
            XToast.normal("请选择预约时间")
        } else if (curDevice == null && room.musicaltypename == "电子琴") {
            XToast.normal("请先选择设备")
        } else {
            // The length sent uses the same formula as the on-screen minutes, and deviceId is
            // empty when no device was picked.
            HttpHelper.getInstance(mActivity).setParams("reservePnRoom", XAsonUtils.getAson().put("pnRoomId", room.pnRoomId)
                    .put("reservetimespot", fvById<TextView>(R.id.room_date).text.toString())
                    .put("reservetimelong", (curTime + 1) * minutePerUnit / 2)
                    .put("membercode", User.get().tenant.memberCode)
                    .put("deviceId", if (curDevice == null) "" else curDevice!!.deviceId).toString()).executeData("optdata/P1009", object : OnOkGo<Ason>() {
                override fun onSuccess(result: Ason) {
                    // A code of 1 means success, and the dialog's button leads back; any other
                    // code shows the server's message.
                    if (result.get("code", 0) == 1) {
                        XDialog.getInstance(mActivity).setWarm("预约成功").setCancelBtn("").setBtnClickDismiss(true).setOnBtnClick { context, dialog, select ->backTo() }.show()
                    } else {
                        XToast.normal(result.get("msg", ""))
                    }
                }

                override fun onError(error: String) {

                }
            })
        }
    }

    /**
     * Sets curTime to the label matching the room's own time unit, or to 0 when none matches. With
     * no unit or no labels, it shows fixed 0.5 / 30 minute text and leaves curTime unchanged.
     */
    private fun roomTimeSet() {
        val timeUnit = room.timeUnit
        minutePerUnit = XUtils.convertToInt(room.minutePerUnit)
        if (timeUnit != "" && roomTimes.size > 0) {
            curTime = 0
            for (i in 0..roomTimes.size - 1) {
                if (roomTimes[i] == timeUnit) {
                    curTime = i
                    break
                }
            }
            fvById<RTextView>(R.id.room_time).text = roomTimes[curTime]
            fvById<TextView>(R.id.room_time_desc).text = ((curTime + 1) * minutePerUnit / 2).toString() + "分钟"
        } else {
            fvById<RTextView>(R.id.room_time).text = "0.5"
            fvById<TextView>(R.id.room_time_desc).text = "30分钟"
        }
    }

    /**
     * The first call only creates the list and sends the device query, whose result goes to
     * PianoOrderRoomFragmentShowDeviceClosure. Later calls show the cached list, or a not-found
     * toast when it is empty.
     */
    private fun showDevice() {
        if (devices == null) {
            devices = ArrayList()
            HttpHelper.getInstance(mActivity).setParams("queryParam", XAsonUtils.getAson().put("roomId", room.pnRoomId).put("devicetypeId", "17").toString()).setParams("sort", XAsonUtils.getArray().add(XAsonUtils.getAson().put("sortField", "deviceId").put("sortOrder", "desc").toAson()).toString())
                    .setParams("paging", XAsonUtils.getAson().put("enable", true).put("pageIndex", 0).put("pageSize", 1000).toString()).executeData("getlist/10007", PianoOrderRoomFragmentShowDeviceClosure(this))
        } else {
            if (devices!!.size != 0) {
                SelectDialogHelper.showCustomSelect(mActivity, devices, "选择设备", object : SelectDialogHelper.ObjectBack {
                    override fun onBack(s: String, index: Int) {
                        curDevice = devices!![index]
                        fvById<TextView>(R.id.room_device).text = s
                    }
                })
            } else {
                XToast.normal("未找到琴房设备")
            }
        }
    }

    fun getList() {
        HttpHelper.getInstance(mActivity).setParams("queryParam", XAsonUtils.getAson().put("dateTimeStart", room.dateTimeStart).put("pnRoomId", room.pnRoomId).toString()).executeList("getlist/P1009_4", object : OnOkGo<AsonArray<*>>() {
            override fun onSuccess(result: AsonArray<*>) {
                // Clearing and refilling keeps the adapter's list instance; the empty label shows
                // only when no orders came back.
                pianoOrders.clear()
                pianoOrders.addAll(Ason.deserializeList(result, PianoOrder::class.java))
                adapter.notifyDataSetChanged()
                if (pianoOrders.size == 0) {
                    fvById<TextView>(R.id.empty).visibility=View.VISIBLE
                } else {
                    fvById<TextView>(R.id.empty).visibility=View.GONE
                }
            }

            override fun onError(error: String) {

            }
        })
    }
}
