/*
 * Robolectric tests for the OA home screen and the personal jobs opened from it: clock-in,
 * schedule, profile, attendance and appeals, training, staff directory, personnel events, leave
 * and loans. Each test queues fake-server replies, drives taps and pickers through OaWorkSteps
 * helpers, and asserts the exact request JSON and the rendered views. Forms that start an approval
 * flow first look up a deployment by name, registered with deploy, then post the business record
 * together with a startVo. That startVo holds the deployment id, the user, and a parameter list
 * restricted to the fields deploy names. Dates that come from confirming pickers unchanged resolve
 * to today.
 */
package oa

import android.Manifest
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.content.ClipboardManager
import android.provider.CalendarContract
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.base.utils.XDateUtils
import com.base.utils.XSPUtils
import oa.fragment.follow.OaFollowLeaveFragment
import oa.fragment.user.OaUserCheckInFragment
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWifiInfo

/** OA jobs O1-O14: the home screen, schedule, profile, attendance, training, staff, personnel events, leave and loans. */
class OaWorkJobsTest : OaWorkSteps() {
    @Test
    fun o1DashboardBadgesNoticesMenusAndPushLink() {
        // Stored before home() loads, this preferred menu value makes the dashboard open the leave
        // fragment directly, because its permValue matches the first permission.
        XSPUtils.put("specify_menu", "oa:app:menus:4")
        home("""{"permName":"请假","permValue":"oa:app:menus:4"},{"permName":"网页","permValue":"oa:web"}""",
            """"taskQty":3,"applyQty":1,"approvalQty":2,"messageQty":5,"listNotice":[{"isDlg":true,"noticeContent":"明天开会"},{"isDlg":false,"noticeContent":"x"}]""")
        val p = JSONObject(server.last("/zxs/getData/OaManager").params["params"]!!)
        assertEquals("zhangsan 7 t1 研发部 1", "${p["userName"]} ${p["userId"]} ${p["tenantId"]} ${p["deptName"]} ${p["principalRole"]}")
        assertEquals(OaFollowLeaveFragment::class.java, act.curFragment!!.javaClass)
        val home = act.supportFragmentManager.fragments.first { it is oa.fragment.OaMainFragment }.requireView()
        // Badges map approvalQty 2, taskQty 3, applyQty 1 and messageQty 5 onto the approve, task,
        // request and notice counters in that order.
        assertEquals("2 3 1 5", listOf(R.id.oa_main_approve_count, R.id.oa_main_task_count, R.id.oa_main_request_count, R.id.oa_main_notice_count)
            .joinToString(" ") { home.findViewById<TextView>(it).text })
        // Only notices with isDlg true are shown, so the second notice is left out.
        assertEquals(listOf("明天开会"), texts(home.findViewById(R.id.noticeView)))
        // A fixed first menu entry precedes the served permissions, in the order they were served.
        assertEquals(listOf("应用", "请假", "网页"), texts(home.findViewById(R.id.layout_menus)))
    }

