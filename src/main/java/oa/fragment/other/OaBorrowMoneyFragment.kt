/*
 * Loan-request screen: it pre-fills the lend time with the current time, lets the user pick a
 * repayment date, and runs two chained requests on submit. The first looks up a workflow
 * deployment by name and collects the parameter names it declares. The second sends the full loan
 * record plus a process-start object whose parameter list holds values only for declared names the
 * form can fill. On success, a dialog returns the user to the previous screen; on any failure a
 * toast shows the error and the form stays open.
 */
package oa.fragment.other

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import base.base.BaseFragment
import base.bean.main.User
import base.http.Https
import base.http.OnOkGo
import base.utils.SelectDialogHelper

import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.utils.XDateUtils
import com.base.utils.XUtils
import com.base.views.XDialog
import com.base.views.XToast
import com.ruffian.library.widget.REditText
import com.ruffian.library.widget.RTextView

import java.util.HashMap

import oa.R

class OaBorrowMoneyFragment : BaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_oa_borrow_money)
    }

    override fun initView() {
        view.findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        (view.findViewById<View>(R.id.title_text) as TextView).text = "借款"
        // Formatted to the second and sent unchanged as lendTime by submit.
        view.findViewById<RTextView>(R.id.borrow_money_date).text = XDateUtils.getDateToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss")
        // The picked string goes straight into the field, and submit later appends " 00:00:00" to
        // it for backTime.
        view.findViewById<RTextView>(R.id.select_date_end).setOnClickListener {
            SelectDialogHelper.showDateSelect(mActivity, object : SelectDialogHelper.ObjectBack {
                override fun onBack(date: String?, index: Int) {
                    view.findViewById<RTextView>(R.id.select_date_end).setText(date)
                }
            })
        }
        // Submitting does not post at once; it first resolves the deployment for this fixed
        // process name.
        view.findViewById<Button>(R.id.borrow_btn_submit).setOnClickListener { _ -> getDeployId("借款管理") }
    }

    override fun initData() {

    }

    private fun getDeployId(name: String) {
        // Both checks test only for empty text, and the amount is sent exactly as typed.
        if (view.findViewById<REditText>(R.id.borrow_money_num).text.toString() == "") {
            XToast.normal("请输入借款金额")
            return
        }
        if (view.findViewById<RTextView>(R.id.select_date_end).text.toString() == "") {
            XToast.normal("请选择还款日期")
            return
        }

        val paramVo = Ason()
                .put("tenantId", User.get().tenant.tenantId)
                .put("name", name)
        // This request shows a progress dialog and is set not to dismiss it itself. So each
        // failure branch below calls Https.disShow, and on success the dialog stays up until
        // submit's request, which has setDisDialog(true).
        Https.getInstance(mActivity)
                .setDefaultDialog(true).setDisDialog(false)
                .setParams("deployParamVo", paramVo.toString())
                .executeData("/act/getDeploymentByName", object : OnOkGo<Ason>() {
                    override fun onSuccess(result: Ason) {
                        val id = result.get("id", "")
                        // An empty id means no deployment matched the name, so the chain stops
                        // here.
                        if (id == "") {
                            Https.disShow()
                            XToast.normal("未找到名称为【" + name + "】的流程")
                        } else {
                            val actDeployParams = result.getJsonArray<Ason>("actDeployParams")
                            // Used as a set of names. The values are never read, and a name listed
                            // twice collapses to one entry.
                            val paramNames = HashMap<String, String>()
                            for (ason in actDeployParams) {
                                paramNames[ason.get("paramName", "")] = ""
                            }
                            submit(id, paramNames)
                        }
                    }

                    override fun onError(error: String) {
                        Https.disShow()
                        XToast.normal(error)
                    }
                })
    }

    fun submit(deployId: String, paramNames: HashMap<String, String>) {
        //申请内容
        val fl = Ason()
        val parms = AsonArray<Ason>()
        // fl always carries every loan field, whatever the deployment declares.
        fl.put("lendTime", view.findViewById<RTextView>(R.id.borrow_money_date).text.toString())
                .put("lendPersonName", User.get().tenant.memberName)
                .put("lendPersonId", User.get().tenant.memberId)
                .put("lendAmount", view.findViewById<REditText>(R.id.borrow_money_num).text.toString())
                .put("backTime", view.findViewById<RTextView>(R.id.select_date_end).text.toString() + " 00:00:00")
                .put("memo", view.findViewById<REditText>(R.id.borrow_money_desc).text.toString())
                .put("addPersonName", User.get().tenant.memberName)
                .put("addPersonId", User.get().tenant.memberId)
                .put("tenantId", User.get().tenant.tenantId)
        val actStart = Ason()
        actStart.put("deployId", deployId)
        actStart.put("tenantId", User.get().tenant.tenantId)
        actStart.put("username", User.get().tenant.memberName)
        // Only userId is converted to an int; the other member ids are put as they are.
        actStart.put("userId", XUtils.convertToInt(User.get().tenant.memberId))
        // Each declared name gets a value only if it is one of the five handled below. For
        // example, declared names {lendAmount, lendPersonId, approver} yield a paramList with just
        // lendAmount, because the other two keep the empty value.
        for (item in paramNames.keys) {
            var value = ""
            when (item) {
                "lendTime" -> value = view.findViewById<RTextView>(R.id.borrow_money_date).text.toString()
                "lendPersonName" -> value = User.get().tenant.memberName
                "lendAmount" -> value = view.findViewById<REditText>(R.id.borrow_money_num).text.toString()
                "backTime" -> value = view.findViewById<RTextView>(R.id.select_date_end).text.toString() + " 00:00:00"
                "memo" -> value = view.findViewById<REditText>(R.id.borrow_money_desc).text.toString()
            }
            // This also drops a matched name whose value is empty, such as memo when the
            // description is left blank.
            if (value != "") {
                val actIf = Ason()
                actIf.put("paramName", item)
                actIf.put("paramValue", value)
                parms.add(actIf)
            }
        }
        actStart.put("paramList", parms)
        // Both objects are sent as JSON strings under separate parameter names.
        Https.getInstance(mActivity)
                .setDefaultDialog(false).setDisDialog(true)
                .setParams("fl", fl.toString())
                .setParams("actStart", actStart.toString())
                .executeData("/fin/finLend_2", object : OnOkGo<String>() {
                    override fun onSuccess(result: String) {
                        // The cancel button text is empty, and the handler ignores which button
                        // was hit, so any click leaves the screen.
                        XDialog.getInstance(mActivity).setWarm("借款申请成功").setCancelBtn("")
                                .setOnBtnClick { context, dialog, btn ->
                                    backTo()
                                }.show()
                    }

                    // The dialog is not closed here because setDisDialog(true) was set. The form
                    // keeps its input, so the user can retry.
                    override fun onError(error: String) {
                        XToast.normal(error)
                    }
                })
    }
}
