/*
 * Shows a reservable lab room taken from the host activity, lists its existing bookings, and lets
 * the user pick a duration, project type, teachers and devices before submitting a reservation.
 * initData reads the room, sets the duration stepper and loads the booking list. initView wires
 * the clicks and an adapter that shares the pianoOrders list, which getList refills in place.
 * Teacher choices arrive through EventBus while the fragment is registered between onStart and
 * onFinish. orderROOM validates the form, caches the typed text per project type and posts the
 * request.
 */
package lab.fragment.lab

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import base.base.BaseFragment
import base.bean.labs.LabRoomTextBean
import base.bean.labs.ReserveRoom
import base.bean.piano.PianoOrder
import base.bean.user.User
import base.http.HttpHelper
import base.http.OnOkGo

import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.adapter.CommonAdapter
import com.base.adapter.ViewHolder
import com.base.listener.OnMultiClickListener
import com.base.utils.XAsonUtils
import com.base.utils.XSPUtils
import com.base.utils.XUtils
import com.base.views.XToast
import com.ruffian.library.widget.RTextView

import lab.R

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LabOrderRoomFragment : BaseFragment() {
    /**
     * Assigned in initData from the activity's "reserveItem" entry; the view setup, getList and
     * orderROOM all read it.
     */
    internal lateinit var room: ReserveRoom
    /**
     * Index into roomTimes for the chosen duration; stays within 0..roomTimes.size-1 because
     * roomTimeChange refuses to step past either end.
     */
    private var curTime = 0
    /**
     * Parsed from room.minutePerUnit in roomTimeSet and used in the (curTime + 1) * minutePerUnit
     * / 2 duration formula.
     */
    private var minutePerUnit = 0

    internal lateinit var adapter: CommonAdapter<PianoOrder>

    private var isProtocolsAgree = false
    internal var pianoOrders = ArrayList<PianoOrder>()
    /**
     * Built by the lazy initializer on first access, which happens in roomTimeSet or
     * roomTimeChange.
     */
    private val roomTimes: ArrayList<String> by lazy(LabOrderRoomFragmentRoomTimesClosure2)
    val projectTypes = ArrayList<String>()

    /**
     * Holds one LabRoomTextBean per project type name; orderROOM overwrites the entry for the
     * chosen type and persists the whole map.
     */
    internal val labRoomTextMap: HashMap<String, LabRoomTextBean> by lazy(LabOrderRoomFragmentLabRoomTextMapClosure2)

    private val labOrderDeviceSelectView: LabOrderDeviceSelectView by lazy(LabOrderRoomFragmentLabOrderDeviceSelectViewClosure2(this))

    internal var selectUser = ArrayList<User>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_lab_order_room)
    }

    /**
     * Reads the room before anything else because every later step and the click handlers
     * dereference room.
     */
    override fun initData() {
        room = mActivity.get<ReserveRoom>("reserveItem", null)
        requireView().findViewById<TextView>(R.id.room_name).setText(room.roomname)
        requireView().findViewById<TextView>(R.id.room_dept).setText(room.deptName)
        requireView().findViewById<TextView>(R.id.room_lab).setText(room.labName)
        requireView().findViewById<TextView>(R.id.room_date).setText(room.dateTimeStart)
        roomTimeSet()

        // Bookings are fetched only when the room carries a start date, since that date is the
        // query key in getList.
        if (room.dateTimeStart != "") {
            getList()
        }
    }

    override fun initView() {
        // Both steppers route into roomTimeChange: 1 shortens the duration, any other value
        // lengthens it.
        requireView().findViewById<ImageView>(R.id.room_time_reduce).setOnClickListener {
            roomTimeChange(1)
        }
        requireView().findViewById<ImageView>(R.id.room_time_add).setOnClickListener {
            roomTimeChange(2)
        }

        requireView().findViewById<TextView>(R.id.title_text).setText("预约实验室")
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener {
            backTo()
        }

        // The adapter below is given this exact list instance, so getList must clear and refill it
        // rather than reassign the field.
        pianoOrders = ArrayList()

        adapter = object : CommonAdapter<PianoOrder>(mActivity, pianoOrders, R.layout.layout_item_labs_order) {
            override fun convert(helper: ViewHolder, item: PianoOrder) {
                // Times are split on a single space: the first token is the date part, and the
                // second tokens of start and end are joined with "~", so endings of "08:00" and
                // "10:00" show "08:00~10:00".
                helper.setText(R.id.date, item.startTime.split(" ".toRegex())[0])
                helper.setText(
                    R.id.text, item.startTime.split(" ".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()[1] + "~" + item.endTime.split(" ".toRegex())
                        .dropLastWhile { it.isEmpty() }
                        .toTypedArray()[1]
                )
                helper.setText(R.id.status, item.roomStatusName)
            }
        }
        requireView().findViewById<ListView>(R.id.listView).adapter = adapter

        requireView().findViewById<TextView>(R.id.room_date).setOnClickListener(LabOrderRoomFragmentInitViewClosure5(this))
        requireView().findViewById<TextView>(R.id.room_project_teacher).setOnClickListener {
            // The current selection is handed to the teacher list through the activity store
            // before switching to it.
            mActivity.put("selectUser", selectUser)
            toggleTo(LabTeacherListFragment::class.java)
        }
        requireView().findViewById<TextView>(R.id.room_device).setOnClickListener {
            labOrderDeviceSelectView.showWithRoomID(room.labRoomId)
        }


        // OnMultiClickListener wraps the submit so the reservation goes through orderROOM only.
        requireView().findViewById<Button>(R.id.room_btn_order).setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(view: View) {
                orderROOM()
            }
        })
        projectTypes.add("毕业论文（设计）")
        projectTypes.add("创新创业项目")
        projectTypes.add("学科专业竞赛")
        projectTypes.add("教科研项目研究")
        projectTypes.add("综合素质培养")
        projectTypes.add("其他")


        requireView().findViewById<TextView>(R.id.room_project_type).setOnClickListener(LabOrderRoomFragmentInitViewClosure9(this))
        // Toggles the agreement flag and its check icon together; orderROOM refuses to submit
        // while the flag is false.
        requireView().findViewById<LinearLayout>(R.id.order_protocols_layout).setOnClickListener {
            if (isProtocolsAgree) {
                isProtocolsAgree = false
                requireView().findViewById<ImageView>(R.id.order_protocols_check)
                    .setImageResource(R.drawable.icon_generic_uncheck)
            } else {
                isProtocolsAgree = true
                requireView().findViewById<ImageView>(R.id.order_protocols_check)
                    .setImageResource(R.drawable.icon_generic_check)
            }
        }
    }


    /**
     * The label shows (curTime + 1) * minutePerUnit / 2 minutes using integer division, so with
     * minutePerUnit 60, index 0 shows 30 and index 2 shows 90, while minutePerUnit 45 at index 0
     * shows 22.
     */
    private fun roomTimeChange(type: Int) {
        if (type == 1) { // 减
            if (curTime != 0 && roomTimes.size > 0) {
                curTime--
                requireView().findViewById<RTextView>(R.id.room_time).text = roomTimes[curTime] // 更新UI
                requireView().findViewById<TextView>(R.id.room_time_desc).text = "${(curTime + 1) * minutePerUnit / 2}分钟"
            }
        } else { // 加
            // The size check stops any step while roomTimes is empty.
            if (curTime != roomTimes.size - 1 && roomTimes.size > 0) {
                curTime++
                requireView().findViewById<RTextView>(R.id.room_time).text = roomTimes[curTime] // 更新UI
                requireView().findViewById<TextView>(R.id.room_time_desc).text = "${(curTime + 1) * minutePerUnit / 2}分钟"
            }
        }
    }
    /**
     * Picks the first roomTimes entry equal to room.timeUnit and falls back to index 0 when none
     * matches.
     */
    private fun roomTimeSet() {
        val timeUnit = room.timeUnit
        minutePerUnit = XUtils.convertToInt(room.minutePerUnit)
        
        if (timeUnit != "" && roomTimes.size > 0) {
            // 查找匹配的时间索引
            var timeIndex = 0
            for (i in roomTimes.indices) {
                if (roomTimes[i] == timeUnit) {
                    timeIndex = i
                    break
                }
            }
            curTime = timeIndex
            
            // 更新UI
            requireView().findViewById<RTextView>(R.id.room_time).text = roomTimes[curTime]
            requireView().findViewById<TextView>(R.id.room_time_desc).text = "${(curTime + 1) * minutePerUnit / 2}分钟"
        } else {
            // 设置默认值
            requireView().findViewById<RTextView>(R.id.room_time).text = "0.5"
            requireView().findViewById<TextView>(R.id.room_time_desc).text = "30分钟"
        }
    }


    /**
     * Queries bookings for the room's start date and room id and replaces the shared list with the
     * deserialized PianoOrder rows.
     */
    internal fun getList() {
        HttpHelper.getInstance(mActivity)
            .setParams(
                "queryParam",
                XAsonUtils.getAson().put("dateTimeStart", room.dateTimeStart)
                    .put("pnRoomId", room.labRoomId)
                    .put("equmark", "").toString()
            )
            .executeList("getlist/P1009_4", object : OnOkGo<AsonArray<*>>() {
                override fun onSuccess(result: AsonArray<*>) {
                    pianoOrders.clear()
                    pianoOrders.addAll(
                        Ason.deserializeList(
                            result,
                            PianoOrder::class.java
                        )!!
                    )
                    adapter.notifyDataSetChanged()
                    // The empty placeholder is shown only when the reply has no rows and is hidden
                    // otherwise.
                    if (pianoOrders.size == 0)
                        requireView().findViewById<TextView>(R.id.empty).setVisibility(View.VISIBLE)
                    else
                        requireView().findViewById<TextView>(R.id.empty).setVisibility(View.GONE)
                }

                // A failed request leaves the list and placeholder unchanged.
                override fun onError(error: String) {
                }
            })
    }


    /**
     * Checks the required fields in a fixed order, and the first empty one produces a toast and
     * stops the submit. The protocol agreement is checked last.
     */
    private fun orderROOM() {
        if (requireView().findViewById<TextView>(R.id.room_date).text.toString() == "") {
            XToast.normal("请选择预约时间")
            return
        }
        if (requireView().findViewById<TextView>(R.id.room_project_type).text.toString() == "") {
            XToast.normal("请选择项目实验类型")
            return
        }
        if (requireView().findViewById<EditText>(R.id.room_project_count).text.toString() == "") {
            XToast.normal("请输入实验人数")
            return
        }
        if (requireView().findViewById<EditText>(R.id.room_project_phone).text
                .toString() == ""
        ) {
            XToast.normal("请输入联系电话")
            return
        }
        if (requireView().findViewById<EditText>(R.id.room_project_name).text.toString() == "") {
            XToast.normal("请输入项目名称")
            return
        }
        if (requireView().findViewById<TextView>(R.id.room_project_teacher).text
                .toString() == ""
        ) {
            XToast.normal("请输入指导老师")
            return
        }
        if (requireView().findViewById<EditText>(R.id.room_project_desc).text
                .toString() == ""
        ) {
            XToast.normal("请输入项目来源、材料、设备及安全等情况")
            return
        }
        if (!isProtocolsAgree) {
            XToast.normal("请阅读并同意预约承诺")
            return
        }

        // The entered text is saved under the selected project type before the request is sent. A
        // second submit with the same type replaces the earlier entry.
        val labRoomTextBean = LabRoomTextBean()
        labRoomTextBean.count = (
            requireView().findViewById<EditText>(R.id.room_project_count).text.toString()
        )
        labRoomTextBean.phone = (
            requireView().findViewById<EditText>(R.id.room_project_phone).text.toString()
        )
        labRoomTextBean.name = requireView().findViewById<EditText>(R.id.room_project_name).text.toString()
        labRoomTextBean.teachers = selectUser
        labRoomTextBean.desc = requireView().findViewById<EditText>(R.id.room_project_desc).text.toString()
        labRoomTextMap[requireView().findViewById<TextView>(R.id.room_project_type).text
            .toString()] = labRoomTextBean
        XSPUtils.put("labRoomTextMap", labRoomTextMap)

        // Each selected teacher becomes a name and code object. The joined display text is sent
        // separately under "teacher".
        val teachers = XAsonUtils.getArray()
        for (teacher in selectUser) teachers.add(
            XAsonUtils.getAson()
                .put("teacherName", teacher.membername)
                .put("teacherCode", teacher.memberId)
                .toAson()
        )

        HttpHelper.getInstance(mActivity)
            .setParams(
                "reservePnRoom", XAsonUtils.getAson().put("pnRoomId", room.labRoomId)
                    .put("phone", requireView().findViewById<EditText>(R.id.room_project_phone).text.toString())
                    .put("applyProj", requireView().findViewById<EditText>(R.id.room_project_name).text.toString())
                    .put("teachers", teachers.toArray())
                    .put("teacher", requireView().findViewById<TextView>(R.id.room_project_teacher).text.toString())
                    .put("projTypleNmaes", requireView().findViewById<TextView>(R.id.room_project_type).text.toString())
                    .put("projStatus", requireView().findViewById<EditText>(R.id.room_project_desc).text.toString())
                    .put("useCount", requireView().findViewById<EditText>(R.id.room_project_count).text.toString())
                    .put("reservetimespot", requireView().findViewById<TextView>(R.id.room_date).text.toString())
                    .put("reservetimelong", (curTime + 1) * minutePerUnit / 2)
                    .put("membercode", base.bean.main.User.get().tenant.memberCode)
                    .put("devNames", requireView().findViewById<TextView>(R.id.room_device).text.toString())
                    .toString()
            )
            .executeData("optdata/P1009", LabOrderRoomFragmentOrderROOMClosure(this))
    }

    override fun onFinish() {
        super.onFinish()
        EventBus.getDefault().unregister(this)
    }

    override fun onStart() {
        super.onStart()
        // The isRegistered check prevents a second registration when the fragment starts again.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    /**
     * Runs on the main thread so it can update the teacher TextView. EventBus matches by the
     * event's runtime class, ArrayList.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceive(teachers: ArrayList<User>) {
        setTeacherText(teachers)
    }

    internal fun setTeacherText(teachers: ArrayList<User>) {
        // Replacing the reference means the next orderROOM sends exactly these teachers.
        selectUser = teachers
        var text = ""
        var i = 0
        for (teacher in selectUser) {
            // Names are joined with "、", so three teachers A, B and C show as "A、B、C".
            text += if (i == 0) teacher.membername else "、" + teacher.membername
            i++
        }
        requireView().findViewById<TextView>(R.id.room_project_teacher).setText(text)
    }
}
