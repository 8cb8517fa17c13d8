/*
 * Shows a scoring screen titled with the name of a task delivered through EventBus. The fragment
 * registers in onStart and unregisters in onFinish. Because the subscriber is sticky, a TaskBean
 * posted before registration, as the list screen does on item click, is still delivered.
 */
package oa.fragment.task

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import base.base.BaseFragment

import oa.R

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OaTaskValuationFragment : BaseFragment() {
    private var taskBean = TaskBean()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_oa_task_valuation)
    }

    override fun initView() {
        //标题
        view!!.findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        view!!.findViewById<TextView>(R.id.title_text).text = "评分"
    }

    override fun initData() {
    }

    override fun onFinish() {
        super.onFinish()
        EventBus.getDefault().unregister(this)
    }

    override fun onStart() {
        super.onStart()
        // The isRegistered check avoids registering twice when onStart runs again while the
        // fragment is still registered.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
    }

    /**
     * Runs on the main thread because it writes to a view, replacing taskBean and showing its
     * taskName.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onReceive(receiver: TaskBean) {
        this.taskBean = receiver
        view!!.findViewById<TextView>(R.id.valuation_title).text = taskBean.taskName
    }
}
