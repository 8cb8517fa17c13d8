/*
 * Builds the add-task form: the user picks a project, then a phase, optionally a parent task, a
 * level and start and end times, and types a name and description. Project, phase and parent-task
 * pickers are other fragments. Their choices come back as sticky EventBus events to the three
 * onSubscribe handlers, which copy fields into the held beans. The phase picker needs a chosen
 * project and the parent-task picker needs a chosen phase, and picking a new project clears the
 * phase. submit checks each field, posts the task as JSON, and on success passes the created
 * TaskBean to the next fragment.
 */
package oa.fragment.task

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import base.utils.SelectDialogHelper

import com.afollestad.ason.Ason

import java.util.Date

import oa.R
import oa.fragment.project.OaProjectAddParentFragment
import oa.fragment.project.OaProjectStepFragment
import oa.fragment.project.ProjectBean
import oa.fragment.project.ProjectPhaseBean

import org.greenrobot.eventbus.EventBus

class OaTaskAddMainFragment : base.base.BaseFragment() {

    /**
     * Position in selectLevels of the chosen level. Only the level dialog callbacks set it, and
     * submit reads it.
     */
    private var curLevelIndex = 0
    /**
     * Level options, loaded from the server on the first tap and kept for later taps. Position 0
     * is a local "all levels" entry with id 0, so server row i sits at position i + 1.
     */
    private val selectLevels = ArrayList<base.bean.user.Param>()

    //选择的父节点任务
    var taskBean = TaskBean()

    //所属项目阶段
    var projectPhaseBean = ProjectPhaseBean()

