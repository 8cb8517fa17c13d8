/*
 * Shows one task's details from a sticky TaskBean event and decides which of the three action
 * buttons are visible. The fragment registers with EventBus in onStart, and onReceive then fills
 * the text views and works out a progress line from processId, finishTime and isFinish. Before
 * opening the add-person screen, it posts the same TaskBean back as a sticky event so that screen
 * receives it when it registers.
 */
package oa.fragment.task

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import base.base.BaseFragment
import base.bean.main.User

import com.base.utils.XDateUtils

import oa.R

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 任务详情
 */
class OaTaskDetailFragment: BaseFragment() {
    /**
     * Replaced by each TaskBean event; the builder button posts whatever instance is held at click
     * time.
     */
    private var taskBean =TaskBean()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_oa_task_detail)
    }

    override fun onFinish() {
        super.onFinish()
        EventBus.getDefault().unregister(this)
    }
    /**
     * The isRegistered check is needed because onStart can repeat, and EventBus refuses a second
     * registration of the same subscriber.
     */
    override fun onStart() {
        super.onStart()
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
    }
    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        requireView().findViewById<TextView>(R.id.title_text).text = "任务详情"
        requireView().findViewById<Button>(R.id.task_btn_valuation).setOnClickListener { toggleTo(OaTaskValuationFragment::class.java) }
        requireView().findViewById<Button>(R.id.task_btn_logs).setOnClickListener { toggleTo(OaTaskLogsFragment::class.java) }
        // Posting before navigating lets OaTaskAddPersonFragment pick up the task through its
        // sticky subscriber once it registers.
        requireView().findViewById<Button>(R.id.task_btn_builder).setOnClickListener {
            EventBus.getDefault().postSticky(taskBean)
            toggleTo(OaTaskAddPersonFragment::class.java)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN,sticky = true)
    fun onReceive(receiver: TaskBean){
        taskBean = receiver

        requireView().findViewById<TextView>(R.id.task_content).text = taskBean.taskName
        requireView().findViewById<TextView>(R.id.task_desc).text = taskBean.taskDesc
        requireView().findViewById<TextView>(R.id.task_builder).text = "派发人员：${taskBean.addPersonName}"
        // Both timestamps are formatted with the same pattern and joined with " - ".
        requireView().findViewById<TextView>(R.id.task_date).text = """任务时间：${XDateUtils.getDateToString(taskBean.startTime,"yyyy-MM-dd HH:mm:ss")} - ${XDateUtils.getDateToString(taskBean.endTime,"yyyy-MM-dd HH:mm:ss")}"""
        requireView().findViewById<TextView>(R.id.task_level).text = "任务等级：${taskBean.taskRankName}"
        // The logs button is set here first and may be hidden again below when the task has ended.
        if(taskBean.isAppointed){
            requireView().findViewById<Button>(R.id.task_btn_logs).visibility = View.VISIBLE
        }else{
            requireView().findViewById<Button>(R.id.task_btn_logs).visibility = View.GONE
        }
        val progress:String
        // An empty processId always shows the percentage, and only the task's creator gets the
        // builder button; this branch never hides that button.
        if(taskBean.processId==""){
            progress = "完成情况：${taskBean.progress}%"
            if(taskBean.addPersonId== User.get().tenant.memberId.toInt()){
                requireView().findViewById<Button>(R.id.task_btn_builder).visibility = View.VISIBLE
            }
        }else{
            // A finishTime of 0 counts as not ended. For example, finishTime 1000 with isFinish
            // false shows "已终止" and hides the logs button, but leaves the builder button as it
            // was.
            if(taskBean.finishTime==0L){
                progress = "完成情况：${taskBean.progress}%"
            }else{
                if(taskBean.isFinish){
                    progress = "完成情况：" + "已完成"
                    requireView().findViewById<Button>(R.id.task_btn_logs).visibility = View.GONE
                    requireView().findViewById<Button>(R.id.task_btn_builder).visibility = View.GONE
                }else{
                    progress = "完成情况：" + "已终止"
                    requireView().findViewById<Button>(R.id.task_btn_logs).visibility = View.GONE
                }
            }
        }
        if(taskBean.isAdvice){
            // 是建议提的任务隐藏评价按钮
            requireView().findViewById<Button>(R.id.task_btn_valuation).visibility = View.GONE
        }else{
            // Valuation is shown only to the creator of a finished task; advice tasks hide it
            // whatever their state.
            if(taskBean.addPersonId==User.get().tenant.memberId.toInt()&&taskBean.isFinish){
                requireView().findViewById<Button>(R.id.task_btn_valuation).visibility = View.VISIBLE
            }else{
                requireView().findViewById<Button>(R.id.task_btn_valuation).visibility = View.GONE
            }
        }
        requireView().findViewById<TextView>(R.id.task_progress).text = progress
    }
    override fun initData() {
    }
}