    @Test
    fun o2WifiClockIn() {
        home()
        // Clock-in needs the GPS provider enabled and both location permissions granted. Without
        // them the Wi-Fi details are not reached.
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val wifi = ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID("Office"); shadowOf(it).setBSSID("aa:bb:cc:dd:ee:ff") }
        shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(wifi)
        tap(R.id.oa_checkin)
        assertEquals("当前Wi-Fi为：Office\n地址：aa:bb:cc:dd:ee:ff", dialogTexts()[1])
        server.reply("/hr/attendanceByUId", """{"mes":"签到成功 08:59"}""")
        tapText("确定")
        // The attendance mode value sent is the BSSID, not the SSID.
        assertEquals("""{"userId":"7","modeValue":"aa:bb:cc:dd:ee:ff"}""", request("/hr/attendanceByUId").params["attendRecordVo"])
        assertEquals("签到成功 08:59", dialogTexts()[0])
    }

    @Test
    fun o3WebMenuPage() {
        home("""{"permName":"校历","permValue":"oa:web:cal","permUrl":"http://web/cal"}""")
        menu("校历")
        assertEquals("校历", shown(R.id.title_text))
        // A web menu entry loads its permUrl in a WebView, and no request is made beyond the
        // dashboard load.
        assertEquals("http://web/cal", shadowOf(all(screen()).filterIsInstance<WebView>().first()).lastLoadedUrl)
        assertEquals(listOf("/zxs/getData/OaManager"), server.requests().map { it.path })
    }

    @Test
    fun o4DayScheduleListedAndDeleted() {
        home()
        // warnTime is served as epoch milliseconds, and the list renders only its hour and minute.
        val nine = XDateUtils.stringToDate("$today 09:30:00", "yyyy-MM-dd HH:mm:ss").time
        server.reply("/project/listPersonPlan", """{"rows":[{"id":5,"planInfo":"周会","warnTime":$nine}]}""")
        tap(R.id.oa_schedule)
        val q = sent("/project/listPersonPlan", "queryParam")
        // The day's plans are queried from 00:00:00 to 23:59:59 of today.
        assertEquals("7 t1 $today 00:00:00 $today 23:59:59", "${q["addPersonId"]} ${q["tenantId"]} ${q["warnTimeAfter"]} ${q["warnTimeBefore"]}")
        assertEquals("周会 09:30", row(0, R.id.content) + " " + row(0, R.id.date))
        tapIn(0, R.id.del)
        server.reply("/project/removePersonPlan", "删除成功")
        tapText("确定")
        assertEquals("""{"id":5}""", request("/project/removePersonPlan").params["personPlanVo"])
        assertEquals("删除成功", toast())
        // A confirmed deletion empties the list locally, leaving 0 adapter items.
        assertEquals(0, all(screen()).filterIsInstance<RecyclerView>().first().adapter!!.itemCount)
    }

    @Test
    fun o5AddScheduleWithPhoneReminder() {
        home()
        server.reply("/project/listPersonPlan", """{"rows":[]}""")
        tap(R.id.oa_schedule)
        request("/project/listPersonPlan")
        tap(R.id.title_func)
        // Calendar permissions are granted before submit, so the reminder can be written to the
        // phone calendar.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)
        tap(R.id.oa_schedule_submit)
        assertEquals("请输入日程内容", toast())
        type(R.id.oa_schedule_content, "周会")
        tap(R.id.oa_schedule_submit)
        assertEquals("请选择日程时间", toast())
        tap(R.id.oa_schedule_date)
        pickNow()
        val date = shown(R.id.oa_schedule_date)
        server.reply("/project/addPersonPlan", "")
        tap(R.id.oa_schedule_submit)
        // warnTime is sent as the same formatted string the date field shows.
        assertEquals("""{"addPersonId":"7","planInfo":"周会","tenantId":"t1","warnTime":"$date"}""", request("/project/addPersonPlan").params["personPlanVo"])
        assertEquals("日程添加成功", dialogTexts()[0])
        // The reminder is written by inserting into the calendar provider's Calendars content URI.
        assertEquals(CalendarContract.Calendars.CONTENT_URI.path, shadowOf(app.contentResolver).insertStatements[0].uri.path)
        sends("/project/listPersonPlan") { tapText("确定") }
    }

    @Test
    fun o6Profile() {
        profile()
        assertEquals("张三 研发部 工程师 2020-03-01", shownOf(R.id.user_info_name, R.id.user_info_department, R.id.user_info_post, R.id.user_info_date))
    }

    @Test
    fun o7MyAttendanceAbnormalRowsAndDates() {
        profile()
        attendance()
        assertEquals("大门 已签到 缺卡", "${row(0, R.id.name)} ${row(0, R.id.status)} ${row(1, R.id.status)}")
        // Only the abnormal second row offers an appeal button.
        assertEquals(View.GONE to View.VISIBLE, item(0).findViewById<View>(R.id.request).visibility to item(1).findViewById<View>(R.id.request).visibility)
        tap(R.id.select_date_start)
        tapText("确定")
        tap(R.id.select_date_end)
        tapText("确定")
        // Confirming both date pickers unchanged searches today's whole day for this user.
        val q = JSONObject(sends("/hr/listAttendRecord") { tap(R.id.btn_search) }.params["queryParam"]!!)
        assertEquals("t1 7 $today 00:00:00 $today 23:59:59", "${q["tenantId"]} ${q["userId"]} ${q["attendDateAfter"]} ${q["attendDateBefore"]}")
    }

    @Test
    fun o8AttendanceAppeal() {
        profile()
        attendance()
        tapIn(1, R.id.request)
        assertEquals("大门 2024-05-06", "${shown(R.id.check_request_name)} ${shown(R.id.check_request_date)}")
        tap(R.id.check_request_btn_submit)
        assertEquals("请输入申诉说明", toast())
        type(R.id.check_request_content, "忘带卡")
        tap(R.id.check_request_btn_submit)
        // Validation order is explanation text first, then status.
        assertEquals("请选择申请状态", toast())
        server.reply("/hr/listParam", """{"rows":[{"id":3,"infoName":"正常"},{"id":4,"infoName":"外勤"}]}""")
        sends("/hr/listParam") { tap(R.id.select_type) }
        // Index 1 is the first served status, id 4, which reaches attendStatusId and
        // attendStatusName.
        pick(1)
        deploy("考勤申诉", "memo", "attendStatusName")
        server.reply("/hr/appealAttend", "")
        tap(R.id.check_request_btn_submit)
        // The deployment is looked up by tenant and the flow name given to deploy.
        assertEquals("""{"tenantId":"t1","name":"考勤申诉"}""", request("/act/getDeploymentByName").params["deployParamVo"])
        val sent = request("/hr/appealAttend")
        assertEquals("""{"recordSn":"R2","memo":"忘带卡","attendStatusId":4,"attendStatusName":"外勤"}""", sent.params["attendRecordVo"])
        val start = JSONObject(sent.params["startVo"]!!)
        assertEquals("D1 t1 张三 7", "${start["deployId"]} ${start["tenantId"]} ${start["username"]} ${start["userId"]}")
        // The startVo parameter list holds exactly the two fields named in deploy, with their
        // submitted values.
        assertEquals(setOf("memo=忘带卡", "attendStatusName=外勤"), paramList(start))
        assertEquals("申诉成功", dialogTexts()[0])
        tapText("确定")
        // Confirming the success dialog returns to the check-in fragment.
        assertEquals(OaUserCheckInFragment::class.java, act.curFragment!!.javaClass)
    }

    @Test
    fun o9AttendanceReportOfAllStaffForToday() {
        server.reply("/hr/listAttendRecord", """{"total":1,"rows":[{"realName":"李四","spotTitle":"大门","attendStatusName":"迟到","clockTime":${date("2024-05-07")}}]}""")
        open("27 考勤记录报表")
        val q = sent("/hr/listAttendRecord", "queryParam")
        // The report query has no userId, so it covers all staff for today.
        assertEquals("""{"tenantId":"t1","attendDateAfter":"$today 00:00:00","attendDateBefore":"$today 23:59:59"}""", q.toString())
        assertEquals("李四 大门 迟到 2024-05-07 00:00:00", rowOf(0, R.id.name, R.id.type, R.id.status, R.id.date))
    }

    @Test
    fun o10TrainingRecordsAndDetail() {
        server.reply("/hr/getTrainByUserId", """{"total":1,"rows":[{"trainTitle":"消防培训","addTime":${date("2024-05-01")},"trainMaster":"王工",
            "trainContent":"灭火器","trainDeptName":"研发部","trainTime":${date("2024-05-02")},"isAttend":true}]}""")
        open("13 培训")
        assertEquals("t1 7", sent("/hr/getTrainByUserId", "queryParam").let { "${it["tenantId"]} ${it["trainPersonId"]}" })
        assertEquals("消防培训 2024-05-01 00:00:00", "${row(0, R.id.name)} ${row(0, R.id.date)}")
        clickRow(0)
        // An isAttend of true renders as sign-in required.
        assertEquals("消防培训 王工 灭火器 研发部 2024-05-02 00:00:00 需要签到", shownOf(R.id.train_title, R.id.train_teacher, R.id.train_content, R.id.train_student, R.id.train_date, R.id.train_attend))
    }

    @Test
    fun o11StaffDirectorySearchAndCopyPhone() {
        server.reply("/zxs/tenantUser_1", """{"total":1,"rows":[{"realName":"李四","deptName":"研发部","phone":"13800000000","professionName":"工程师"}]}""")
        open("17 人员通讯录")
        request("/zxs/tenantUser_1")
        assertEquals("李四 研发部 13800000000 工程师", rowOf(0, R.id.name, R.id.part, R.id.phone, R.id.profession))
        tapIn(0, R.id.phone)
        // Tapping a phone number copies it to the clipboard and confirms with a toast.
        assertEquals("号码 13800000000 复制成功", toast())
        assertEquals("13800000000", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        type(R.id.search_text, "李")
        val q = sends("/zxs/tenantUser_1") { enter(R.id.search_text) }
        // A name search re-queries with realName set.
        assertEquals("""{"tenantId":"t1","realName":"李"}""", q.params["queryParam"])
    }

    @Test
    fun o12PersonnelEventsByStatus() {
        server.reply("/hr/listEvent", """{"total":1,"rows":[{"eventTypeName":"事假","eventName":"回家","startTime":${date("2024-05-02")},"isCheck":1,"timeValue":1.5}]}""")
        open("18 人事事件查询")
        assertEquals("""{"tenantId":"t1","userId":7}""", request("/hr/listEvent").params["queryParam"])
        assertEquals("事假 回家 2024-05-02 00:00 审核通过 1.5天", rowOf(0, R.id.name, R.id.content, R.id.date, R.id.status, R.id.time))
        tap(R.id.select_status)
        // Status picker index 2 filters by isCheck 1, which matches the approved row shown above.
        assertEquals(1, JSONObject(sends("/hr/listEvent") { pick(2) }.params["queryParam"]!!)["isCheck"])
    }

    @Test
    fun o13LeaveRequest() {
        open("4 请假")
        tap(R.id.leave_btn_submit)
        assertEquals("请选择请假类型", toast())
        server.reply("/hr/listEventType", """{"rows":[{"id":2,"eventTypeName":"事假","minTimeValue":0.5,"maxTimeValue":2}]}""")
        sends("/hr/listEventType") { tap(R.id.select_type) }
        pick(0)
        tap(R.id.select_days)
        // Type limits are 0.5 to 2 days, and the second day entry gives timeValue 1. So the end is
        // start plus 86400000 ms, which is exactly 24 hours, and the variables carry day "1.0".
        pick(1)
        tap(R.id.select_date)
        pickNow()
        val start = shown(R.id.select_date)
        val end = XDateUtils.getDateToString(XDateUtils.stringToDate(start, "yyyy-MM-dd HH:mm:ss").time + 86400000, "yyyy-MM-dd HH:mm:ss")
        type(R.id.leave_desc, "家中有事")
        deploy("考勤事件", "startTime", "eventTypeName")
        server.reply("/hr/addEvent", "")
        tap(R.id.leave_btn_submit)
        val sent = request("/hr/addEvent")
        // Times are sent as formatted strings. timeValue is the number 1, and eventTypeId is the
        // picked id 2.
        assertEquals("""{"tenantId":"t1","memo":"家中有事","timeValue":1,"startTime":"$start","eventTypeName":"事假","eventTypeId":2,"endTime":"$end"}""", sent.params["eventVo"])
        val startVo = JSONObject(sent.params["startVo"]!!)
        assertEquals("D1 张三 7 t1 {\"day\":\"1.0\"}", "${startVo["deployId"]} ${startVo["username"]} ${startVo["userId"]} ${startVo["tenantId"]} ${startVo["variables"]}")
        assertEquals(setOf("startTime=$start", "eventTypeName=事假"), paramList(startVo))
        assertEquals("请假成功", dialogTexts()[0])
    }

    @Test
    fun o14BorrowMoney() {
        open("6 借款")
        tap(R.id.borrow_btn_submit)
        assertEquals("请输入借款金额", toast())
        type(R.id.borrow_money_num, "500")
        tap(R.id.borrow_btn_submit)
        assertEquals("请选择还款日期", toast())
        tap(R.id.select_date_end)
        tapText("确定")
        type(R.id.borrow_money_desc, "出差")
        deploy("借款管理", "lendAmount", "backTime")
        server.reply("/fin/finLend_2", "")
        tap(R.id.borrow_btn_submit)
        val sent = request("/fin/finLend_2")
        // The lend time is the borrow date shown on screen. The confirmed repayment picker gives
        // today at 00:00:00, and lendAmount stays the typed string "500".
        assertEquals("""{"lendTime":"${shown(R.id.borrow_money_date)}","lendPersonName":"张三","lendPersonId":"7","lendAmount":"500","backTime":"$today 00:00:00",""" +
            """"memo":"出差","addPersonName":"张三","addPersonId":"7","tenantId":"t1"}""", sent.params["fl"])
        val start = JSONObject(sent.params["actStart"]!!)
        // The actStart parameter list holds lendAmount and backTime, as deploy named them.
        assertEquals("D1 t1 张三 7 [lendAmount=500, backTime=$today 00:00:00]", "${start["deployId"]} ${start["tenantId"]} ${start["username"]} ${start["userId"]} ${paramList(start)}")
        assertEquals("借款申请成功", dialogTexts()[0])
    }

    @Test
    fun clockInRefusedWithLocationOff() {
        home()
        // With both GPS and network providers disabled, clock-in stops at a toast asking to turn
        // on location.
        listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).forEach { shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(it, false) }
        tap(R.id.oa_checkin)
        assertEquals("请先打开GPS定位", toast())
    }

    @Test
    fun approvalFlowStartStopsWithoutFlowOrOnError() {
        open("6 借款")
        type(R.id.borrow_money_num, "500")
        tap(R.id.select_date_end)
        tapText("确定")
        server.reply("/act/getDeploymentByName", "")
        sends("/act/getDeploymentByName") { tap(R.id.borrow_btn_submit) }
        assertEquals("未找到名称为【借款管理】的流程", toast())
        server.replyError("/act/getDeploymentByName", 500, "流程服务不可用")
        sends("/act/getDeploymentByName") { tap(R.id.borrow_btn_submit) }
        assertEquals("流程服务不可用", toast())
        assertNull(server.last("/fin/finLend_2"))
    }
}
