/*
 * Shows the service modules offered in one city and lets the user bind or unbind tenants under
 * them. onCreate takes the city from a stored value or, failing that, from device location, and
 * initData requests the module list for that city. bindViews looks up modules by the title of the
 * selected tab in entities and lists that group's modules. Each module's tenants come either from
 * the module itself or from getTenant, and bindTenant lays them out as toggle buttons whose taps
 * go through changeBind. A city picked elsewhere arrives over EventBus, replaces mLocation and
 * reloads the list.
 */
package main.module

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import base.base.BaseActivity
import base.bean.main.Module
import base.bean.main.Tenant
import base.http.Https
import base.http.OnOkGo

import com.afollestad.ason.Ason
import com.base.utils.XUtils
import com.base.utils.XViewHelper
import com.base.views.XDialog
import com.base.views.XToast
import com.cretin.tools.cityselect.model.CityModel
import com.flyco.tablayout.listener.CustomTabEntity
import com.ruffian.library.widget.RTextView

import main.R
import main.tools.LocationUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

class ModuleBindActivity : BaseActivity() {
    /**
     * Created on first use, so the location helper exists only once permission handling or the
     * callback setup touches it.
     */
    private val locationUtil by lazy { LocationUtil(this) }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding to EasyPermissions is what lets it re-run the @AfterPermissionGranted(100)
        // method once the user grants the request.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Runs from onCreate and again from EasyPermissions after a grant for request code 100, which
     * then starts location updates.
     */
    @AfterPermissionGranted(100)
    private fun requiresPermission() {
        val ss = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        if (EasyPermissions.hasPermissions(this, *ss)) {
            locationUtil.initLocationManager()
        } else {
            // Without the permission, both the warning dialog and the system permission request
            // are shown; only the dialog's first button opens the location settings screen.
            XDialog.getInstance(mContext).setWarm("定位失败，请打开定位").setOnBtnClick({ context, dialog, position ->
                if (position == 0) {
                    val intent = Intent()
                    intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
                    startActivity(intent)
                }
            }).show()

            EasyPermissions.requestPermissions(this, "获取位置信息仅用于定位当前区域", 100, *ss)
        }
    }

