/*
 * Robolectric tests of piano menus: user monitor counters, play records, profile, learning
 * materials, timetables and web menus. Each test opens a menu through open with a string holding
 * an id and a title (and a URL for web menus). It primes server replies, then checks both what was
 * sent, often a queryParam JSON string, and what the screen shows. Screen helpers such as shown,
 * row and tap come from PianoMenuSteps.
 */
package piano

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.zhuangfei.timetable.TimetableView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Date

/** User monitor, play records total, profile, learning materials, timetables and the web menus. */
class PianoMenuRecordsTest : PianoMenuSteps() {

    @Test
    fun p30UserMonitorCountersOpenTheirLists() {
        server.reply("/zxs/getdata/PI100_2", """{"allRoom":30,"usingRoom":5,"freeRoom":20,"reservRoom":3,"other":2,"todayUseCount":40,"todayReserveCount":8,"oldUseCount":900}""")
        open("9 用户监控")
        request("/zxs/getdata/PI100_2")
        // Each counter from PI100_2 is shown as the number given, in the order of the listed
        // views.
        assertEquals("30 5 20 3 2 40 8 900", listOf(R.id.room_all, R.id.room_use, R.id.room_free, R.id.room_order, R.id.room_other, R.id.count_use, R.id.count_order, R.id.count_history).joinToString(" ") { shown(it) })
        server.reply("/zxs/getlist/P1007", """{"rows":[{"pnRoomname":"101","pnRoomId":"R1","status":1,"maxtimelong":60,"usedcount":1,"membername":"李四"}]}""")
        // The in-use counter lists rooms with status 1 in queryParam, titles the page 当前上琴, and
        // shows each row's member name.
        tap(R.id.room_use)
        assertEquals("""{"status":1}""", request("/zxs/getlist/P1007").params["queryParam"])
        assertEquals("当前上琴 101 正在上琴 李四", shown(R.id.title_text) + " " + listOf(R.id.piano_record_name, R.id.piano_record_status, R.id.piano_record_value_5).joinToString(" ") { row(0, it) })
        tap(R.id.title_back)
        server.reply("/zxs/getlist/P1008", """{"rows":[]}""")
        tap(R.id.count_use)
        // The today counter filters by today's date as yyyy-MM-dd, computed here from the device
        // clock so the expected value matches the day the test runs.
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        assertEquals("""{"starttime":"$today"}""", request("/zxs/getlist/P1008").params["queryParam"])
        assertEquals("今日上琴", shown(R.id.title_text))
    }

    @Test
    fun p31PlayRecordsTotalCurrentAndPast() {
        server.reply("/zxs/getlist/P1007", """{"rows":[{"pnRoomname":"101","pnRoomId":"R1","status":1,"usedcount":1,"classname":"一班","membername":"李四"}]}""")
        // Total records open on the current tab with an empty classname filter. Rows show class
        // and member joined by "-" and hide the open-door action.
        open("54 上琴总记录")
        assertEquals("""{"classname":""}""", request("/zxs/getlist/P1007").params["queryParam"])
        assertEquals("101 正在上琴 一班-李四", listOf(R.id.piano_record_name_up_door, R.id.piano_record_status_up_door, R.id.piano_record_value_5_up_door).joinToString(" ") { row(0, it) })
        assertEquals("no open-door action here", View.GONE, rowView(0).findViewById<View>(R.id.piano_record_uo_door).visibility)
        type(R.id.text_search, "二班")
        server.reply("/zxs/getlist/P1008", """{"rows":[{"pnRoomname":"102","timelong":45,"classname":"二班","membername":"王五"}]}""")
        // The search text typed before switching to tab 1 is sent as classname; finished rows show
        // 已结束 and the duration in minutes.
        val query = JSONObject(sends("/zxs/getlist/P1008") { tab(1) }.params["queryParam"]!!)
        assertEquals("二班", query["classname"])
        assertEquals("102 已结束 45分钟", listOf(R.id.piano_record_name_up_door, R.id.piano_record_status_up_door, R.id.piano_record_value_4_up_door).joinToString(" ") { row(0, it) })
    }

