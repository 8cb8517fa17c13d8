/*
 * Loads a tenant's module: it gets a sign for the tenant, exchanges the sign for a token, and then
 * either opens the module or shows a binding form. The step field records how far loading got, so
 * the reload button retries the request that failed. The isLoadErr field records whether the last
 * request failed. When it is set, leaving the screen clears the stored "specify_typeId"
 * preference. On success, intoModule copies the server's fields into the shared tenant, saves the
 * user and opens the class named by tenant.localUri.
 */
package main.module

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import base.base.BaseActivity
import base.bean.main.Tenant
import base.bean.main.User
import base.http.HttpHelper
import base.http.Https
import base.http.OnOkGo
import com.afollestad.ason.Ason
import com.base.utils.XAct
import com.base.utils.XHandler
import com.base.utils.XSPUtils
import com.base.utils.XUtils
import com.base.views.XToast
import main.R

class ModuleLoadActivity : BaseActivity() {
    /**
     * Starts at 0, becomes 1 once the sign arrives and 2 once the token call succeeds. At 2 the
     * reload button runs neither request.
     */
    var step = 0
    val TAG = ModuleLoadActivity::class.java.simpleName
    /**
     * Resolved on first use in onCreate. The same Tenant object is changed by getSign and
     * intoModule, then saved by User.update.
     */
    private val tenant: Tenant by lazy { User.get().getTenant() }
    /**
     * Starts true, so leaving before any request succeeds also clears the preference.
     */
    var isLoadErr = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_module_load)
        statusBarWhite(true)

        findViewById<LinearLayout>(R.id.title_back)!!.setOnClickListener { _ ->
            if (isLoadErr) XSPUtils.put("specify_typeId", "")
            backTo()
        }
        findViewById<TextView>(R.id.title_text)!!.text = "连接服务"

        findViewById<LinearLayout>(R.id.loading_reload)!!.setOnClickListener { _ ->
            findViewById<TextView>(R.id.loading_text)!!.text = "正在加载..."
            findViewById<LinearLayout>(R.id.loading_reload)!!.visibility = View.GONE
            when (step) {
                0 -> getSign()
                1 -> getToken()
            }
        }
        findViewById<Button>(R.id.binding_submit)!!.setOnClickListener {
            bind()
        }
        findViewById<ImageView>(R.id.loading_image)!!.setImageResource(tenant.localImage)
        findViewById<TextView>(R.id.loading_text)!!.text = "正在加载..."
        findViewById<LinearLayout>(R.id.loading_reload)!!.visibility = View.GONE
        findViewById<TextView>(R.id.binding_tips)!!.text = "声明：" + tenant.tenantName + tenant.moduleName + "系统，由示例科技提供信息服务。" + tenant.moduleName + "系统绑定成功后，默认授权" + tenant.moduleName + "系统获得用户信息的权利。"

        // After 500 ms, getSign is skipped when the tenant already holds a sign. Then step stays
        // 0, so if getToken fails, reload calls getSign rather than getToken.
        XHandler.get().putTask(500, object : XHandler.CallBack {
            override fun onBack() {
                if (TextUtils.isEmpty(tenant.sign)) getSign() else getToken()
            }
        })
    }

    //getSign
    private fun getSign() {
        Https.getInstance(mContext)
            .setDefaultDialog(false)
            .setParams("sysId", tenant.sysId)
            .executeCloud("system/sign", object : OnOkGo<Ason>() {
                override fun onSuccess(result: Ason) {
                    isLoadErr = false
                    step = 1
                    // A missing sign becomes empty, and getToken still runs with it.
                    tenant.sign = result.getString("sign", "")!!
                    getToken()
                }

                override fun onError(error: String) {
                    findViewById<TextView>(R.id.loading_text)!!.text = error
                    findViewById<LinearLayout>(R.id.loading_reload)!!.visibility = View.VISIBLE
                    isLoadErr = true
                    // Makes the layout clickable again after getToken disabled it at the start of
                    // an attempt.
                    findViewById<LinearLayout>(R.id.loading_layout)!!.setClickable(true)
                }
            })
    }

    private fun getToken() {
        findViewById<LinearLayout>(R.id.loading_layout)!!.setClickable(false)
        HttpHelper.getInstance(mContext)
            .setUnToken()
            .setParams("params", tenant.sign)
            .setParams("tenantIdStr", tenant.tenantId)
            .executeWithNoDialog("getdata/getNewToken", object : OnOkGo<Ason>() {
                override fun onSuccess(result: Ason) {
                    isLoadErr = false
                    step = 2
                    // A false result means the user is not yet bound. The loading view is swapped
                    // for the binding form, and bind() then sends the same sign with the entered
                    // id and name.
                    if (result.getBool("result")) intoModule(result)
                    else {
                        findViewById<LinearLayout>(R.id.binding_layout)!!.visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.loading_layout)!!.visibility = View.GONE
                    }
                }

                override fun onError(error: String) {
                    // The error appears after a 500 ms delay. Unlike getSign's error path, this
                    // one leaves loading_layout unclickable.
                    XHandler.get().putTask(mContext,
                        500, object : XHandler.CallBack {
                            override fun onBack() {
                                findViewById<TextView>(R.id.loading_text)!!.text = error
                                findViewById<LinearLayout>(R.id.loading_reload)!!.visibility = View.VISIBLE
                                isLoadErr = true
                            }
                        })
                }
            })
    }


    private fun bind() {
        // Only an exactly empty field is rejected; whitespace passes.
        if (findViewById<EditText>(R.id.binding_id)!!.text.toString() == "") {
            XToast.normal("请输入学号")
        } else if (findViewById<EditText>(R.id.binding_name)!!.text.toString() == "") {
            XToast.normal("请输入姓名")
        } else HttpHelper.getInstance(mContext)
            .setParams("params", tenant.sign)
            .setParams("schIdStr", tenant.tenantId)
            .setParams("memberCodeStr", findViewById<EditText>(R.id.binding_id)!!.text.toString())
            .setParams("memberNameStr", findViewById<EditText>(R.id.binding_name)!!.text.toString())
            .executeData("optdata/bindSchool", object : OnOkGo<Ason>() {
                override fun onSuccess(result: Ason) {
                    if (result.getBool("result")) {
                        println("result" + result)
                        intoModule(result)
                    } else XToast.normal("绑定失败")
                }

                override fun onError(error: String) {
                    XToast.normal(error)
                }
            })
    }

    fun intoModule(result: Ason) {
        // a missing or zero value falls back to 4
        tenant.timeselectnum = if (result.get("timeselectnum", 0) != 0) result.get(
            "timeselectnum",
            0
        ) else 4
        tenant.timeselectshow = result.get("timeselectshow", false) as Boolean
        // Cleared first so that a second call does not append duplicate entries. For example,
        // timeselectnum 3 runs i from 1 to 6 and adds the strings for 0.5, 1.0, and so on up to
        // 3.0.
        tenant.timeUnit.clear()
        // half-hour steps up to timeselectnum hours
        for (i in 1..tenant.timeselectnum * 2) {
            tenant.timeUnit.add(XUtils.convertToStr(i * 0.5))
        }

        tenant.facedatamodule = result.getBool("facedatamodule")
        tenant.onlinetopupmodule = result.getBool("onlinetopupmodule")
        tenant.phone = result.get("phone", "") as String
        tenant.token = result.get("token", "") as String
        tenant.memberCode = result.get("membercode", "") as String
        tenant.memberId = result.get("memberId", "") as String
        tenant.memberName = result.get("membername", "") as String
        tenant.userName = result.get("username", "") as String
        tenant.principalRole = result.getInt("principalRole")
        tenant.deptId = result.getInt("deptId")
        tenant.deptName = result.get("deptName", "") as String
        // Runs after every tenant field is assigned, so the saved user holds the complete module
        // state.
        User.update()
        // Removes this activity through XAct before navigating, so it is not left behind the
        // module screen.
        XAct.removeAct(mContext)
        // localUri holds a class name that is loaded by reflection. If it is empty, no screen
        // opens even though this activity was already removed.
        if (!TextUtils.isEmpty(tenant.localUri)) turnTo(Class.forName(tenant.localUri))
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Consumes the back key and calls finish() directly, without passing the key to super,
        // after clearing the preference on a failed load.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isLoadErr) XSPUtils.put("specify_typeId", "")
            Log.e(TAG, "=onKeyDown===BACK")
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Also clears the preference here, so after a failure the back key and onDestroy each
        // write the empty value.
        if (isLoadErr) XSPUtils.put("specify_typeId", "")
    }

}
