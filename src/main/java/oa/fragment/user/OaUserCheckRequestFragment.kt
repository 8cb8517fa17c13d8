/*
 * Attendance appeal form. A sticky EventBus event delivers the Attend record being appealed, and
 * the user picks a requested status from a list loaded from /hr/listParam. On submit, the form
 * looks up the workflow deployment by name, then posts the appeal and the workflow start
 * parameters to /hr/appealAttend. attendItem, typeData and typeIndex carry state between these
 * steps, so the record must arrive and a status must be chosen before submit runs.
 */
package oa.fragment.user

import android.app.Dialog
import android.content.Context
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
import base.utils.SelectDialogHelper

import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.utils.XDateUtils
import com.base.utils.XUtils
import com.base.views.XDialog
import com.base.views.XToast
import com.ruffian.library.widget.RTextView
import com.zhl.cbdialog.CBDialogBuilder

import java.util.HashMap

import oa.R
import oa.bean.Attend

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 考勤申诉
 */
class OaUserCheckRequestFragment : BaseFragment() {

    /**
     * Set only by onReceive; submit dereferences it with !!, so the sticky Attend event must have
     * been delivered before the submit button is pressed.
     */
    var attendItem: Attend? = null
    /**
     * Cache of selectable statuses, filled on the first showSelectType call and reused afterwards
     * without another request.
     */
    val typeData = ArrayList<Param>()
    /**
     * Index into typeData; -1 means no status chosen yet and blocks submission in getDeployId.
     */
    var typeIndex: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_oa_user_check_request)
    }

    override fun initView() {
        getView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        getView().findViewById<TextView>(R.id.title_text).text = "考勤申诉"

        getView().findViewById<Button>(R.id.check_request_btn_submit).setOnClickListener {
            // The screen title is reused as the workflow deployment name passed to the lookup.
            getDeployId("考勤申诉")
        }

        getView().findViewById<RTextView>(R.id.select_type).setOnClickListener {
            showSelectType()
        }
    }

    /** 获取流程ID */
    private fun getDeployId(name: String) {
        val content = getView().findViewById<EditText>(R.id.check_request_content)
        // Only a completely empty text is rejected; whitespace-only input passes.
        if (content.text.toString() == "") {
            XToast.normal("请输入申诉说明")
            return
        }
        if (typeIndex == -1) {
            XToast.normal("请选择申请状态")
            return
        }
        val deployParamVo = Ason()
        deployParamVo.put("tenantId", User.get().tenant.tenantId)
        deployParamVo.put("name", name)
        // The failure branches below call Https.disShow() themselves; the success branch hands
        // over to submit, whose request is configured with setDisDialog(true).
        Https.getInstance(mActivity)
                .setDefaultDialog(true)
                .setDisDialog(false)
                .setParams("deployParamVo", deployParamVo.toString())
                .executeData("/act/getDeploymentByName", object : OnOkGo<Ason>() {
                    override fun onSuccess(result: Ason) {
                        val id = result.get("id", "") //获取流程ID
                        // An empty id means the server returned no deployment with that name.
                        if (id == "") {
                            Https.disShow()
                            XToast.normal("未找到名称为【$name】的流程")
                        } else {
                            // Only the deployment's parameter names are collected here; values are
                            // empty placeholders that submit fills in by name, and duplicate names
                            // collapse into one map key.
                            val list = result.getJsonArray("actDeployParams")
                            val maps = HashMap<String, String>()
                            for (it in list) {
                                maps[it.get("paramName", "")] = ""
                            }
                            submit(id, maps)
                        }
                    }

                    override fun onError(error: String) {
                        Https.disShow()
                        XToast.normal(error)
                    }

                })
    }

    /** 提交 */
    fun submit(deployId: String, maps: HashMap<String, String>) {
        // Attendance record part of the request: the record serial, the typed reason and the
        // chosen status id and name.
        val attend = Ason()
        attend.put("recordSn", attendItem!!.recordSn)
        val content = getView().findViewById<EditText>(R.id.check_request_content)
        attend.put("memo", content.text.toString())
        attend.put("attendStatusId", typeData[typeIndex].paramId)
        attend.put("attendStatusName", typeData[typeIndex].paramname)
        val param = Ason()
        param.put("deployId", deployId)
        param.put("tenantId", User.get().tenant.tenantId)
        param.put("username", User.get().tenant.memberName)
        // memberId is converted to an int through XUtils before sending.
        param.put("userId", XUtils.convertToInt(User.get().tenant.memberId))

        val paramList = AsonArray<Ason>()
        // HashMap key order is not defined, so the order of entries in paramList can vary between
        // runs.
        for (item in maps.keys) {
            // Known parameter names map to form or record values; any other name yields "" and is
            // dropped below. For example, names [spotTitle, foo] produce a single spotTitle entry,
            // provided the spot title is not empty.
            val value = when (item) {
                "spotTitle" -> attendItem!!.spotTitle //考勤点名称
                "memo" -> {
                    val edMemo = getView().findViewById<EditText>(R.id.check_request_content)
                    edMemo.text.toString()
                } //申请原因
                "currentStatusName" -> attendItem!!.attendStatusName //当前考勤状态名称
                "attendDate" -> if (attendItem!!.attendDate != 0L) {
                    XDateUtils.getDateToString(attendItem!!.attendDate, "yyyy-MM-dd") //考勤日期
                } else "" //考勤日期
                "attendStatusName" -> typeData[typeIndex].paramname //申请状态名称
                else -> ""
            }
            // Parameters with empty values are omitted entirely rather than sent blank.
            if (value != "") {
                val asonItem = Ason()
                asonItem.put("paramName", item)
                asonItem.put("paramValue", value)
                paramList.add(asonItem)
            }
        }
        param.put("paramList", paramList)

        // Sends two form fields, the attendance record JSON and the workflow start JSON.
        Https.getInstance(mActivity).setParams("attendRecordVo", attend.toString()).setParams("startVo", param.toString()).setDefaultDialog(false).setDisDialog(true)
                .executeData("/hr/appealAttend", object : OnOkGo<String>() {
                    override fun onSuccess(result: String) {
                        // Passing an empty cancel label to setCancelBtn; the dialog's button click
                        // returns to the previous screen.
                        XDialog.getInstance(mActivity).setWarm("申诉成功").setCancelBtn("").setOnBtnClick(object : CBDialogBuilder.onDialogbtnClickListener {
                            override fun onDialogbtnClick(context: Context?, dialog: Dialog?, which: Int) {
                                backTo()
                            }
                        }).show()
                    }

                    override fun onError(error: String) {
                        XToast.normal(error)
                    }
                })
    }

    /** 选择申请状态 */
    fun showSelectType() {
        // Load only when the cache is empty; if a previous load returned no rows, the size is
        // still 0, so the next tap retries the request.
        if (typeData.size == 0) {
            val param = Ason()
            param.put("tenantId", User.get().tenant.tenantId)
            param.put("infoTypeId", 1)
            Https.getInstance(mActivity)
                    .setParams("queryParam", param.toString())
                    .executeData("/hr/listParam", object : OnOkGo<Ason>() {
                        override fun onSuccess(result: Ason) {
                            val list = result.getJsonArray("rows")
                            // Each row becomes a Param built from its infoName and its integer id.
                            for (it in list) {
                                val info = Param()
                                info.paramname = it.getString("infoName")
                                info.paramId = it.getInt("id")
                                typeData.add(info)
                            }
                            if (typeData.size == 0) {
                                XToast.normal("未获取到申请状态")
                            } else {
                                SelectDialogHelper.showCustomSelect(mActivity, typeData, "申请状态", object : SelectDialogHelper.ObjectBack {
                                    // The index is a position in typeData, and msg is shown in the
                                    // selector field.
                                    override fun onBack(msg: String, index: Int) {
                                        typeIndex = index
                                        getView().findViewById<RTextView>(R.id.select_type).text = msg
                                    }

                                })
                            }
                        }

                        override fun onError(error: String) {
                            XToast.normal(error)
                        }

                    })
        } else {
            // The cached path uses the same callback as the first load.
            SelectDialogHelper.showCustomSelect(mActivity, typeData, "申请状态", object : SelectDialogHelper.ObjectBack {
                override fun onBack(msg: String, index: Int) {
                    typeIndex = index
                    getView().findViewById<RTextView>(R.id.select_type).text = msg
                }

            })
        }
    }

    override fun initData() {

    }

    override fun onFinish() {
        super.onFinish()
        // Pairs with the registration in onStart.
        EventBus.getDefault().unregister(this)
    }

    override fun onStart() {
        super.onStart()
        // onStart can run several times, and EventBus throws if the same subscriber is registered
        // twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Because the subscription is sticky, an Attend posted before registration is still delivered
     * on register; it runs on the main thread since it updates views.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onReceive(item: Attend) {
        getView().findViewById<TextView>(R.id.check_request_date).text = XDateUtils.getDateToString(item.attendDate, "yyyy-MM-dd")
        getView().findViewById<TextView>(R.id.check_request_name).text = item.spotTitle
        // Stored after the date and spot title are shown, so that submit can use recordSn,
        // attendDate and the status name.
        attendItem = item
    }

}
