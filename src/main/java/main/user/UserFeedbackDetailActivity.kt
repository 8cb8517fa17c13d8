package main.user

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import base.base.BaseActivity

import com.base.utils.XDateUtils

import main.R
import main.tools.beans.FeedBack

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Displays a single FeedBack delivered through EventBus, using registration in onCreate and
 * unregistration in onDestroy.
 */
class UserFeedbackDetailActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_feedback_detail)
        statusBarWhite(true)
        findViewById<TextView>(R.id.title_text).setText("详细内容")
        findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        EventBus.getDefault().register(this)
    }

    /**
     * Because sticky is true, a FeedBack posted before this activity registered is still delivered
     * on the main thread. addTime is formatted as yyyy-MM-dd HH:mm:ss.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onReceive(item: FeedBack) {
        findViewById<TextView>(R.id.feedback_title).setText(item.content)
        findViewById<TextView>(R.id.feedback_date).setText("提交时间：" + XDateUtils.getDateToString(item.addTime, "yyyy-MM-dd HH:mm:ss"))
        // When backContent is empty, a waiting notice is shown in place of the reply.
        findViewById<TextView>(R.id.feedback_content).setText(if (item.backContent != "") item.backContent else "您提交的信息正在审核，请耐心等待")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops further events from reaching this destroyed activity.
        EventBus.getDefault().unregister(this)
    }
}
