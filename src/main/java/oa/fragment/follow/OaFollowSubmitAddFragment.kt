/*
 * Builds and submits a follow-up record for a client or supplier: the user picks a client, a
 * contact, follow-up people, a type, an importance level and a due time, then writes a
 * description. The client, contact and follow-up people arrive from other fragments as EventBus
 * events. Those events fill the lazy follow object, the upMans list and the matching TextViews.
 * Type and level options are fetched on first use from /crm/listClientAttribute and cached in
 * typeDatas and levelDatas, while typeIndex and levelIndex record the picked positions. submit
 * checks the inputs in a fixed order, then posts the record and the follow-up people to
 * /crm/addClientfollow, with OaFollowSubmitAddFragmentSubmitClosure handling the response.
 */
package oa.fragment.follow

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import base.base.BaseFragment
import base.bean.main.User
import base.bean.user.Param
import base.http.Https
import base.http.OnOkGo
import base.picker.SelectTimeHelper
import base.utils.SelectDialogHelper

import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.utils.XDateUtils
import com.base.views.XToast

import oa.R
import oa.bean.Follow
import oa.bean.FollowClient

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jaaksi.pickerview.picker.TimePicker

/**
 * 简      述：跟进登记
 */
class OaFollowSubmitAddFragment : BaseFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.fragment_oa_follow_submit_main)
    }

    override fun initView() {
        val titleText = view!!.findViewById<TextView>(R.id.title_text)
        titleText.text = "跟进登记"
        view!!.findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }

        view!!.findViewById<TextView>(R.id.select_client).setOnClickListener {
            // The client picked next only reaches this form through onReceice with backType 1,
            // which sets follow.clientId; the contact picker and submit both depend on that id.
            this@OaFollowSubmitAddFragment.mActivity.put("oaFollowSubmitClient", 0)
            this@OaFollowSubmitAddFragment.toggleTo(OaFollowSubmitClientFragment::class.java)
        }
        view!!.findViewById<TextView>(R.id.select_people).setOnClickListener {
            // A clientId of 0 counts as no client chosen, so contacts can only be listed once a
            // client exists; the id is handed over under the key clientId.
            if(follow.clientId == 0){
                XToast.normal("请先选择供应商或客户")
            }else{
                this@OaFollowSubmitAddFragment.mActivity.put("clientId",follow.clientId)
                this@OaFollowSubmitAddFragment.toggleTo(OaFollowSubmitPersonFragment::class.java)
            }
        }
        view!!.findViewById<TextView>(R.id.select_upman).setOnClickListener {
            this@OaFollowSubmitAddFragment.mActivity.put("select_limit", 0)
            this@OaFollowSubmitAddFragment.toggleTo(OaFollowSubmitUpmanFragment::class.java)
        }
        view!!.findViewById<TextView>(R.id.select_type).setOnClickListener { this@OaFollowSubmitAddFragment.showSelectType() }
        view!!.findViewById<TextView>(R.id.select_level).setOnClickListener { this@OaFollowSubmitAddFragment.showSelectLevel() }
        view!!.findViewById<TextView>(R.id.select_date).setOnClickListener {
            SelectTimeHelper.timePicker(this@OaFollowSubmitAddFragment.context, 31, TimePicker.OnTimeSelectListener { _, date ->
                val selectDate = this@OaFollowSubmitAddFragment.view!!.findViewById<TextView>(R.id.select_date)
                // The picked date is stored only as this text, and submit sends the text unchanged
                // as finishTime.
                selectDate.text = XDateUtils.dateToString(date, "yyyy-MM-dd HH:mm:ss")
            })
        }
        view!!.findViewById<Button>(R.id.follow_btn_submit).setOnClickListener { submit() }
    }

    /**
     * Loads type options on first tap only, using infoTypeId 9 and a single page of up to 1000
     * rows. An empty or failed load leaves typeDatas empty, so the next tap requests again. Once
     * options are cached, the dialog opens without a request.
     */
    private fun showSelectType() {
        if (typeDatas.size == 0) {
            val ason = Ason()
            ason.put("tenantId", User.get().tenant.tenantId)
                    .put("infoTypeId", 9)
            val paging = Ason()
            paging.put("pageIndex", 1)
                    .put("pageSize", 1000)
            Https.getInstance(mActivity).setParams("queryParam", ason.toString())
                    .setParams("paging", paging.toString())
                    .executeData("/crm/listClientAttribute", object : OnOkGo<Ason>() {
                        override fun onSuccess(ason: Ason) {
                            val rows = ason.getJsonArray("rows")
                            // Rows are appended in response order, mapping id to paramId and
                            // infoName to paramname, so a dialog position is also a typeDatas
                            // position.
                            for (index in rows) {
                                val param = Param()
                                param.paramId = index.getInt("id")
                                param.paramname = index.getString("infoName")
                                typeDatas.add(param)
                            }
                            if (typeDatas.size == 0) {
                                XToast.normal("未获取到跟进类型")
                            } else {
                                SelectDialogHelper.showCustomSelect(mActivity, typeDatas, "跟进类型", object : SelectDialogHelper.ObjectBack {
                                    override fun onBack(content: String, index: Int) {
                                        // submit reads typeDatas[typeIndex], so this index must
                                        // stay a position in the list that the dialog showed.
                                        typeIndex = index
                                        val selectType = this@OaFollowSubmitAddFragment.view!!.findViewById<TextView>(R.id.select_type)
                                        selectType.text = content
                                    }
                                })
                            }
                        }

                        override fun onError(error: String) {
                            XToast.normal(error)
                        }
                    })
        } else {
            SelectDialogHelper.showCustomSelect(mActivity, typeDatas, "跟进类型", object : SelectDialogHelper.ObjectBack {
                override fun onBack(content: String, index: Int) {
                    typeIndex = index
                    val selectType = this@OaFollowSubmitAddFragment.view!!.findViewById<TextView>(R.id.select_type)
                    selectType.text = content
                }
            })
        }
    }

    /**
     * Works the same way as showSelectType, but uses infoTypeId 10, levelDatas and levelIndex.
     */
    private fun showSelectLevel() {
        if (levelDatas.size == 0) {
            val ason = Ason()
            ason.put("tenantId", User.get().tenant.tenantId)
                    .put("infoTypeId", 10) //10=重要级别 9=跟进类型
            val paging = Ason()
            paging.put("pageIndex", 1)
                    .put("pageSize", 1000)
            Https.getInstance(mActivity).setParams("queryParam", ason.toString())
                    .setParams("paging", paging.toString())
                    .executeData("/crm/listClientAttribute", object : OnOkGo<Ason>() {
                        override fun onSuccess(ason: Ason) {
                            val rows = ason.getJsonArray("rows")
                            for (index in rows) {
                                val param = Param()
                                param.paramId = index.getInt("id")
                                param.paramname = index.getString("infoName")
                                levelDatas.add(param)
                            }
                            if (levelDatas.size == 0) {
                                XToast.normal("未获取到重要程度")
                            } else {
                                SelectDialogHelper.showCustomSelect(mActivity, levelDatas, "重要程度", object : SelectDialogHelper.ObjectBack {
                                    override fun onBack(content: String, index: Int) {
                                        levelIndex = index
                                        val selectLevel = this@OaFollowSubmitAddFragment.view!!.findViewById<TextView>(R.id.select_level)
                                        selectLevel.text = content
                                    }
                                })
                            }
                        }

                        override fun onError(error: String) {
                            XToast.normal(error)
                        }
                    })
        } else {
            SelectDialogHelper.showCustomSelect(mActivity, levelDatas, "重要程度", object : SelectDialogHelper.ObjectBack {
                override fun onBack(content: String, index: Int) {
                    levelIndex = index
                    val selectLevel = this@OaFollowSubmitAddFragment.view!!.findViewById<TextView>(R.id.select_level)
                    selectLevel.text = content
                }
            })
        }
    }

    /**
     * 提交数据
     */
    private fun submit() {
        // The checks run in this order, and the first failure shows its message and returns before
        // any request. For example, with a client chosen but no contact, only the contact message
        // appears.
        if (follow.clientId == 0) {
            XToast.normal("请选择客户或供应商")
            return
        }
        if (follow.relationPersonName == "") {
            XToast.normal("请选择联系人")
            return
        }
        // The indexes stay -1 until a dialog callback sets them, so -1 means the option was never
        // picked.
        if (levelIndex == -1) {
            XToast.normal("请选择重要程度")
            return
        }
        if (typeIndex == -1) {
            XToast.normal("请选择跟进类型")
            return
        }
        val selectDate = view!!.findViewById<TextView>(R.id.select_date)
        if (selectDate.text.toString() == "") {
            XToast.normal("请选择预计完成时间")
            return
        }
        val followSubmitContent = view!!.findViewById<EditText>(R.id.follow_submit_content)
        if (followSubmitContent.text.toString() == "") {
            XToast.normal("请填写跟进说明")
            return
        }
        val selectUpman = view!!.findViewById<TextView>(R.id.select_upman)
        // This checks the label, not upMans; onReceuce writes the joined names there, so an empty
        // list leaves the label empty and stops here.
        if (selectUpman.text.toString() == "") {
            XToast.normal("请选择跟进人")
            return
        }

        // Each follow-up person becomes an object with name, id and isCharger set to false.
        val upManJson = AsonArray<Any>()
        for (upman in upMans) {
            val person = Ason().put("relationPersonName",upman.paramname)
                    .put("relationPersonId",upman.id)
                    .put("isCharger",false)
            upManJson.add(person)
        }

        // Combines the follow object, the id and name of each picked option, the date text, the
        // description (sent as title) and the current member as the adder.
        val followSubmit = Ason()
        followSubmit
                .put("clientName", follow.clientName)
                .put("clientId", follow.clientId)
                .put("tenantId", User.get().tenant.tenantId)
                .put("followTypeId", typeDatas[typeIndex].paramId)
                .put("followTypeName", typeDatas[typeIndex].paramname)
                .put("specialTypeId", levelDatas[levelIndex].paramId)
                .put("specialTypeName", levelDatas[levelIndex].paramname)
                .put("finishTime", view!!.findViewById<TextView>(R.id.select_date).text.toString())
                .put("title", view!!.findViewById<EditText>(R.id.follow_submit_content).text.toString())
                .put("relationPersonName", follow.relationPersonName)
                .put("relationPersonId", follow.relationPersonId)
                .put("addPersonName", User.get().tenant.memberName)
                .put("addPersonId", User.get().tenant.memberId)

        // Sends the record and the person array as two JSON string parameters, and the closure
        // keeps this fragment for the response.
        Https.getInstance(mActivity)
                .setParams("clientfollowVo", followSubmit.toString())
                .setParams("clientfollowPersonVos",upManJson.toString())
                .executeData("/crm/addClientfollow", OaFollowSubmitAddFragmentSubmitClosure(this))
    }

    /**
     * 重要程度与跟进类型的可选项及选中位置
     */
    val levelDatas = ArrayList<Param>()
    /**
     * -1 marks no selection, and it is the value that submit rejects.
     */
    var levelIndex = -1

    val typeDatas = ArrayList<Param>()
    var typeIndex = -1

    /**
     * 获取用户填写的数据
     */
    val follow: Follow by lazy {
        // Created on first access and shared by the event callbacks, the contact picker click and
        // submit.
        Follow()
    }

    //跟进人
    val upMans = ArrayList<Param>()


    /**
     * 不用执行数据，这里留空
     */
    override fun initData() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceice(data: FollowClient) {
        // backType 1 carries a client and 2 a contact; any other value changes nothing.
        if (data.backType == 1) {
            follow.clientName = (data.clientName)
            val selectClient = view!!.findViewById<TextView>(R.id.select_client)
            selectClient.text = data.clientName
            follow.clientId = (data.id)
        } else if (data.backType == 2) {
            follow.relationPersonName = (data.relationPersonName)
            follow.relationPersonId = data.relationPersonId
            val selectPeople = view!!.findViewById<TextView>(R.id.select_people)
            selectPeople.text = data.relationPersonName
        }
    }

    //接收跟进人返回的跟进列表
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceuce(upMan:ArrayList<Param>){
        // Replaces the previous list instead of appending, so picking again overwrites the earlier
        // follow-up people.
        upMans.clear()
        upMans.addAll(upMan)

        // Joins the names with 、 before every name except the first: A, B, C gives A、B、C, and an
        // empty list gives an empty label.
        var name=""
        var index=0
        for(item in upMan){
            if(index!=0){
                name+="、"
            }
            name+=item.paramname
            index ++
        }
        view!!.findViewById<TextView>(R.id.select_upman).text = name
    }

    override fun onStart() {
        super.onStart()
        // onStart can run again for the same instance, and EventBus throws if a subscriber
        // registers twice, so registration happens only when it is missing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onFinish() {
        super.onFinish()
        // Matches the registration in onStart, so no further events reach this fragment after it
        // finishes.
        EventBus.getDefault().unregister(this)
    }
}
