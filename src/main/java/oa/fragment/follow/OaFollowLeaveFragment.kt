/*
 * Collects a leave request (type, start time, number of days, description) and submits it as a
 * workflow event. Pressing submit checks the four inputs, then looks up a deployment by name. The
 * parameter names returned by that lookup become map keys, and submit fills them from the form
 * before posting to /hr/addEvent. Leave types are fetched on the first opening of the type
 * selector and then reused from typeDatas. typeCurIndex ties the chosen type to both the day
 * selector and submit, so a type must be picked before days can be listed, and picking a type
 * clears the days.
 */
package oa.fragment.follow

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import base.base.BaseFragment
import base.bean.main.User
import base.http.Https
import base.http.OnOkGo
import base.picker.SelectTimeHelper
import base.utils.SelectDialogHelper
import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.utils.XDateUtils
import com.base.utils.XUtils
import com.base.views.XDialog
import com.base.views.XToast
import com.ruffian.library.widget.REditText
import com.zhl.cbdialog.CBDialogBuilder
import oa.R
import oa.bean.LeaveType
import org.jaaksi.pickerview.picker.TimePicker
import java.util.Date

class OaFollowLeaveFragment : BaseFragment(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_oa_follow_leave)
    }

    override fun initView() {
        view!!.findViewById<LinearLayout>(R.id.title_back).setOnClickListener {
            backTo()
        }
        view!!.findViewById<TextView>(R.id.title_text).text = "请假"

        view!!.findViewById<TextView>(R.id.select_type).setOnClickListener {
            showSelectType()
        }
        view!!.findViewById<TextView>(R.id.select_date).setOnClickListener {
            showSelectDate()
        }
        view!!.findViewById<TextView>(R.id.select_days).setOnClickListener {
            showSelectDays()
        }
        view!!.findViewById<Button>(R.id.leave_btn_submit).setOnClickListener {
            // The fixed name passed here is sent as "name" in the deployment lookup, so it must
            // match a deployment defined on the server.
            getDeployId("考勤事件")
        }
    }

    override fun initData() {
    }


    /**
     * The checks run in order: type, date, days, then description. The first empty one shows a
     * toast and stops, so no request is made until all four are filled.
     */
    private fun getDeployId(name:String){
        if(typeCurIndex==-1){
            XToast.normal("请选择请假类型")
            return
        }
        if(view!!.findViewById<TextView>(R.id.select_date).text.toString()==""){
            XToast.normal("请选择请假时间")
            return
        }
        if(view!!.findViewById<TextView>(R.id.select_days).text.toString()==""){
            XToast.normal("请选择请假天数")
            return
        }
        if(view!!.findViewById<REditText>(R.id.leave_desc).text.toString()==""){
            XToast.normal("请填写请假说明")
            return
        }
        val queryParm= Ason()
            .put("tenantId",User.get().tenant.tenantId)
            .put("name",name)
        // The loading dialog is shown and left open (setDisDialog(false)). Each error branch below
        // closes it with Https.disShow(). The branch that finds an id goes straight on to submit
        // without closing it.
        Https.getInstance(mActivity).setDefaultDialog(true).setDisDialog(false).setParams("deployParamVo",queryParm.toString()).executeData("/act/getDeploymentByName",object :OnOkGo<Ason>(){
            override fun onSuccess(result: Ason) {
                val deployId = result.get("id", "")
                // An empty id means no deployment has that name. The flow stops here with a toast
                // naming it.
                if(deployId==""){
                    Https.disShow()
                    XToast.normal("未找到名称为【$name】的流程")
                }else{
                    val map= HashMap<String,String>()
                    //获取所有Key
                    for(it in result.getJsonArray<Ason>("actDeployParams")){
                        val key=it.get("paramName","")
                        map[key]=""
                    }
                    submit(deployId,map)
                }

            }

            override fun onError(error: String) {
                Https.disShow()
                XToast.normal(error)
            }
        })

    }

    /**
     * Builds two payloads from the same form. eventVo holds the leave record. startVo starts the
     * process and carries the day count as a variable plus the named parameters. Both are sent in
     * one request.
     */
    fun  submit(deployId:String,map:HashMap<String,String>){
        val queryParm= Ason()
            .put("tenantId",User.get().tenant.tenantId)
            .put("memo",view!!.findViewById<REditText>(R.id.leave_desc).text.toString())
            .put("timeValue",XUtils.convertToDouble(view!!.findViewById<TextView>(R.id.select_days).text.toString()))
            .put("startTime",view!!.findViewById<TextView>(R.id.select_date).text.toString())
        queryParm.put("eventTypeName",typeDatas[typeCurIndex].eventTypeName)
            .put("eventTypeId",typeDatas[typeCurIndex].id)
        // The date text is parsed with the same pattern the date picker writes it in. A different
        // format on either side would break this parse.
        val dateStr=view!!.findViewById<TextView>(R.id.select_date).text.toString()
        val dateV=XDateUtils.stringToDate(dateStr,"yyyy-MM-dd HH:mm:ss")

        // The end time is the start time plus the chosen days in milliseconds. It is computed as a
        // Double so half days work: 1.5 days adds 1.5 × 86,400,000 = 129,600,000 ms, which is 36
        // hours.
        val date2:Double=dateV.time.toDouble()+ XUtils.convertToDouble(view!!.findViewById<TextView>(R.id.select_days).text.toString())*1000*60*60*24
        queryParm.put("endTime",XDateUtils.getDateToString(date2.toLong(),"yyyy-MM-dd HH:mm:ss"))
        val startVo = Ason()
            .put("deployId", deployId)
            .put("username", User.get().tenant.memberName)
            .put("userId",User.get().tenant.memberId)
            .put("tenantId", User.get().tenant.tenantId)
            .put("variables",Ason().put("day",view!!.findViewById<TextView>(R.id.select_days).text.toString()))

        val paramList=AsonArray<Ason>()

        // Only the five parameter names handled below get a value. Any other name the deployment
        // declares keeps "" and is skipped, so paramList can be shorter than the map.
        for(i in map.keys){
            var value=""
            when(i){
                "startTime"->{
                    value=view!!.findViewById<TextView>(R.id.select_date).text.toString()
                }
                "endTime"->{
                    value=XDateUtils.getDateToString(date2.toLong(),"yyyy-MM-dd HH:mm:ss")
                }
                "userName"->{
                    value=User.get().tenant.memberName
                }
                "memo"->{
                    value=view!!.findViewById<REditText>(R.id.leave_desc).text.toString()
                }
                "eventTypeName"->{
                    value=typeDatas[typeCurIndex].eventTypeName
                }
            }
            if(value!=""){
                paramList.add(Ason().put("paramName",i).put("paramValue",value))
            }
        }

        startVo.put("paramList",paramList)

        // On success, a dialog confirms the leave, and its button returns to the previous screen
        // through backTo(). On error, only a toast is shown and the form keeps its input.
        Https.getInstance(mActivity)
            .setParams("eventVo",queryParm.toString())
            .setDefaultDialog(false)
            .setParams("startVo",startVo.toString()).executeData("/hr/addEvent",object : OnOkGo<String>(){
                override fun onSuccess(result: String) {
                    XDialog.getInstance(mActivity).setWarm("请假成功").setOnBtnClick(object:CBDialogBuilder.onDialogbtnClickListener{
                        override fun onDialogbtnClick(context: Context?, dialog: Dialog?, which: Int) {
                            backTo()
                        }
                    }).setCancelBtn("").show()
                }

                override fun onError(error: String) {
                    XToast.normal(error)
                }

            })

    }

    /**
     * The leave types loaded from the server, in the order they are shown in the type selector;
     * typeCurIndex indexes into this list.
     */
    val typeDatas=ArrayList<LeaveType>()

    /**
     * -1 means no type is chosen yet. Both getDeployId and showSelectDays refuse to go on while it
     * is -1.
     */
    var typeCurIndex:Int=-1

    private fun showSelectType(){

        // The server is only queried while the cache is empty. A single page of up to 1000 rows is
        // requested, so any rows beyond that are not loaded.
        if(typeDatas.size==0){
            val queryParam = Ason().put("tenantId",User.get().tenant.tenantId)
            val pagingParam = Ason().put("pageIndex",1).put("pageSize",1000)
            Https.getInstance(mActivity).setParams("queryParam",queryParam.toString()).setParams("paging",pagingParam.toString()).executeData("/hr/listEventType",object :OnOkGo<Ason>(){
                override fun onSuccess(result: Ason) {
                    val rows = result.getJsonArray<Any>("rows")
                    //把rows反序列化为LeaveType集合，加入typeDatas
                    typeDatas.addAll(Ason.deserializeList<LeaveType>(rows,LeaveType::class.java))

                    if(typeDatas.size==0){
                        XToast.normal("未获取到请假类型")
                    }else{
                        SelectDialogHelper.showCustomSelect(mActivity, typeDatas,"请假类型",object : SelectDialogHelper.ObjectBack{
                            override fun onBack(data: String?,index: Int) {
                                view!!.findViewById<TextView>(R.id.select_type).text = data
                                this@OaFollowLeaveFragment.typeCurIndex=index.toInt()
                                // The day range depends on the chosen type, so an earlier day
                                // choice is cleared and must be picked again.
                                view!!.findViewById<TextView>(R.id.select_days).text=""//重置请假天数选择器的数据
                            }
                        })
                    }
                }

                override fun onError(error: String) {
                    XToast.normal(error)
                }
            })
        }else{
            // This is the same selector as in the fetch path, shown from the cached list without a
            // request.
            SelectDialogHelper.showCustomSelect(mActivity, typeDatas,"请假类型",object : SelectDialogHelper.ObjectBack{
                override fun onBack(data: String?,index:Int) {
                    view!!.findViewById<TextView>(R.id.select_type).text = data
                    this@OaFollowLeaveFragment.typeCurIndex=index.toInt()
                    view!!.findViewById<TextView>(R.id.select_days).text=""//重置请假天数选择器的数据
                }
            })
        }

    }

    private fun showSelectDate(){
        SelectTimeHelper.timePicker(context,31,object :TimePicker.OnTimeSelectListener{
            override fun onTimeSelect(picker: TimePicker?, date: Date) {
                // This format is the one submit parses to compute the end time, and its text is
                // also sent as startTime.
                view!!.findViewById<TextView>(R.id.select_date).text = XDateUtils.dateToString(date,"yyyy-MM-dd HH:mm:ss")
                initData()
            }
        })
    }

    /**
     * Lists day options from the type's minimum to its maximum, both included, in steps of 0.5.
     * For example, a minimum of 0.5 and a maximum of 2 gives four options: 0.5, 1, 1.5 and 2. If
     * the minimum is above the maximum, the list is empty and a toast is shown instead.
     */
    private fun showSelectDays(){

        if(typeCurIndex==-1){
            XToast.normal("请先选择请假类型")
            return
        }
        val datas = ArrayList<String>()
        val typeData = typeDatas[typeCurIndex]
        var tempIndex:Double=typeData.minTimeValue
        while (true){
            if(tempIndex>typeData.maxTimeValue){
                break
            }
            datas.add(XUtils.convertToStr(tempIndex))
            tempIndex+=0.5
        }

        if(datas.size==0){
            XToast.normal("未获取到请假天数")
        }else{
            SelectDialogHelper.showStringSelect(mActivity, datas,"请假天数",object : SelectDialogHelper.ObjectBack{
                override fun onBack(data: String?,index: Int) {
                    view!!.findViewById<TextView>(R.id.select_days).text = data
                }
            })
        }
    }
}
