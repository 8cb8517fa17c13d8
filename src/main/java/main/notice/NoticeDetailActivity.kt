/*
 * Shows one notice, news item or message read back from XSPUtils and chooses the layout by type.
 * News renders its content as HTML in the web view, and the other two show plain text with a
 * publish time.
 */
package main.notice

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import base.base.BaseActivity
import base.bean.main.Notice

import com.base.utils.XDateUtils
import com.base.utils.XSPUtils
import com.base.views.XWebView

import java.util.Date

import main.R

/**
 * 公告、新闻、消息详情：条目在 XSPUtils 的 notice，类型在 noticeType（0 公告，1 新闻，2 我的消息）
 */
class NoticeDetailActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notice_detail)
        statusBarWhite(true)
        findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        findViewById<TextView>(R.id.title_text).text = "详细信息"

        // Both values are read before noticeType is reset, so the reset cannot change this
        // screen's choice.
        val type = XSPUtils.get("noticeType", 0)
        val item = XSPUtils.get("notice", Notice())
        //noticeType 也是公告页的标签序号：读过即复位，像公告页自己那样
        XSPUtils.put("noticeType", 0)
        if (type == 1) {
            findViewById<LinearLayout>(R.id.xLayout).visibility = View.GONE
            findViewById<XWebView>(R.id.xWebView).visibility = View.VISIBLE
            // A null content loads an empty page instead of failing.
            findViewById<XWebView>(R.id.xWebView).loadData(item.content ?: "", "text/html", "utf-8")
        } else {
            findViewById<LinearLayout>(R.id.xLayout).visibility = View.VISIBLE
            findViewById<XWebView>(R.id.xWebView).visibility = View.GONE
            findViewById<TextView>(R.id.text).text = if (type == 0) item.content else item.msgcontent
            // Type 0 shows its date string as stored; other types format addtime, which Date takes
            // as milliseconds since the epoch.
            findViewById<TextView>(R.id.desc).text = "发布时间：" + if (type == 0) item.date else XDateUtils.getFormatDateTime(Date(item.addtime), "yyyy-MM-dd HH:mm")
        }
    }
}
