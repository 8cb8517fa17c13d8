package oa

import android.view.View
import android.widget.TextView
import com.base.utils.XDateUtils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment

/** Steps the OA work job tests (O1-O28) share: the home with its dashboard, the approval flow, and the lists they open. */
abstract class OaWorkSteps : CrmSteps() {
    val app get() = RuntimeEnvironment.getApplication()
    /**
     * This is fixed when the test instance is built, and the day-range assertions compare against
     * it.
     */
    val today = XDateUtils.getDateToString(System.currentTimeMillis(), "yyyy-MM-dd")

    /** Signs in and opens the OA home; [children] are the menu entries (JSON objects), [dto] extra dashboard fields. */
    fun home(children: String = "", dto: String = """"listNotice":[]""") {
        // Member 7 (张三, 研发部) is the user every OA request and expected JSON refers to.
        signIn { memberId = "7"; memberName = "张三"; userName = "zhangsan"; deptName = "研发部"; principalRole = 1 }
        // All [children] sit under one group named 应用, which is rendered before them.
        server.reply("/zxs/getData/OaManager", """{"dto":{$dto},"menus":[{"permName":"应用","children":[$children]}]}""")
        act = start(OaMainActivity::class.java)
        request("/zxs/getData/OaManager")
    }

    fun texts(v: View) = all(v).filterIsInstance<TextView>().map { it.text.toString() }

    /**
     * Empty texts are dropped so that index 0 is the first visible line of the dialog.
     */
    fun dialogTexts() = texts(dialog().window!!.decorView).filter { it.isNotEmpty() }

    /** The approval flow [name] the server has, with the parameters it asks for. */
    fun deploy(name: String, vararg params: String) =
        server.reply("/act/getDeploymentByName", """{"id":"D1","name":"$name","actDeployParams":[${params.joinToString(",") { """{"paramName":"$it"}""" }}]}""")

    /**
     * The result is a set, so equality ignores order; toSet keeps insertion order, so its string
     * form follows the server list.
     */
    fun paramList(start: JSONObject) = start.getJSONArray("paramList").let { a -> (0 until a.length()).map { "${a.getJSONObject(it)["paramName"]}=${a.getJSONObject(it)["paramValue"]}" }.toSet() }

    /**
     * This is local midnight of [day] in epoch millis, which the app shows as "yyyy-MM-dd
     * 00:00:00".
     */
    fun date(day: String) = XDateUtils.stringToDate("$day 00:00:00", "yyyy-MM-dd HH:mm:ss").time

    fun profile() {
        home()
        // The profile is fetched by member id, both in the path and as the id param.
        server.reply("/com/tenantUser_7", """{"realName":"张三","deptName":"研发部","professionName":"工程师","jobinTime":${date("2020-03-01")}}""")
        tap(R.id.oa_user)
        assertEquals("7", request("/com/tenantUser_7").params["id"])
    }

    fun inbox() {
        home()
        server.reply("/act/listHiTaskInst", """{"total":1,"rows":[{"procInstId":"P1","executionId":"E1","procInstName":"张三的报销","name":"部门审批","category":"act/complete",
            "businessType":"报销","startTime":${date("2024-05-02")},"paramList":[{"paramName":"amount","paramDesc":"金额","paramValue":"12.5"}],
            "detail":{"api":"fin/fee","sn":"FYBX01"}}]}""")
        tap(R.id.oa_main_approve)
        request("/act/listHiTaskInst")
    }

    /** Opens the task list with task T31 (mine, 40% done); [extra] are more task fields. */
    fun tasks(extra: String = """"processId":"" """) {
        home()
        server.reply("/project/getPersonTask", """{"total":1,"rows":[{"id":31,"taskSn":"T31","taskName":"写接口","taskDesc":"用户模块","taskRankName":"紧急","progress":40,
            "addPersonId":7,"addPersonName":"张三","startTime":${date("2024-05-01")},"endTime":${date("2024-05-10")},"isAppointed":true,$extra,
            "taskPeople":[{"inCharge":true,"id":9,"personName":"李四"}]}]}""")
        tap(R.id.oa_main_task)
        request("/project/getPersonTask")
    }

    /** Opens menu [menus][0] with project OA系统 (id 5, led and added by [lead]) on the list. */
    fun projects(vararg menus: String, lead: Int = 7) {
        // With the default [lead] of 7, the signed-in user both manages and added the project.
        server.reply("/project/listProjectNoTree", """{"total":1,"rows":[{"id":5,"projName":"OA系统","endTime":${date("2024-12-31")},"projManageId":$lead,"projManageName":"李四",
            "parentName":"信息化","addPersonId":$lead}]}""")
        open(*menus)
        request("/project/listProjectNoTree")
    }

    fun issues() {
        server.reply("/project/listIssue", """{"total":1,"rows":[{"id":1,"issueSn":"I1","addPersonName":"李四","issueContent":"服务器慢","countComment":2,"addTime":${date("2024-05-02")}}]}""")
        open("2 任务焦点")
        request("/project/listIssue")
    }

    fun attendance() {
        // Row R1 is a normal clock-in; R2 has clockTime 0 and an attendDate, and is the abnormal
        // row the appeal tests use.
        server.reply("/hr/listAttendRecord", """{"total":2,"rows":[{"spotTitle":"大门","attendStatusName":"已签到","clockTime":${date("2024-05-07")},"recordSn":"R1"},
            {"spotTitle":"大门","attendStatusName":"缺卡","clockTime":0,"attendDate":${date("2024-05-06")},"recordSn":"R2"}]}""")
        tap(R.id.user_info_check)
        request("/hr/listAttendRecord")
    }

    /** Picks now as start and end on the date-time pickers of select_date_start/_end. */
    fun pickDates() {
        tap(R.id.select_date_start)
        pickNow()
        tap(R.id.select_date_end)
        pickNow()
    }

    fun rowOf(pos: Int, vararg ids: Int) = ids.joinToString(" ") { row(pos, it) }

    fun shownOf(vararg ids: Int) = ids.joinToString(" ") { shown(it) }
}
