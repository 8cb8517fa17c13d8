/*
 * Collects a new customer or supplier from a form, checks it and posts it to the server. The two
 * pick lists, general type and customer type, are fetched only on the first tap and then kept in
 * memory. The position chosen in each list is stored as an index that submit later uses to read
 * the matching entry back. Two checkbox images flip the isClient and isSupplier flags, and the
 * customer flag also shows or hides the customer-type row. After the server accepts the entry, a
 * dialog shows its reply, and pressing the dialog's button leaves the screen.
 */
package oa.fragment.customer

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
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
import oa.bean.FollowClientType
import org.json.JSONArray

class OaCustomerAddFragment:BaseFragment() {

    /**
     * When true, the customer-type row is visible and submit refuses to send until a customer type
     * is chosen.
     */
    var isClient=false;
    var isSupplier=false;
    /**
     * Filled once by showSelectType; typeIndex is a position in this list, with -1 meaning nothing
     * is chosen yet.
     */
    val typeDatas=ArrayList<FollowClientType>();
    var typeIndex=-1;


    /**
     * Built from the rows returned by /crm/listClientAttribute; kehuTypeIndex is a position in it,
     * with -1 meaning unset.
     */
    val kehuTypeData=ArrayList<Param>();

    var kehuTypeIndex=-1;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_oa_follow_submit_client_add);
    }


    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener {
            backTo();
        }
        requireView().findViewById<TextView>(R.id.title_text).setText("添加客户或供应商");

        requireView().findViewById<TextView>(R.id.client_type).setOnClickListener {
            this.showSelectType();
        }

        requireView().findViewById<TextView>(R.id.kehu_type).setOnClickListener {
            this.showKehuType();
        }

        // Each tap flips the flag and updates both the icon and the row's visibility; hiding the
        // row keeps kehuTypeIndex, but submit reads it only while isClient is true.
        requireView().findViewById<ImageView>(R.id.checkbox_kehu).setOnClickListener {
            isClient=!isClient;
            if(isClient){
                requireView().findViewById<ImageView>(R.id.checkbox_kehu).setImageResource(R.drawable.icon_generic_check);
                requireView().findViewById<LinearLayout>(R.id.kehu_type_layout).visibility=View.VISIBLE;
            }else{
                requireView().findViewById<ImageView>(R.id.checkbox_kehu).setImageResource(R.drawable.icon_generic_uncheck);
                requireView().findViewById<LinearLayout>(R.id.kehu_type_layout).visibility=View.GONE;
            }
        }

        requireView().findViewById<ImageView>(R.id.checkbox_gys).setOnClickListener {
            isSupplier =!isSupplier;
            if(isSupplier){
                requireView().findViewById<ImageView>(R.id.checkbox_gys).setImageResource(R.drawable.icon_generic_check);

            }else{
                requireView().findViewById<ImageView>(R.id.checkbox_gys).setImageResource(R.drawable.icon_generic_uncheck);

            }
        }

        requireView().findViewById<Button>(R.id.follow_btn_submit).setOnClickListener {
            this.submit();
        }
    }

    override fun initData() {

    }

    /**
     * If the cache is empty it is loaded from the server before the dialog opens; later taps reuse
     * the cache. When the server returns an empty list, a toast is shown and the cache stays
     * empty, so the next tap asks the server again.
     */
    private fun showSelectType(){
        if(typeDatas.size==0){
            val params=Ason();
            params.put<Any>("tenantId", User.get().tenant.tenantId)
            Https.getInstance(mActivity).setParams("queryParam",params.toString()).executeData("/crm/listClientType", object :OnOkGo<JSONArray>(){
                override fun onSuccess(result: JSONArray) {
                    typeDatas.addAll(Ason.deserializeList(AsonArray(result.toString()),FollowClientType::class.java));
                    if(typeDatas.size==0){
                        XToast.normal("未获取到分类列表")
                    }else{
                        SelectDialogHelper.showCustomSelect(mActivity,typeDatas,"类型选择",object :SelectDialogHelper.ObjectBack{
                            // The callback gives the chosen label and its position; the position
                            // becomes typeIndex, which submit uses to look up typeName and id.
                            override fun onBack(s: String, i: Int) {
                                requireView().findViewById<TextView>(R.id.client_type).setText(s)
                                typeIndex=i;
                            }
                        })
                    }

                }

                override fun onError(error: String) {

                }
            })
        }else{
            SelectDialogHelper.showCustomSelect(mActivity,typeDatas,"类型选择",object :SelectDialogHelper.ObjectBack{
                override fun onBack(s: String, i: Int) {
                    requireView().findViewById<TextView>(R.id.client_type).setText(s)
                    typeIndex=i;
                }
            })
        }
    }

    /**
     * Follows the same load-once pattern as showSelectType, but the dialog opens even when no rows
     * come back, and request errors are shown as a toast.
     */
    private fun showKehuType(){
        if(kehuTypeData.size==0){
            val params=Ason();
            params.put<Any>("tenantId", User.get().tenant.tenantId).put("infoTypeId",8);

            val paging=Ason();
            // Asks for page 1 with up to 1000 rows, so the whole list arrives in a single call.
            paging.put("pageIndex",1).put("pageSize",1000);

            Https.getInstance(mActivity).setParams("paging",paging.toString()).setParams("queryParam",params.toString()).executeData("/crm/listClientAttribute", object :OnOkGo<Ason>(){
                override fun onSuccess(result: Ason) {
                    // Each row becomes a Param, with infoName as the label shown in the dialog and
                    // id as the value sent on submit.
                    for (item in result.getJsonArray<Ason>("rows")){
                        val p=Param();
                        p.paramname=item.getString("infoName");
                        p.paramId=item.getInt("id");
                        kehuTypeData.add(p);
                    }

                    SelectDialogHelper.showCustomSelect(mActivity,kehuTypeData,"客户类型",object :SelectDialogHelper.ObjectBack{
                        override fun onBack(s: String, i: Int) {
                            kehuTypeIndex=i;
                            requireView().findViewById<TextView>(R.id.kehu_type).setText(s)
                        }
                    })
                }

                override fun onError(error: String) {
                    XToast.normal(error);
                }
            })
        }else{
            SelectDialogHelper.showCustomSelect(mActivity,kehuTypeData,"客户类型",object :SelectDialogHelper.ObjectBack{
                override fun onBack(s: String, i: Int) {
                    kehuTypeIndex=i;
                    requireView().findViewById<TextView>(R.id.kehu_type).setText(s)
                }
            })
        }

    }

    /**
     * Checks run in a fixed order: name, type, address, contact, phone, at least one role, then
     * customer type for customers. The first failing check shows a toast and stops. Only a
     * completely empty field is rejected, so a value of spaces passes.
     */
    private fun submit(){
        val client_name=requireView().findViewById<EditText>(R.id.client_name);
        if(client_name.text.toString() == ""){
            XToast.normal("请输入名称");
            return;
        }
        if(typeIndex==-1){
            XToast.normal("请选择类型")
            return;
        }

        val client_address=requireView().findViewById<EditText>(R.id.client_address);
        if(client_address.text.toString() == ""){
            XToast.normal("请输入地址");
            return;
        }
        val client_person=requireView().findViewById<EditText>(R.id.client_person);
        if(client_person.text.toString() == ""){
            XToast.normal("请输入联系人");
            return;
        }

        val client_tel=requireView().findViewById<EditText>(R.id.client_tel);
        if(client_tel.text.toString() == ""){
            XToast.normal("请输入联系电话");
            return;
        }

        if(!isSupplier && !isClient){
            XToast.normal("请勾选供应商或者客户")
            return;
        }

        if(isClient){
            if(kehuTypeIndex==-1){
                XToast.normal("请选择客户类型")
                return;
            }
        }

        // The type fields come from typeDatas at typeIndex, which the checks above have made a
        // valid pick. The adding person's id and name come from the logged-in user's tenant.
        val params=Ason();
        params.put<Any>("tenantId", User.get().tenant.tenantId).put("clientName",client_name.text.toString()).put("contactPerson",client_person.text.toString())
                .put("address",client_address.text.toString()).put("phone",client_tel.text.toString()).put("typeName",typeDatas[typeIndex].typeName)
                .put("typeId",typeDatas[typeIndex].id).put("isSupplier",isSupplier).put("isClient",isClient).put<Any>("addPersonId", User.get().tenant.memberId).put<Any>("addPersonName", User.get().tenant.memberName);

        // The contact list always holds exactly one entry, built from the same person, address and
        // phone fields as the client object.
        val arr2=AsonArray<Ason>();
        val a1=Ason();
        a1.put("person",client_person.text.toString());
        a1.put("address",client_address.text.toString());
        a1.put("phone",client_tel.text.toString());
        arr2.add(a1);


        // The business type is attached only for customers; for suppliers who are not customers
        // the fields are left out.
        if(isClient){
            if(kehuTypeIndex!=-1){
                params.put("busiTypeName",kehuTypeData[kehuTypeIndex].paramname).put("busiTypeId",kehuTypeData[kehuTypeIndex].paramId);
            }
        }

        // Both payloads are sent as JSON strings under their own parameter names. On success, the
        // server's reply text is shown in a dialog with an empty cancel label, and its button
        // calls backTo.
        Https.getInstance(mActivity).setParams("clientVo",params.toString()).setParams("crmClientPersonVos",arr2.toString())
                .executeData("/crm/addClient", object : OnOkGo<String>(){
                    override fun onSuccess(result: String) {
                        XDialog.getInstance(mActivity).setWarm(result).setCancelBtn("").setOnBtnClick(object :CBDialogBuilder.onDialogbtnClickListener{
                            override fun onDialogbtnClick(context: Context?, dialog: Dialog?, which: Int) {
                                backTo();
                            }

                        }).show();
                    }

                    override fun onError(error: String) {
                        XToast.normal(error);
                    }

                })
    }
}
