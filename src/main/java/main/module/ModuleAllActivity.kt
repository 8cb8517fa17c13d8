/*
 * Shows every service module the server returns, split into two four-column grids: modules the
 * user owns and other cloud modules. initData fetches the list once and keeps the raw JSON in
 * cache, and initModules rebuilds both grids from it whenever the load finishes or Enter is
 * pressed in the search box. Tapping an owned module either opens the bind screen or picks one of
 * its tenants. onTenantSelect stores that tenant on the current User and opens a web page, a local
 * activity or the load screen.
 */
package main.module

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import base.base.BaseActivity
import base.bean.main.Module
import base.bean.main.Tenant
import base.bean.main.User
import base.http.Https
import base.http.OnOkGo
import base.views.BottomPopupSelectView

import card.CardMainActivity

import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.adapter.RecyclerAdapter
import com.base.adapter.RecyclerViewHolder
import com.base.utils.XSPUtils
import com.base.views.XToast
import com.bumptech.glide.Glide
import com.lxj.xpopup.XPopup

import lab.LabMainActivity

import main.R

import oa.OaMainActivity

import org.json.JSONObject

import piano.PianoMainActivity

import platform.PlatformMainActivity

class ModuleAllActivity : BaseActivity() {
    /**
     * Kept in a field so the popup's item listener can dismiss the same popup it was shown from.
     */
    internal var customPopupView: BottomPopupSelectView? = null

    private lateinit var adapter_sys: RecyclerAdapter<Module>
    private lateinit var adapter_cloud: RecyclerAdapter<Module>
    /**
     * Set only by a successful initData, so it stays uninitialized until the first response
     * arrives.
     */
    private lateinit var cache: JSONObject

    /**
     * Keyed by the server's typeId and gives each known type a local icon and the class name of
     * its activity.
     */
    private val localModule = LinkedHashMap<Int, Module>()