    @Test
    fun p48ProfileShownAndTeacherPicked() {
        server.reply("/zxs/getdata/10006", """{"membername":"张三","memberId":"m1","sex":"男","classname":"一班","professionname1":"钢琴","professionId1":"P1","tearchername":"王老师","tearcherId":"T1"}""")
            .reply("/zxs/getlist/10002_3", """[{"professionId":"P1","professionname":"钢琴","listMember":[{"membercode":"T2","membername":"李老师"}]}]""")
            .reply("/zxs/getlist/10002_2", "[]")
        open("68 个人信息")
        // The profile call sends the memberId, and the teacher list 10002_3 is fetched as well.
        assertEquals("m1", request("/zxs/getdata/10006").params["memberId"])
        request("/zxs/getlist/10002_3")
        assertEquals("张三 男 一班 钢琴 王老师", listOf(R.id.user_info_membername, R.id.user_info_sex, R.id.user_info_classname, R.id.user_info_professionname1, R.id.user_info_tearchername).joinToString(" ") { shown(it) })
        tap(R.id.user_info_tearchername_ll)
        server.reply("/zxs/optdata/30006", "")
        // pick(0, 0) takes the first profession's first teacher. The update sends the whole member
        // with tearcherId from membercode T2, keeps profession P1, and the screen shows the new
        // name.
        pick(0, 0)
        val member = sent("/zxs/optdata/30006", "member")
        assertEquals("T2 李老师 P1 钢琴 m1", "${member["tearcherId"]} ${member["tearchername"]} ${member["professionId1"]} ${member["professionname1"]} ${member["memberId"]}")
        assertEquals("李老师", shown(R.id.user_info_tearchername))
    }

    @Test
    fun p49LearningMaterialFilteredAndRead() {
        server.reply("/zxs/getlist/P1047", """{"rows":[{"fileName":"乐理","fileDirectoryName":"基础","fileTypeName":"文字","dataContent":"<p>五线谱</p>"}]}""")
        open("67 资源文件")
        request("/zxs/getlist/P1047")
        assertEquals("乐理 基础 文字", listOf(R.id.item_security_learn_materials_dataName, R.id.item_security_learn_materials_dataTopic, R.id.item_security_learn_materials_dataTypeName).joinToString(" ") { itemText(0, it) })
        server.reply("/zxs/getlist/10014", """{"rows":[{"paramId":3,"paramname":"文字"}]}""")
        tap(R.id.security_learn_materiaals_type)
        // The type filter loads its options with paramtype 243; picking the first resends the list
        // with its paramId 3 as fileTypeId.
        assertEquals(243, sent("/zxs/getlist/10014", "queryParam")["paramtype"])
        assertEquals(3, JSONObject(sends("/zxs/getlist/P1047") { pick(0) }.params["queryParam"]!!)["fileTypeId"])
        // A text-type material opens an article page that shows its HTML content as plain words.
        tap(R.id.item_security_learn_materials_ll, item(0))
        assertEquals("文章 五线谱", shown(R.id.title_text) + " " + shown(R.id.security_learn_materiaals_word).trim())
    }

    @Test
    fun p49DocumentKeepsItsPreviewAndWebMaterialShowsItsOwnPage() {
        server.reply("/zxs/getlist/P1047", """{"rows":[{"fileName":"讲义","fileTypeName":"文档","fileUrl":"/f/a.pdf","dataNet":""},{"fileName":"名家","fileTypeName":"网页","fileUrl":"","dataNet":"http://web/x"}]}""")
        open("67 资源文件")
        request("/zxs/getlist/P1047")
        tap(R.id.item_security_learn_materials_ll, item(0))
        assertEquals("文档", shown(R.id.title_text))
        // A document with a fileUrl is shown through the server's onlinePreview page; a web
        // material with dataNet loads that address directly.
        assertTrue(shadowOf(screen().findViewById<WebView>(R.id.webView1)).lastLoadedUrl.endsWith("/onlinePreview?url=${server.url()}/f/a.pdf"))
        tap(R.id.title_back)
        tap(R.id.item_security_learn_materials_ll, item(1))
        assertEquals("网页", shown(R.id.title_text))
        assertEquals("http://web/x", shadowOf(screen().findViewById<WebView>(R.id.webView1)).lastLoadedUrl)
    }

    @Test
    fun p50TimetablesShowCourseDetails() {
        open("59 学生课程")
        assertEquals("学生课表", shown(R.id.title_text))
        // The first clickable cell in the timetable is a course; its dialog shows a course name
        // containing the cell's text.
        val cell = all(screen().findViewById<TimetableView>(R.id.timetableView)).filterIsInstance<TextView>().first { it.hasOnClickListeners() }
        cell.performClick()
        idle()
        assertTrue(shown(R.id.course_name, dialog().window!!.decorView).contains(cell.text))
        open("60 教师课程")
        assertEquals("教师课表", shown(R.id.title_text))
        assertTrue(all(screen().findViewById<TimetableView>(R.id.timetableView)).any { it is TextView && it.hasOnClickListeners() })
    }

    @Test
    fun p51WebMenusLoadTheirUrl() {
        // A menu string with a URL opens a web page titled with the menu name; id 999 also loads
        // its URL.
        open("55 电量查看 http://web/power")
        assertEquals("电量查看", shown(R.id.title_text))
        assertEquals("http://web/power", shadowOf(all(screen()).filterIsInstance<WebView>().first()).lastLoadedUrl)
        open("999 值班表 http://web/duty")
        assertEquals("http://web/duty", shadowOf(all(screen()).filterIsInstance<WebView>().first()).lastLoadedUrl)
    }
}
