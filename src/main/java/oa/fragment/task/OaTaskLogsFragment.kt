/*
 * Shows the log entries of one task and lets the user add logs, delete them and ask to complete
 * the task. The task arrives as a sticky EventBus TaskBean, received after onStart registers the
 * fragment. onReceive fills the header and seek bar, then calls initData, which loads the logs
 * into datas for the adapter to draw. add and del change the logs on the server, then reload or
 * trim datas. Completion runs getDeployId, which looks up a process by name and hands its
 * parameter names to submit, which fills them from taskBean.
 */
package oa.fragment.task

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import base.base.BaseFragment
import base.bean.main.User
import base.http.Https
import base.http.OnOkGo

import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.utils.XDateUtils
import com.base.views.XDialog
import com.base.views.XToast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mcxtzhang.swipemenulib.SwipeMenuLayout
import com.zhl.cbdialog.CBDialogBuilder

import oa.R

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OaTaskLogsFragment : BaseFragment() {
    /**
     * Lazy, so it is first built when initView attaches it to the RecyclerView. It shares the
     * datas list, so any change to datas shows only after notifyDataSetChanged.
     */
    private val adapter by lazy {
        object : BaseQuickAdapter<TaskLogBean, BaseViewHolder>(R.layout.layout_oa_task_logs, datas) {
            override fun convert(helper: BaseViewHolder, item: TaskLogBean) {
                //移除最后条目下面的线
                helper.apply {
                    // The row is matched by its position in datas, so with three logs only the
                    // third row hides its divider.
                    if (datas.indexOf(item) == datas.size - 1) {
                        getView<View>(R.id.line).visibility = View.GONE
                    } else {
                        getView<View>(R.id.line).visibility = View.VISIBLE
                    }
                    setText(R.id.progress, "${item.progress}%")
                    setText(R.id.content, item.content)
                    // The swipe menu closes before the confirm dialog opens, and the log is
                    // deleted only if button 0 is pressed.
                    getView<TextView>(R.id.del).setOnClickListener {
                        getView<SwipeMenuLayout>(R.id.swipeLayout).quickClose()
                        XDialog.getInstance(mActivity).setWarm("确定删除该日志？").
                                setOnBtnClick(object : CBDialogBuilder.onDialogbtnClickListener {
                                    override fun onDialogbtnClick(context: Context?, dialog: Dialog?, whichBtn: Int) {
                                        if (whichBtn == 0) {
                                            del(item)
                                        }
                                    }

                                }).
                                show()
                    }
                    setText(R.id.date, "时间：" + XDateUtils.getDateToString(item.date, "yyyy-MM-dd HH:mm:ss"))
                    setText(R.id.name, "添加人：" + item.name)
                }
            }
        }
    }
    /**
     * Replaced by each sticky event in onReceive. initData sends no request while its taskSn is
     * empty.
     */
    private var taskBean = TaskBean()
    /**
     * Rows shown in the list: initData clears and refills it, and del removes entries from it.
     */
    private val datas = ArrayList<TaskLogBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_oa_task_logs)
    }

    override fun initView() {
        view!!.findViewById<TextView>(R.id.title_text).text = "任务日志"
        view!!.findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        view!!.findViewById<Button>(R.id.logs_btn_commit).setOnClickListener { add() }
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(mActivity)
        view!!.findViewById<EditText>(R.id.logs_content).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Shows the current length against 400, so 12 typed characters read "12/400".
                view!!.findViewById<TextView>(R.id.logs_content_count).text = "${s.length}/400"
            }

        })
        view!!.findViewById<Button>(R.id.logs_btn_finish).setOnClickListener(OaTaskLogsFragmentInitViewClosure4(this))
    }

    /**
     * A finished task is refused before any request. On success, every entry equal to item is
     * removed from datas without a reload, so the list changes without a new fetch.
     */
    fun del(item: TaskLogBean) {
        if (taskBean.isFinish) {
            XToast.normal("该任务已完成，不能删除日志")
            return
        }
        val ason = Ason()
        ason.put("id", item.id)
        ason.put("doDelete", true)
        Https.getInstance(mActivity).setParams("taskLogVo", ason.toString()).executeData("/project/removeTaskLog", object : OnOkGo<String>() {
            override fun onSuccess(data: String) {
                XToast.normal(data)
                // Removing through the iterator is the only way to remove while looping that does
                // not throw ConcurrentModificationException.
                val iterator = datas.iterator()
                while (iterator.hasNext()) {
                    if (iterator.next() == item) {
                        iterator.remove()
                    }
                }
                adapter.notifyDataSetChanged()
            }

            override fun onError(msg: String) {
                XToast.normal(msg)
            }
        })
    }

    fun getDeployId(name: String) {
        val ason = Ason()
        ason.put("tenantId", User.get().tenant.tenantId)
        ason.put("name", name)
        // The dialog is closed with Https.disShow on both failure branches. The success branch
        // leaves it to the submit request.
        Https.getInstance(mActivity).setDefaultDialog(true).setDisDialog(false).setParams("deployParamVo", ason.toString())
                .executeData("/act/getDeploymentByName", object : OnOkGo<Ason>() {
                    override fun onSuccess(data: Ason) {
                        val deployId = data.get("id", "")
                        // An empty id means no process with that name exists for the tenant, so
                        // the flow stops here.
                        if (deployId == "") {
                            Https.disShow()
                            XToast.normal("未找到名称为【${name}】的流程")
                        } else {
                            val list = data.getJsonArray<Ason>("actDeployParams")
                            val map = HashMap<String, String>()
                            // Only the parameter names matter here. The values stay empty until
                            // submit fills them, and repeated names collapse into one key.
                            list.iterator().forEach {
                                map[it.get("paramName", "")] = ""
                            }
                            submit(deployId, map)
                        }
                    }

                    override fun onError(msg: String) {
                        Https.disShow()
                        XToast.normal(msg)
                    }
                })
    }

    /**
     * Each parameter name is matched to a taskBean field and sent as a name and value pair.
     * Unknown names, and fields that resolve to "", are left out of paramList.
     */
    private fun submit(deployId: String, map: HashMap<String, String>) {
        val ason = Ason()
        ason.put("deployId", deployId)
        ason.put("userId", User.get().tenant.memberId)
        ason.put("tenantId", User.get().tenant.tenantId)
        ason.put("username", User.get().tenant.memberName)

        val taskvo = Ason()
        taskvo.put("id", taskBean.id)
        val list = AsonArray<Ason>()
        map.keys.forEach {
            // Despite its name, key holds the parameter value.
            var key = ""
            when (it) {
                "taskName" -> key = taskBean.taskName
                "taskDesc" -> key = taskBean.taskDesc
                "startTime" -> key = if (taskBean.startTime != 0L) XDateUtils.getDateToString(taskBean.startTime, "yyyy-MM-dd HH:mm:ss") else ""
                "endTime" -> key = if (taskBean.endTime != 0L) XDateUtils.getDateToString(taskBean.endTime, "yyyy-MM-dd HH:mm:ss") else ""
                "phaseName" -> key = taskBean.phaseName
                "taskTypeName" -> key = taskBean.taskTypeName
                "taskRankName" -> key = taskBean.taskRankName
                "parentName" -> key = taskBean.parentName
                "addPersonName" -> key = taskBean.addPersonName
            }
            if (key != "") {
                val value = Ason()
                value.put("paramName", it)
                value.put("paramValue", key)
                list.add(value)
            }
        }
        ason.put("paramList", list)
        // taskVo carries only the task id, and the reply is handled by
        // OaTaskLogsFragmentSubmitClosure.
        Https.getInstance(mActivity).setParams("startVo", ason.toString()).setParams("taskVo", taskvo.toString())
                .executeData("/project/completeTask", OaTaskLogsFragmentSubmitClosure(this))
    }

    fun add() {
        if (view!!.findViewById<EditText>(R.id.logs_content).text.toString() == "") {
            XToast.normal("请填写日志内容")
            return
        }
        // Progress may not go down. With a stored 40%, a seek position of 30 is rejected and 40 is
        // accepted.
        if (view!!.findViewById<SeekBar>(R.id.logs_seek).progress < taskBean.progress) {
            XToast.normal("任务进度不能低于原先进度")
            return
        }
        val ason = Ason()
        ason.put("logDesc", view!!.findViewById<EditText>(R.id.logs_content).text.toString())
        ason.put("tenantId", User.get().tenant.tenantId)
        ason.put("addPersonId", User.get().tenant.memberId)
        ason.put("taskSn", taskBean.taskSn)
        ason.put("addPersonName", User.get().tenant.memberName)
        // The seek bar position is sent as the progress this log records.
        ason.put("progress", view!!.findViewById<SeekBar>(R.id.logs_seek).progress)
        Https.getInstance(mActivity).setParams("taskLogVo", ason.toString()).executeData("/project/addLog", object : OnOkGo<String>() {
            override fun onSuccess(data: String) {
                // The new progress is stored so the check in add compares against it next time.
                // The input is then cleared and the list reloaded.
                taskBean.progress = view!!.findViewById<SeekBar>(R.id.logs_seek).progress
                view!!.findViewById<EditText>(R.id.logs_content).setText("")
                initData()
                XToast.normal(data)
            }

            override fun onError(msg: String) {
                XToast.normal(msg)
            }
        })
    }

    override fun initData() {
        // Without a taskSn there is no task to query, which happens before the first TaskBean
        // event.
        if (taskBean.taskSn == "") return
        val ason = Ason()
        ason.put("tenantId", User.get().tenant.tenantId)
        ason.put("taskSn", taskBean.taskSn)

        val list = AsonArray<Ason>()
        var ason2 = Ason()
        // Logs are sorted by progress, highest first, and ties go to the newest add_time.
        ason2.put("sortField", "progress").put("sortOrder", "desc")
        list.add(ason2)
        ason2 = Ason()
        ason2.put("sortField", "add_time").put("sortOrder", "desc")
        list.add(ason2)

        ason2 = Ason()
        // One page of up to 1000 rows is requested, so the whole log history is expected in a
        // single reply.
        ason2.put("pageIndex", 1).put("pageSize", 1000)
        Https.getInstance(mActivity).setParams("queryParam", ason.toString())
                .setParams("sort", list.toString())
                .setParams("paging", ason2.toString())
                .executeData("/project/listTaskLog", object : OnOkGo<Ason>() {
                    override fun onSuccess(data: Ason) {
                        // The list is replaced rather than appended to, so reloads after add do
                        // not duplicate rows.
                        datas.clear()
                        data.getJsonArray<Ason>("rows").iterator().forEach {
                            val bean = TaskLogBean()
                            bean.id = it.getInt("id")
                            bean.content = it.getString("logDesc")!!
                            bean.progress = it.getInt("progress")
                            bean.name = it.getString("addPersonName")!!
                            bean.date = it.getLong("addTime")
                            datas.add(bean)
                            adapter.notifyDataSetChanged()
                        }
                    }

                    override fun onError(msg: String) {
                    }
                })
    }

    override fun onFinish() {
        super.onFinish()
        // Unregisters to match the registration made in onStart.
        EventBus.getDefault().unregister(this)
    }

    override fun onStart() {
        super.onStart()
        // EventBus throws when an already registered subscriber registers again, and onStart can
        // run more than once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Sticky delivery hands over the last posted TaskBean as soon as the fragment registers.
     * Main-thread mode makes the view access below run on the UI thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onReceive(receiver: TaskBean) {
        taskBean = receiver
        view!!.findViewById<TextView>(R.id.logs_title).text = taskBean.taskName
        view!!.findViewById<SeekBar>(R.id.logs_seek).progress = taskBean.progress
        // The listener is attached after the progress is set, so the label starts from the text
        // set below instead.
        view!!.findViewById<SeekBar>(R.id.logs_seek).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                view!!.findViewById<TextView>(R.id.logs_seek_progress).text = "$progress" + "%"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })
        view!!.findViewById<TextView>(R.id.logs_seek_progress).text = "${taskBean.progress}%"
        // Each new task reloads its logs, replacing those of any earlier task.
        initData()
    }
}
