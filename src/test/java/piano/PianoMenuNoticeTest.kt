/*
 * Covers news, notices and messages reading, and message publishing. Tests switch between the tabs
 * of the reading screen with tab(pos), queue each list reply before the switch that loads it, and
 * use sends wherever a path may already have been requested so the assertion reads the fresh load.
 */
package piano

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import com.base.views.XWebView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Notices, news and my messages (8/7/4) and message publishing (10). */
class PianoMenuNoticeTest : PianoMenuSteps() {

    @Test
    fun p41NewsNoticesAndMessagesRead() {
        server.reply("/zxs/getlist/10021", """{"rows":[{"newsId":5,"contenttitle":"校运会","newstypename":"体育","addtime":0}]}""")
        open("7 校园新闻")
        // The news list asks only for items with ischeck "1".
        assertEquals("""{"ischeck":"1"}""", request("/zxs/getlist/10021").params["queryParam"])
        assertEquals("校运会 体育", row(0, R.id.news_title) + " " + row(0, R.id.news_type))
        server.reply("/zxs/getdata/10021", """{"contenttext":"<p>开幕</p>"}""")
        clickRow(0)
        assertEquals("5", request("/zxs/getdata/10021").params["newsId"])
        // The detail HTML reaches the XWebView's inner WebView through loadDataWithBaseURL, so the
        // loaded data is read from its shadow.
        assertEquals("<p>开幕</p>", shadowOf(screen().findViewById<XWebView>(R.id.xWebView).webView).lastLoadDataWithBaseURL.data)
        server.reply("/zxs/getlist/10018", """{"rows":[{"noticecontent":"停水通知","addusername":"后勤","addtime":0}]}""")
        tap(R.id.title_back)
        // Tab 0 loads notices with medias "1"; its reply is queued before going back, since the
        // reload follows the tab tap.
        assertEquals("""{"medias":"1"}""", sends("/zxs/getlist/10018") { tab(0) }.params["queryParam"])
        assertEquals("停水通知 发布人：后勤", row(0, R.id.notice_title) + " " + row(0, R.id.notice_type))
        server.reply("/zxs/getlist/10022", """{"rows":[{"msgId":"9","msgcontent":"请续费","addtime":0,"isreaded":false}]}""")
        sends("/zxs/getlist/10022") { tab(2) }
        // isreaded false makes the row's unread mark visible.
        assertEquals(View.VISIBLE, rowView(0).findViewById<View>(R.id.msg_mark).visibility)
        server.reply("/zxs/optdata/70022_1", "")
        clickRow(0)
        // Opening a message marks it read by sending its msgId 9 to 70022_1 before the text is
        // shown.
        assertEquals("9", request("/zxs/optdata/70022_1").params["msgId"])
        assertEquals("请续费", shown(R.id.text))
    }

    /**
     * Publishing checks the class first, then the content; classes are picked from checkboxes
     * built from the reply's labels, and the sent list holds their ids.
     */
    @Test
    fun p42MessagePublishedToPickedClassAndDeleted() {
        server.reply("/zxs/getlist/10022_1", """{"rows":[{"msgId":"M1","msgcontent":"明天停课","addtime":0}]}""")
        open("10 消息发布")
        request("/zxs/getlist/10022_1")
        assertEquals("明天停课", row(0, R.id.text))
        tap(R.id.title_add)
        tap(R.id.message_submit_submit)
        assertEquals("请选择发布班级", toast())
        server.reply("/zxs/getlist/10003_1", """[{"id":"C1","label":"一班"},{"id":"C2","label":"二班"}]""")
        tap(R.id.message_submit_class_layout)
        request("/zxs/getlist/10003_1")
        val boxes = all(screen().findViewById<ViewGroup>(R.id.layout)).filterIsInstance<CheckBox>()
        assertEquals("一班 二班", boxes.joinToString(" ") { it.text })
        boxes[0].performClick()
        tap(R.id.confirm)
        assertEquals("已选择1个班级", shown(R.id.message_submit_class_text))
        tap(R.id.message_submit_submit)
        assertEquals("请输入消息内容", toast())
        type(R.id.message_submit_content, "下午排练")
        server.reply("/zxs/optdata/10022", "")
        tap(R.id.message_submit_submit)
        // Only box 0 was checked, so acceptpersonvalues holds C1 and not C2.
        assertEquals("""{"msgcontent":"下午排练","acceptpersonvalues":["C1"]}""", request("/zxs/optdata/10022").params["message"])
        assertEquals("发布成功", dialogText())
        // Dismissing the success dialog reloads the published list, which sends awaits.
        sends("/zxs/getlist/10022_1") { tapText("确定") }
        server.reply("/zxs/optdata/70022", "")
        rowView(0).findViewById<View>(R.id.del).performClick()
        // The delete button in a row sends its msgId as a JSON array.
        assertEquals("""["M1"]""", request("/zxs/optdata/70022").params["msgIds"])
        assertEquals("删除成功", toast())
    }
}