    /**
     * Both lists are cleared and refilled in place by initModules rather than reassigned, and the
     * adapters are notified afterwards.
     */
    internal var datas_sys = ArrayList<Module>()
    internal var datas_cloud = ArrayList<Module>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_module_all)
        findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }

        val title = findViewById<TextView>(R.id.title_text)
        title.text = "全部服务"

        statusBarWhite(true)

        initView()
        initData()
    }

    fun initView() {
        val inputManager = mContext
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Returning false lets the key event carry on. Enter arrives as both a down and an up
        // event, so only ACTION_DOWN is acted on to filter once per press.
        findViewById<EditText>(R.id.search_text).setOnKeyListener { v, i, event ->
            //修改回车键功能
            if (i == KeyEvent.KEYCODE_ENTER) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    // 先隐藏键盘
                    if (inputManager.isActive) {
                        inputManager.hideSoftInputFromWindow(
                            findViewById<EditText>(R.id.search_text).applicationWindowToken, 0
                        )
                    }
                    //进行数据搜索，显示到手机屏幕上
                    if (::cache.isInitialized) {
                        initModules(Ason(cache).getJsonArray("rows"))
                    }
                }
            }
            false
        }

        adapter_sys = object : RecyclerAdapter<Module>(mContext, R.layout.main_layout_modules, datas_sys) {
            override fun convert(helper: RecyclerViewHolder, position: Int) {
                val drawableImage = datas_sys[position]
                val image: ImageView = helper.getView(netdev.R.id.image)
                val name: TextView = helper.getView(netdev.R.id.text)
                // An empty cloudImage falls back to the drawable chosen in initModules.
                if (drawableImage.cloudImage != "") {
                    Glide.with(mContext).load(drawableImage.cloudImage).into(image)
                } else {
                    image.setImageResource(datas_sys[position].localImage)
                }

                name.text = datas_sys[position].typeName
            }
        }
        adapter_sys.setOnItemClickListener { position ->
            val module = datas_sys[position]
            // With no tenants, the module's typeName is saved under "firstToBindModuleId" for the
            // bind screen. One tenant is used directly, and two or more open a picker.
            if (module.tenants.count() == 0) {
                XSPUtils.put("firstToBindModuleId", module.typeName)
                turnTo(ModuleBindActivity::class.java)
            } else {
                if (module.tenants.count() == 1) {
                    onTenantSelect(module, 0)
                } else if (module.tenants.count() > 1) {
                    // The names are filled in the same order as module.tenants, so the picker's
                    // index selects the matching tenant in onTenantSelect.
                    val names = arrayOfNulls<String>(module.tenants.count())
                    var i = 0
                    for (tenant in module.tenants) {
                        names[i] = tenant.tenantName
                        i++
                    }
                    customPopupView = BottomPopupSelectView(mContext)
                    customPopupView?.setValue("", "", names)
                    customPopupView?.setItemClick_(object : BottomPopupSelectView.OnItemClick_ {
                        override fun onClick(v: View?, index: Int, s: String?) {
                            customPopupView?.dismiss()
                            onTenantSelect(module, index)
                        }
                    })
                    XPopup.Builder(mContext).asCustom(customPopupView as BottomPopupSelectView).show()
                }
            }
        }
        val rec_module_sys = findViewById<RecyclerView>(R.id.rec_module_sys)
        rec_module_sys.layoutManager = GridLayoutManager(mContext, 4)
        findViewById<RecyclerView>(R.id.rec_module_sys).adapter = adapter_sys

        adapter_cloud = object : RecyclerAdapter<Module>(mContext, R.layout.main_layout_modules, datas_cloud) {
            override fun convert(helper: RecyclerViewHolder, position: Int) {
                val drawableImage = datas_cloud[position]
                val image: ImageView = helper.getView(netdev.R.id.image)
                val name: TextView = helper.getView(netdev.R.id.text)
                if (drawableImage.cloudImage != "") {
                    Glide.with(mContext).load(drawableImage.cloudImage).into(image)
                } else {
                    image.setImageResource(datas_cloud[position].localImage)
                }

                name.text = datas_cloud[position].typeName
            }
        }
        // Cloud items get a separate listener object that is handed this activity.
        adapter_cloud.setOnItemClickListener(ModuleAllActivityInitViewClosure5(this))
        val rec_module_cloud = findViewById<RecyclerView>(R.id.rec_module_cloud)
        rec_module_cloud.layoutManager = GridLayoutManager(mContext, 4)
        findViewById<RecyclerView>(R.id.rec_module_cloud).adapter = adapter_cloud

        //本地映射图片、跳转页面
        //名称、本地图片、本地地址
        localModule[1] = Module("智慧琴房", R.drawable.icon_main_module_piano, PianoMainActivity::class.java.name)
        localModule[2] = Module("智慧实验室", R.drawable.icon_main_module_lab, LabMainActivity::class.java.name)
        localModule[3] = Module("智慧宿舍", R.drawable.icon_main_module_room, "")
        localModule[4] = Module("智慧园区", R.drawable.icon_main_module_yard, "")
        localModule[5] = Module("人员定位", R.drawable.icon_main_module_map, "")
        localModule[6] = Module("智慧一卡通", R.drawable.icon_main_module_card, CardMainActivity::class.java.name)
        localModule[7] = Module("OA管理", R.drawable.icon_main_module_oa, OaMainActivity::class.java.name)
        localModule[12] = Module("实验室管理平台", R.drawable.icon_main_module_lab, PlatformMainActivity::class.java.name)
    }

    /**
     * Rebuilds both grids from the server rows and applies whatever is currently typed in the
     * search box.
     */
    private fun initModules(json: AsonArray<Ason>) {
        datas_sys.clear()
        datas_cloud.clear()
        for (row in json) {
            //服务基础数据加载
            val module = Module()
            val typeId = row.getInt("typeId")
            module.typeId = typeId
            // A row that lacks these fields gives null, and the !! then throws.
            module.cloudImage = row.getString("typeIcon")!!
            module.typeName = row.getString("typeName")!!
            module.isOwn = row.getBool("isOwn")
            //租户列表加载
            val tenants = row.getJsonArray<Ason>("tenants")
            val tenantList = Ason.deserializeList(tenants, Tenant::class.java)
            module.tenants.addAll(tenantList)
            //本地数据加载
            if (!localModule.containsKey(typeId)) {
                module.localImage = R.drawable.icon_main_module_more
            } else {
                module.localImage = localModule[typeId]!!.localImage
                module.localUri = localModule[typeId]!!.localUri
            }

            // An empty search keeps every row. Otherwise this is a case-sensitive substring match:
            // "实验" keeps both "智慧实验室" and "实验室管理平台".
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.search_text).text.toString())
                || module.typeName.contains(findViewById<EditText>(R.id.search_text).text.toString())
            ) {
                // isOwn decides the grid: true goes to the system grid and false to the cloud
                // grid.
                if (module.isOwn) {
                    datas_sys.add(module)
                } else {
                    datas_cloud.add(module)
                }
            }
        }

        // A section title is hidden when its grid is empty, for example when the search matches
        // nothing.
        if (datas_sys.size == 0) {
            (findViewById<LinearLayout>(R.id.module_title_sys)).visibility = View.GONE
        } else {
            (findViewById<LinearLayout>(R.id.module_title_sys)).visibility = View.VISIBLE
        }
        adapter_sys.notifyDataSetChanged()

        if (datas_cloud.size == 0) {
            (findViewById<LinearLayout>(R.id.module_title_cloud)).visibility = View.GONE
        } else {
            (findViewById<LinearLayout>(R.id.module_title_cloud)).visibility = View.VISIBLE
        }
        adapter_cloud.notifyDataSetChanged()
    }

    /**
     * index must be a valid position in module.tenants. It comes either as 0 for a single tenant
     * or as the picker position.
     */
    internal fun onTenantSelect(module: Module, index: Int) {
        val user = User.get()
        val tenant = module.tenants[index]
        // The stored tenant is replaced only when its tenantId, moduleId (compared with the
        // module's typeId) or sysId differs. Choosing the same tenant again keeps the existing
        // object along with its sign and token.
        if (user.tenant == null
            || user.tenant.tenantId != tenant.tenantId
            || user.tenant.moduleId != module.typeId
            || user.tenant.sysId != tenant.sysId
        ) {//切换过租户
            user.tenant = tenant
        }

        // Display data from the module is copied onto the tenant every time, including when it was
        // kept, before User.update() is called.
        user.tenant.cloudImage = module.cloudImage
        user.tenant.moduleName = module.typeName
        user.tenant.localImage = module.localImage
        user.tenant.localUri = module.localUri
        User.update()

        // A web tenant with a home page saves its name and URL under "web_name" and "web_url",
        // then opens the web screen. A web tenant with an empty home page falls through to the
        // local path.
        if (tenant.isWeb && tenant.sysHomePage != "") {
            //打开web，记住url即可
            XSPUtils.put("web_name", tenant.tenantName)
            XSPUtils.put("web_url", tenant.sysHomePage)
            turnTo(ModuleWebActivity::class.java)
        } else {
            // 已有登录信息则直接打开本地页面
            if (!TextUtils.isEmpty(user.tenant.sign) && !TextUtils.isEmpty(user.tenant.token)) {
                if (!TextUtils.isEmpty(user.tenant.localUri)) {
                    turnTo(Class.forName(user.tenant.localUri))
                }
            } else {
                turnTo(ModuleLoadActivity::class.java)
            }
        }
    }

    /**
     * Loads the module list from the cloud. An error only shows a toast and leaves cache unset.
     */
    private fun initData() {
        Https.getInstance(mContext).executeCloud(
            "getlist/10005_2",
            object : OnOkGo<Ason>() {
                override fun onSuccess(result: Ason) {
                    // The raw JSON is kept so that later searches can rebuild the grids without
                    // fetching again.
                    cache = result.toStockJson()
                    initModules(Ason(cache).getJsonArray("rows"))
                }

                override fun onError(error: String) {
                    XToast.normal(error)
                }
            }
        )
    }
}
