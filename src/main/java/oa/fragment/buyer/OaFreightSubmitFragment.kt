/*
 * Runs a freight registration screen: the user picks a client, a payment method and an express
 * company, enters a bill number, cost, content and memo, then posts the record. Payment methods
 * and express companies are fetched from the server the first time their picker opens and are
 * cached in lists. The chosen entries are kept as indexes into those lists. The client comes back
 * as an EventBus FollowClient event after the client selection screen is opened. submit validates
 * the fields in order and, on success, shows a dialog that navigates back.
 */
package oa.fragment.buyer

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.AutoCompleteTextView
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
import com.base.views.XDialog
import com.base.views.XToast
import com.zhl.cbdialog.CBDialogBuilder

import oa.R
import oa.bean.FollowClient
import oa.fragment.follow.OaFollowSubmitClientFragment

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray

class OaFreightSubmitFragment : BaseFragment() {

    /**
     * Cached payment options. payIndex is a position in this list and -1 means nothing is chosen.
     * submit reads payDatas[payIndex], so the index only stays valid while the list keeps the
     * order the dialog showed.
     */
    private val payDatas = ArrayList<Param>()
    private var payIndex = -1
    private val companyDatas = ArrayList<Param>()
    private var companyIndex = -1
    /**
     * 0 means no client has been chosen yet. Only onReceice sets these two fields, and submit
     * rejects a clientId of 0.
     */
    var clientId = 0
    var clientName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_oa_freight_submit)
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        requireView().findViewById<TextView>(R.id.title_text).text = "运费登记"
        mActivity.put("oaFollowSubmitClient", 0)
        // The picked client is not returned from this call; it arrives later through onReceice.
        requireView().findViewById<TextView>(R.id.select_client).setOnClickListener { toggleTo(OaFollowSubmitClientFragment::class.java) }
        requireView().findViewById<TextView>(R.id.select_pay).setOnClickListener { showSelectPay() }
        requireView().findViewById<TextView>(R.id.select_company).setOnClickListener { showSelectCompany() }
        requireView().findViewById<Button>(R.id.freight_btn_submit).setOnClickListener { submit() }
    }

    private fun showSelectPay() {
        // The server is only queried while the cache is empty, so a fetch that returned no rows is
        // retried on the next tap.
        if (payDatas.size == 0) {
            val param = Ason()
                    .put("infoTypeId", 5)
                    .put("tenantId", User.get().tenant.tenantId)
            Https.getInstance(mActivity).setParams("finParam", param.toString())
                    .executeData("/fin/finParamInfo_14", object : OnOkGo<JSONArray>() {
                        override fun onSuccess(result: JSONArray) {
                            // Each JSON object becomes a Param with infoName as the display text
                            // and id as the param id. The dialog index maps back to this list
                            // because the list order is the order shown.
                            AsonArray<Ason>(result.toString()).forEach {
                                val datas = Param()
                                datas.paramname = it.getString("infoName")
                                datas.setParamId(it.getInt("id"))
                                payDatas.add(datas)
                            }
                            // When the list is still empty there is only a toast and no dialog,
                            // and payIndex keeps its previous value.
                            if (payDatas.size == 0) {
                                XToast.normal("未获取到付款方式")
                                return
                            }
                            SelectDialogHelper.showCustomSelect(mActivity, payDatas, "付款方式", object : SelectDialogHelper.ObjectBack {
                                override fun onBack(str: String?, index: Int) {
                                    requireView().findViewById<TextView>(R.id.select_pay).text = str
                                    payIndex = index
                                }
                            })
                        }

                        override fun onError(error: String) {
                            XToast.normal(error)
                        }
                    })
            // Returns here because the dialog is shown from the async callback once the data has
            // arrived, not at this point.
            return
        }
        SelectDialogHelper.showCustomSelect(mActivity, payDatas, "付款方式", object : SelectDialogHelper.ObjectBack {
            override fun onBack(str: String?, index: Int) {
                requireView().findViewById<TextView>(R.id.select_pay).text = str
                payIndex = index
            }
        })
    }

    private fun showSelectCompany() {
        // Companies are queried by type name as a single page of up to 1000 rows. The entries are
        // read from the response's "rows" array, unlike the payment list, whose response is a bare
        // array.
        if (companyDatas.size == 0) {
            val param = Ason()
                    .put("infoTypeName", "快递公司")
            val paging = Ason()
                    .put("pageIndex", 1)
                    .put("pageSize", 1000)
            Https.getInstance(mActivity).setParams("queryParam", param.toString())
                    .setParams("paging", paging.toString())
                    .executeData("/fin/finParamInfo_1", object : OnOkGo<Ason>() {
                        override fun onSuccess(result: Ason) {
                            result.getJsonArray("rows").forEach {
                                val datas = Param()
                                datas.paramname = it.getString("infoName")
                                datas.setParamId(it.getInt("id"))
                                companyDatas.add(datas)
                            }
                            if (companyDatas.size == 0) {
                                XToast.normal("未获取到快递公司")
                                return
                            }
                            SelectDialogHelper.showCustomSelect(mActivity, companyDatas, "快递公司", object : SelectDialogHelper.ObjectBack {
                                override fun onBack(str: String?, index: Int) {
                                    requireView().findViewById<TextView>(R.id.select_company).text = str
                                    companyIndex = index
                                }
                            })
                        }

                        override fun onError(error: String) {
                            XToast.normal(error)
                        }
                    })
            return
        }
        SelectDialogHelper.showCustomSelect(mActivity, companyDatas, "快递公司", object : SelectDialogHelper.ObjectBack {
            override fun onBack(str: String?, index: Int) {
                requireView().findViewById<TextView>(R.id.select_company).text = str
                companyIndex = index
            }
        })
    }

    private fun submit() {
        // The checks run in a fixed order: bill number, client, company, payment, cost, then
        // content, and the first gap stops submission with a toast. The memo is optional. Only an
        // exactly empty string counts as missing, so a value made of spaces passes.
        if (requireView().findViewById<AutoCompleteTextView>(R.id.freight_submit_id).text.toString() == "") {
            XToast.normal("请输入订单号")
            return
        }
        if (clientId == 0) {
            XToast.normal("请选择供应商")
            return
        }
        if (companyIndex == -1) {
            XToast.normal("请选择快递公司")
            return
        }
        if (payIndex == -1) {
            XToast.normal("请选择付款方式")
            return
        }
        if (requireView().findViewById<EditText>(R.id.freight_submit_cost).text.toString() == "") {
            XToast.normal("请输入运费")
            return
        }
        if (requireView().findViewById<EditText>(R.id.freight_submit_content).text.toString() == "") {
            XToast.normal("请输入寄送内容")
            return
        }
        // The company is sent by name only, taken from the select_company label that the picker's
        // callback set; its id is not sent. The payment is sent as both id and name from payDatas.
        // The cost goes as the raw text of the field.
        val param = Ason()
                .put("expBillNum", requireView().findViewById<AutoCompleteTextView>(R.id.freight_submit_id).text.toString())
                .put("expCmpName", requireView().findViewById<TextView>(R.id.select_company).text.toString())
                .put("clientId", clientId)
                .put("clientName", clientName)
                .put("addPersonId", User.get().tenant.memberId)
                .put("payTypeId", payDatas[payIndex].paramId)
                .put("payTypeName", payDatas[payIndex].paramname)
                .put("expAmount", requireView().findViewById<EditText>(R.id.freight_submit_cost).text.toString())
                .put("expContent", requireView().findViewById<EditText>(R.id.freight_submit_content).text.toString())
                .put("memo", requireView().findViewById<EditText>(R.id.freight_submit_desc).text.toString())
        Https.getInstance(mActivity).setParams("fe", param.toString())
                .executeData("/fin/finExpress_2", object : OnOkGo<String>() {
                    override fun onSuccess(result: String) {
                        // An empty cancel label is passed, and any button click in this dialog
                        // leaves the screen through backTo.
                        XDialog.getInstance(mActivity).setWarm("登记成功").setCancelBtn("").setOnBtnClick(object : CBDialogBuilder.onDialogbtnClickListener {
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

    override fun initData() {
    }

    /**
     * Undoes the registration made in onStart. The isRegistered check there avoids registering
     * twice when onStart runs again.
     */
    override fun onFinish() {
        super.onFinish()
        EventBus.getDefault().unregister(this)
    }

    override fun onStart() {
        super.onStart()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Runs on the main thread so it can write the client name into the TextView. Name and id are
     * stored together for submit.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceice(item: FollowClient) {
        clientName = item.clientName
        requireView().findViewById<TextView>(R.id.select_client).text = item.clientName
        clientId = item.id
    }
}