    //所属项目
    var projectBean = ProjectBean()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_oa_task_add_main)
    }

    override fun initView() {

        view!!.findViewById<LinearLayout>(R.id.title_back).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
               backTo()
            }
        })
        val title_text= view!!.findViewById<TextView>(R.id.title_text)
        title_text.setText("添加任务")

        view!!.findViewById<TextView>(R.id.select_parent_project).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
               toggleTo(OaProjectAddParentFragment::class.java)
            }
        });
        view!!.findViewById<TextView>(R.id.select_project_phase).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // The check treats id 0 as no project chosen yet.
                if (projectBean.id==0){
                    com.base.views.XToast.normal("请先选择项目")
                }else{
                    // The project is marked selectable and posted sticky, so the phase fragment
                    // opened next can still receive it after registering.
                    projectBean.canSelect=true
                    EventBus.getDefault().postSticky(projectBean)
                    toggleTo(OaProjectStepFragment::class.java)
                }

            }
        });
        view!!.findViewById<TextView>(R.id.select_parent_task).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // projId is only filled in by the ProjectBean handler, so this checks that a
                // project was chosen before the phase.
                if (projectPhaseBean.projId==0){
                    com.base.views.XToast.normal("请先选择项目")
                }else if (projectPhaseBean.id==0){
                    com.base.views.XToast.normal("请先选择项目阶段")
                }else{
                    // Posted sticky so the parent-task fragment receives the chosen phase once it
                    // opens.
                    EventBus.getDefault().postSticky(projectPhaseBean)
                    toggleTo(OaTaskAddParentFragment::class.java)
                }

            }
        });
        view!!.findViewById<TextView>(R.id.select_date_start).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                base.picker.SelectTimeHelper.timePicker(context,31,object : org.jaaksi.pickerview.picker.TimePicker.OnTimeSelectListener{
                    override fun onTimeSelect(timePicker: org.jaaksi.pickerview.picker.TimePicker?, date: Date?) {
                      // The formatted text is later sent unchanged as startTime. submit's
                      // empty-text check on this view is the only sign that a time was picked.
                      view!!.findViewById<TextView>(R.id.select_date_start).text = com.base.utils.XDateUtils.dateToString(date,"yyyy-MM-dd HH:mm:ss")
                    }
                })
            }
        })
        view!!.findViewById<TextView>(R.id.select_date_end).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                base.picker.SelectTimeHelper.timePicker(context,31,object : org.jaaksi.pickerview.picker.TimePicker.OnTimeSelectListener{
                    override fun onTimeSelect(timePicker: org.jaaksi.pickerview.picker.TimePicker?, date: Date?) {
                        // Same as the start time; sent as endTime.
                        view!!.findViewById<TextView>(R.id.select_date_end).text = com.base.utils.XDateUtils.dateToString(date,"yyyy-MM-dd HH:mm:ss")
                    }
                })
            }
        })
        view!!.findViewById<Button>(R.id.proj_next).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                submit()
            }
        })
        view!!.findViewById<TextView>(R.id.select_level).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                selectLevel()
            }
        })
    }

    /**
     * Checks run in a fixed order and stop at the first missing item with a toast. Level, times,
     * name and description are judged only by whether their view text is empty, so they are read
     * straight from the views.
     */
    private fun submit() {
        if (projectBean.id==0){
            com.base.views.XToast.normal("请选择项目")
            return
        }
        if (projectPhaseBean.id==0){
            com.base.views.XToast.normal("请选择阶段")
            return
        }
        if (view!!.findViewById<TextView>(R.id.select_level).text.toString().equals("")){
            com.base.views.XToast.normal("请选择任务等级")
            return
        }
        if (view!!.findViewById<TextView>(R.id.select_date_start).text.toString().equals("")){
            com.base.views.XToast.normal("请选择开始时间")
            return
        }
        if (view!!.findViewById<TextView>(R.id.select_date_end).text.toString().equals("")){
            com.base.views.XToast.normal("请选择结束时间")
            return
        }
        if (view!!.findViewById<EditText>(R.id.task_name).text.toString().equals("")){
            com.base.views.XToast.normal("请输入任务名称")
            return
        }
        if (view!!.findViewById<EditText>(R.id.task_content).text.toString().equals("")){
            com.base.views.XToast.normal("请输入任务描述")
            return
        }

        // Builds the taskVo payload. The level id and name come from selectLevels[curLevelIndex],
        // so choosing the "all levels" row sends rank id 0. The adding person and the tenant come
        // from the current user.
        val ason = com.afollestad.ason.Ason()
            .put("taskName",view!!.findViewById<EditText>(R.id.task_name).text.toString())
            .put("taskRankId",selectLevels[curLevelIndex].getParamId())
            .put("taskRankName",selectLevels[curLevelIndex].getParamname())
            .put("taskDesc",view!!.findViewById<EditText>(R.id.task_content).text.toString())
            .put("startTime",view!!.findViewById<TextView>(R.id.select_date_start).text.toString())
            .put("endTime",view!!.findViewById<TextView>(R.id.select_date_end).text.toString())
            .put("addPersonName",base.bean.main.User.get().tenant.memberName)
            .put("addPersonId",base.bean.main.User.get().tenant.memberId)
            .put("phaseId",projectPhaseBean.id)
            .put("phaseName",projectPhaseBean.phaseName)
            .put("tenantId",base.bean.main.User.get().tenant.tenantId)
        // taskBean.id stays 0 until a parent task arrives, so parentId and parentName are sent
        // only when one was chosen.
        if (taskBean.id!=0){
            ason
                .put("parentId",taskBean.id)
                .put("parentName",taskBean.taskName)

        }

        // The whole JSON object goes as a single string under the taskVo parameter.
        base.http.Https.getInstance(mActivity).setParams("taskVo",ason.toString())
            .executeData("/project/addTask",object : base.http.OnOkGo<com.afollestad.ason.Ason>(){
                override fun onSuccess(result: com.afollestad.ason.Ason) {
                    com.base.views.XToast.normal("任务添加成功")
                    // The created task is posted sticky so OaTaskAddPersonFragment can receive it
                    // after it opens. This fragment is finished in the same step.
                    EventBus.getDefault().postSticky(com.afollestad.ason.Ason.deserialize(result,TaskBean::class.java))
                    toggleToWithFinish(OaTaskAddPersonFragment::class.java)
                }

                override fun onError(error: String) {
                    com.base.views.XToast.normal(error)
                }
            })

    }

    /**
     * With levels cached, the dialog shows at once. Otherwise the first tap fetches them, fills
     * the cache, and then shows the dialog.
     */
    private fun selectLevel() {
        if (selectLevels.size!=0){
            SelectDialogHelper.showCustomSelect(mActivity,selectLevels,"任务等级",object : SelectDialogHelper.ObjectBack{
                override fun onBack(`object`: String, index: Int) {
                    view!!.findViewById<TextView>(R.id.select_level).setText(`object`)
                    // The dialog index is the list position, which matches selectLevels including
                    // the leading "all levels" entry.
                    curLevelIndex=index
                }
            })
        }else{
            val ason = Ason()
                .put("tenantId",base.bean.main.User.get().tenant.tenantId)
                .put("infoTypeId",1);
            // Asks for page 1 with up to 1000 rows, so one request loads the whole list when it
            // has at most 1000 entries.
            val paging = Ason()
            paging.put("pageIndex",1)
                .put("pageSize",1000)
            base.http.Https.getInstance(mActivity).setParams("queryParam",ason.toString())
                .setParams("paging",paging.toString())
                .executeData("/project/listParam",object : base.http.OnOkGo<com.afollestad.ason.Ason>(){
                    override fun onSuccess(result: com.afollestad.ason.Ason) {
                        // The "all levels" entry is added before the server rows, so it always
                        // lands at position 0.
                        val param = base.bean.user.Param()
                        param.setParamId(0)
                        param.setParamname("所有等级")
                        selectLevels.add(param)
                        // Each row gives its infoName as label and its id as param id. For
                        // example, rows [A, B] give the list [all levels, A, B].
                        for (item in result.getJsonArray<Ason>("rows")){
                            val param = base.bean.user.Param()
                            param.setParamname(item.getString("infoName"))
                            param.setParamId(item.getInt("id"))
                            selectLevels.add(param)
                        }
                        SelectDialogHelper.showCustomSelect(mActivity,selectLevels,"紧急状态",object : SelectDialogHelper.ObjectBack{
                            override fun onBack(`object`: String, index: Int) {
                                view!!.findViewById<TextView>(R.id.select_level).setText(`object`)
                                curLevelIndex=index
                            }
                        })
                    }

                    // On failure the cache stays empty, so the next tap requests the levels again.
                    override fun onError(error: String) {
                        com.base.views.XToast.normal(error)
                    }
                })
        }

    }

   override fun onFinish() {
        super.onFinish()
        // Pairs with the registration in onStart, so events stop once the fragment finishes.
        EventBus.getDefault().unregister(this)
    }

    override    fun onStart() {
        super.onStart()
        // onStart can run more than once, and EventBus throws if the same subscriber registers
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }
    override fun initData() {

    }
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    fun onSubscribe(bean:ProjectBean) {
        // Fields are copied rather than the bean replaced, so the click handlers and submit keep
        // reading the same objects.
        projectBean.id=bean.id
        projectBean.projName=bean.projName
        projectBean.addPersonId=bean.addPersonId
        projectBean.addPersonName=bean.addPersonName
        projectBean.projManageId=bean.projManageId
        projectBean.projManageName=bean.projManageName
        // Also fills the project into the phase bean, whose projId the parent-task check reads.
        projectPhaseBean.projId=bean.id
        projectPhaseBean.projName=bean.projName
        view!!.findViewById<TextView>(R.id.select_parent_project).text = bean.projName

        // A new project makes the old phase invalid. Its id is reset to 0 and its label cleared,
        // which forces a new phase choice before submit.
        projectPhaseBean.id=0
        projectPhaseBean.phaseName=""
        view!!.findViewById<TextView>(R.id.select_project_phase).text = ""

    }
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    fun onSubscribe(bean:ProjectPhaseBean) {
        // Only id and name are taken. projId stays as set by the project handler.
        projectPhaseBean.id=bean.id
        projectPhaseBean.phaseName=bean.phaseName
        view!!.findViewById<TextView>(R.id.select_project_phase).text = bean.phaseName
    }
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    fun onSubscribe(bean:TaskBean) {
        // The received task becomes the parent. Its nonzero id makes submit add parentId and
        // parentName.
        taskBean.id=bean.id
        taskBean.taskName=bean.taskName
        view!!.findViewById<TextView>(R.id.select_parent_task).text = bean.taskName
    }


}