    /**
     * Tab entries whose positions match the tab listener's positions; their titles are the keys
     * passed to bindViews.
     */
    internal var entities = ArrayList<CustomTabEntity>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_module_bind)

        statusBarWhite(true)
        EventBus.getDefault().register(this)
        initView()
        //        获取位置需权限
        try {
            // Reads the same "mLocation" key that the title button writes before opening the city
            // picker.
            val getLocation = get("mLocation", "")
            val location = if (TextUtils.isEmpty(getLocation)) "" else getLocation
            if (TextUtils.isEmpty(location)) {
                // The callback is attached after the permission request, so a fix is handled only
                // once it is set.
                requiresPermission()
                locationUtil.setLocationCallBack { location: Location ->
                    val address = locationUtil.getAddress(this@ModuleBindActivity, location)//得到城市信息
                    val mCityName = address?.locality ?: ""
                    Log.e("TAG", "您所在城市:" + if (TextUtils.isEmpty(mCityName)) "未知" else mCityName)

                    // An empty locality stops here, before the toast and before any reload.
                    if (mCityName == "") return@setLocationCallBack
                    XToast.normal("您所在城市:" + if (TextUtils.isEmpty(mCityName)) "未知" else mCityName) //显示城市
                    // Only names containing "市" update the title and reload; the part before it is
                    // kept, so "杭州市" becomes "杭州".
                    if (mCityName.indexOf("市") != -1) {
                        val indexOf = mCityName.indexOf("市")
                        findViewById<RTextView>(R.id.title_func).text = mCityName.substring(0, indexOf)
                        mLocation = mCityName.substring(0, mCityName.indexOf("市"))
                        initData()
                    }
                }
                // Loads once right away with whatever mLocation holds now, possibly empty; the
                // location callback loads again once a city name is found.
                initData()
            } else {
                mLocation = location
                findViewById<RTextView>(R.id.title_func).text = mLocation
                initData()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with the register call in onCreate so the destroyed activity stops receiving
        // CityModel events.
        EventBus.getDefault().unregister(this)
    }

    private fun initView() {
        //返回事件
        findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        findViewById<TextView>(R.id.title_text).text = "选择服务"
        findViewById<RTextView>(R.id.title_func).setOnClickListener {
            // Saves the current city so the picker and the next launch can read it back.
            put("mLocation", mLocation)
            turnTo(ModuleCityActivity::class.java)
        }

    }

    /**
     * Insertion-ordered map from group name to its modules; cleared before every request so groups
     * from an earlier city do not linger.
     */
    internal val modules = LinkedHashMap<String, List<Module>>()
    private fun initData() {
        modules.clear()

        Https.getInstance(mContext)
                .setDefaultDialog(true)
                .setParams("cityName", mLocation)
                .executeCloud("getlist/10005_1", ModuleBindActivityInitDataClosure(this))
    }

    /**
     * Holds the key most recently drawn by a tab selection.
     */
    internal var firstToBindModuleId = ""
    internal fun bindViews(key: String) {
        try {
            (findViewById<LinearLayout>(R.id.module_bind_layout)).removeAllViews()
            val modules2 = modules[key]
            // A key missing from the map makes the !! throw, which the catch below absorbs,
            // leaving the container empty.
            if (modules2!!.isEmpty()) {
                val tv = TextView(mContext)
                tv.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                tv.gravity = Gravity.CENTER
                tv.setPadding(0, XUtils.value2dp(100), 0, 0)
                tv.text = "该区域暂未添加对应的 " + key + " 服务"
                (findViewById<LinearLayout>(R.id.module_bind_layout)).addView(tv)
                return
            }

            for (module in modules[key]!!) {
                val helper = XViewHelper(mContext, R.layout.layout_page_module_bind_module)
                helper.setText(R.id.title, module.typeName)
                // Simple modules already carry their tenants and draw them at once; other modules
                // fetch tenants immediately, and a title tap fetches again only while the list is
                // still empty.
                if (module.isSimple) {
                    (helper.getView<ImageView>(R.id.arraw)).visibility = View.GONE
                    helper.getView<View>(R.id.layout_title).isClickable = false
                    bindTenant(module, helper.getView<View>(R.id.layout_item) as ViewGroup)

                } else {
                    (helper.getView<ImageView>(R.id.arraw)).visibility = View.VISIBLE
                    helper.getView<View>(R.id.layout_title).isClickable = true
                    helper.getView<View>(R.id.layout_title).setOnClickListener {
                        if (module.tenants.size == 0) {
                            getTenant(module, helper.getView<View>(R.id.layout_item) as ViewGroup)
                        }
                    }
                    getTenant(module, helper.getView<View>(R.id.layout_item) as ViewGroup)
                }
                (findViewById<LinearLayout>(R.id.module_bind_layout)).addView(helper.convertView)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Places tenants two per row: an even index opens a new 40dp row with weightSum 2, and each
     * cell takes weight 1. With 3 tenants, indices 0 and 1 share the first row and index 2 starts
     * a second row filled half-way.
     */
    private fun bindTenant(module: Module, viewGroup: ViewGroup) {
        try {
            viewGroup.removeAllViews()
            var llayout: LinearLayout? = null
            var layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, XUtils.value2dp(40))
            var i = 0
            // Shared by every cell and text view: zero width with weight 1 splits each row evenly.
            val layoutParams2 = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
            for (tenant in module.tenants) {
                val linearLayout = LinearLayout(mContext)
                linearLayout.weightSum = 1f
                linearLayout.layoutParams = layoutParams2
                linearLayout.setPadding(XUtils.value2dp(5), XUtils.value2dp(5), XUtils.value2dp(5), XUtils.value2dp(5))
                val tv = TextView(mContext)
                tv.gravity = Gravity.CENTER
                tv.layoutParams = layoutParams2
                // Checked tenants get the confirm style; unchecked ones get the normal style,
                // matching what the bind callbacks apply.
                if (tenant.isChecked) {
                    tv.setBackgroundResource(R.drawable.icon_button_background_confirm)
                    tv.setTextColor(Color.parseColor("#ffffff"))
                } else {
                    tv.setBackgroundResource(R.drawable.icon_button_background_normal)
                    tv.setTextColor(Color.parseColor("#aaaaaa"))
                }
                tv.text = tenant.sysName
                tv.setOnClickListener { changeBind(tenant, tv) }
                if (i % 2 == 0) {
                    llayout = LinearLayout(mContext)
                    llayout.layoutParams = layoutParams
                    llayout.weightSum = 2f
                    viewGroup.addView(llayout)
                }
                linearLayout.addView(tv)
                llayout?.addView(linearLayout)
                i++
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Fetches tenants for the module's sysId without the default dialog, then replaces
     * module.tenants and redraws them into the given container.
     */
    private fun getTenant(module: Module, viewGroup: ViewGroup) {
        Https.getInstance(mContext)
                .setDefaultDialog(false)
                .setParams("id", module.sysId)
                .executeCloud("getlist/10006", object : OnOkGo<Ason>() {

                    override fun onSuccess(result: Ason) {
                        module.tenants.clear()
                        // Each row's tenantName and tenantId default to empty strings when absent.
                        for (model in result.getJsonArray("rows")) {
                            val tenant = Tenant()
                            tenant.isChecked = model.getBool("isChecked")
                            tenant.sysName = model.get("tenantName", "") as String  //name
                            tenant.sysId = model.getInt("sysId") //id
                            tenant.tenantId = model.get("tenantId", "") as String  //tenantId
                            module.tenants.add(tenant)
                        }
                        bindTenant(module, viewGroup)
                    }

                    override fun onError(error: String) {
                        XToast.normal(error)
                    }
                })
    }

    /**
     * Picks unbind or bind from the tenant's current state; the state and button style change only
     * in the success callback, so a failed call shows the error and leaves both as they were.
     */
    private fun changeBind(tenant: Tenant, view: TextView) {
        if (tenant.isChecked) {//绑定，点击解绑
            Https.getInstance(mContext)
                    .setParams("sysId", tenant.sysId)
                    .setParams("tenantId", tenant.tenantId)
                    .executeCloud("optdata/70006", UnbindCallback(tenant, view))
        } else {//不绑定，点击绑定
            Https.getInstance(mContext)
                    .setParams("sysId", tenant.sysId)
                    .setParams("tenantId", tenant.tenantId)
                    .setParams("tenantName", tenant.sysName)
                    .executeCloud("optdata/30006", BindCallback(tenant, view))
        }
    }

    /**
     * Nested, not inner, so it keeps only the tenant and the view it must update.
     */
    private class UnbindCallback internal constructor(private val tenant: Tenant, private val view: TextView) : OnOkGo<String>() {
        override fun onSuccess(result: String) {
            tenant.isChecked = false
            view.setBackgroundResource(R.drawable.icon_button_background_normal)
            view.setTextColor(Color.parseColor("#aaaaaa"))
        }

        override fun onError(error: String) {
            XToast.normal(error)
        }
    }

    private class BindCallback internal constructor(private val tenant: Tenant, private val view: TextView) : OnOkGo<String>() {
        override fun onSuccess(result: String) {
            tenant.isChecked = true
            view.setBackgroundResource(R.drawable.icon_button_background_confirm)
            view.setTextColor(Color.parseColor("#ffffff"))
        }

        override fun onError(error: String) {
            XToast.normal(error)
        }
    }

    private var mLocation = ""
    //    获取城市
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceive(cityModel: CityModel) {
        // "#" is stripped from the picked name, and the same stripped text is shown in the title.
        mLocation = cityModel.cityName.replace("#", "")
        findViewById<RTextView>(R.id.title_func).text = cityModel.cityName.replace("#", "")
        initData()
    }
}
