/*
 * Shows a task's current people and lets the user add more under one of two categories, "负责人" or
 * "完成人". The task arrives as a sticky TaskBean event and the chosen people as a non-sticky
 * ArrayList<Param> event, which fill taskBean and upManTemp. commit checks that a category and at
 * least one person are chosen, then posts one record per person to /project/addTaskPerson. On
 * success, the returned list replaces taskBean.taskUpMan and setPerson redraws the two name lines.
 */
package oa.fragment.task

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import base.base.BaseFragment
import base.bean.main.User
import base.bean.user.Param
import base.http.Https
import base.http.OnOkGo
import base.utils.SelectDialogHelper

import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.views.XToast

import java.util.ArrayList

import oa.R
import oa.fragment.follow.OaFollowSubmitUpmanFragment

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray

/**
 * 添加任务人员
 */
class OaTaskAddPersonFragment : BaseFragment() {

    /**
     * Filled on the first selectType call only, so repeated opens of the dialog don't duplicate
     * the two options.
     */
    val typeDatas = ArrayList<String>()
    /**
     * Stays a default TaskBean until the sticky event arrives, so taskSn is read from this object
     * at commit time.
     */
    var taskBean =TaskBean()
    /**
     * Holds the list object received from the event itself, so clear() after a successful submit
     * also empties that list.
     */
    var upManTemp = ArrayList<Param>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_oa_task_add_person)
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        requireView().findViewById<TextView>(R.id.title_text).text = "添加任务人员"
        requireView().findViewById<TextView>(R.id.select_person).setOnClickListener {
            mActivity.put("select_limit",0)
            toggleTo(OaFollowSubmitUpmanFragment::class.java)
        }
        requireView().findViewById<TextView>(R.id.select_type).setOnClickListener {
            selectType()
        }
        requireView().findViewById<Button>(R.id.task_next).setOnClickListener { commit() }
    }

    private fun selectType(){
        if(typeDatas.size==0){
            typeDatas.add("负责人")
            typeDatas.add("完成人")
        }
        // The picked text is written into select_type, and commit later reads that same TextView
        // both to validate and to derive inCharge.
        SelectDialogHelper.showStringSelect(mActivity,typeDatas,"人员分类",object : SelectDialogHelper.ObjectBack{
            override fun onBack(data: String?, position: Int) {
                requireView().findViewById<TextView>(R.id.select_type).text = data
            }
        })
    }
    private fun commit(){
        // An empty select_type means the dialog was never used, so nothing is sent.
        if(requireView().findViewById<TextView>(R.id.select_type).text.toString()==""){
            XToast.normal("请先选择人员分类")
            return
        }
        if(upManTemp.size==0){
            XToast.normal("请选择人员")
            return
        }
        // Builds one object per selected person; taskSn, tenantId and inCharge are the same for
        // every entry in a single submit.
        val array = AsonArray<Ason>()
        for (bean in upManTemp){
            val ason = Ason()
            ason.put("taskSn",taskBean.taskSn)
            ason.put("personName",bean.paramname)
            ason.put("personId",bean.id)
            val user = User.get()
            ason.put("tenantId",user.tenant.tenantId)
            // True only when the category text is exactly "完成人"; choosing "负责人" sends false for
            // every person.
            ason.put("inCharge",requireView().findViewById<TextView>(R.id.select_type).text.toString()=="完成人")
            array.add(ason)
        }
        // 提交任务人员
        Https.getInstance(mActivity).setParams("taskPersonVos",array.toString())
            .executeData("/project/addTaskPerson",object : OnOkGo<JSONArray>(){
                // The response array replaces the whole taskUpMan list rather than being appended,
                // and each item's inCharge goes into the first Param constructor argument.
                override fun onSuccess(t: JSONArray) {
                    XToast.normal("添加成功")
                    upManTemp.clear()
                    requireView().findViewById<TextView>(R.id.select_person).text = ""
                    taskBean.taskUpMan.clear()
                    val array = AsonArray<Ason>(t.toString())
                    for (ason in array){
                        taskBean.taskUpMan.add(Param(ason.getBool("inCharge"),ason.getInt("id"),ason.getString("personName")))
                    }
                    setPerson()
                }
                override fun onError(err: String) {
                    XToast.normal(err)
                }
            })
    }

    override fun initData() {
    }

    override fun onFinish() {
        super.onFinish()
        EventBus.getDefault().unregister(this)
    }
    /**
     * onStart can run more than once, and the isRegistered guard keeps EventBus from registering
     * the same subscriber twice.
     */
    override fun onStart() {
        super.onStart()
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
    }
    /**
     * Sticky, so a TaskBean posted before this fragment registers is still delivered when onStart
     * registers it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN,sticky = true)
    fun onSubscribe(data: TaskBean){
        taskBean = data
        requireView().findViewById<TextView>(R.id.task_name).text = data.taskName
        setPerson()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscribe(upMan: ArrayList<Param>){
        upManTemp = upMan
        var people = ""
        upManTemp.forEachIndexed { index, param ->
            if(index!=0){
                people+="、"
            }
            people+=param.paramname
        }
        requireView().findViewById<TextView>(R.id.select_person).text = people
    }

    /**
     * Splits taskUpMan by isIsdefault into two name strings; a separator is added only once a
     * string already has a name.
     */
    fun setPerson(){
        var chargeMan = ""
        var completeMan = ""
        taskBean.taskUpMan.forEach {
            if(it.isIsdefault){
                if(chargeMan!=""){
                    chargeMan+="、"
                }
                chargeMan+=it.paramname
            }else{
                if(completeMan!=""){
                    completeMan+="、"
                }
                completeMan+=it.paramname
            }
        }
        requireView().findViewById<TextView>(R.id.task_complete).text = "完成人：$chargeMan"
        requireView().findViewById<TextView>(R.id.task_charge).text = "负责人：$completeMan"
    }
}
