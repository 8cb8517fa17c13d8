/*
 * Implements a search screen. It first loads the search categories from the cloud into a tab bar.
 * When Enter is pressed, it queries the selected category with the typed text and fills the
 * content area with rows drawn by one of four renderers, chosen by category id. Tapping a row
 * passes data to the next screen through XSPUtils and then opens a detail, bind, web, load or
 * module screen. Module rows take their icon and target activity from the `localModule` table, and
 * `onTenantSelect` updates and saves `User` before choosing where to go.
 */
package main.main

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

import base.base.BaseActivity
import base.bean.main.Notice
import base.bean.main.Tenant
import base.bean.main.User
import base.http.Https
import base.http.OnOkGo
import base.views.BottomPopupSelectView

import card.CardMainActivity

import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.utils.XDateUtils
import com.base.utils.XHandler
import com.base.utils.XSPUtils
import com.base.utils.XUtils
import com.base.utils.XViewHelper
import com.bumptech.glide.Glide
import com.flyco.tablayout.UnScrollTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.widget.TabEntity
import com.lxj.xpopup.XPopup

import lab.LabMainActivity

import main.R
import main.module.ModuleBindActivity
import main.module.ModuleLoadActivity
import main.module.ModuleWebActivity
import main.notice.NoticeDetailActivity

import oa.OaMainActivity

import piano.PianoMainActivity

/**
 * 智能查询
 */
class SearchActivity : BaseActivity() {

    /**
     * Set when a search fires and cleared by a 1000 ms XHandler task, so an Enter press during
     * that window sends no request.
     */
    private var fastClick = false
    /**
     * Tab titles, added in the same order as `datas`, so a tab index from `tabLayout.currentTab`
     * also indexes `datas`.
     */
    private var entities = ArrayList<CustomTabEntity>()
    /**
     * Search categories from the server; an empty list makes `searchData` return at once.
     */
    private val datas = ArrayList<SearchTab>()
    /**
     * Local table keyed by module typeId, giving each module its icon and an activity class name;
     * an empty class name means no screen is opened directly.
     */
    private val localModule = LinkedHashMap<Int, base.bean.main.Module>()
    /**
     * Modules kept by the last module search; cleared at the start of each `initModules` call.
     */
    private var modules = ArrayList<base.bean.main.Module>()
    /**
     * Tenant chooser, rebuilt on each tap of a module that has more than one tenant.
     */
    var customPopupView: BottomPopupSelectView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        findViewById<TextView>(R.id.title_back).setOnClickListener { backTo() }
        statusBarWhite(false)
        val statusBar = findViewById<View>(R.id.statusBar)
        val statusLayoutParams = statusBar.layoutParams
        // Sizes the placeholder view to the system status bar height so the layout starts below
        // the bar.
        statusLayoutParams.height = XUtils.getStatusBarHeight()
        val inputMethodManager = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Acts only on ACTION_DOWN, so one Enter press searches once. Returning false lets the key
        // event continue to normal handling.
        findViewById<EditText>(R.id.search_text).setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                if (inputMethodManager.isActive) {
                    inputMethodManager.hideSoftInputFromWindow(findViewById<EditText>(R.id.search_text).applicationWindowToken, 0)//隐藏键盘
                }
                // Blank text hides the keyboard but sends no request.
                if (!TextUtils.isEmpty(findViewById<EditText>(R.id.search_text).text.toString())) {
                    searchData()
                }
            }
            false
        }
        // Only typeIds 1–7 and 12 are mapped. Ids 3, 4 and 5 have an empty class name, so a
        // logged-in tenant of those modules opens nothing.
        localModule[1] = base.bean.main.Module("智慧琴房", R.drawable.icon_main_module_piano, PianoMainActivity::class.java.name)
        localModule[2] = base.bean.main.Module("智慧实验室", R.drawable.icon_main_module_lab, LabMainActivity::class.java.name)
        localModule[3] = base.bean.main.Module("智慧宿舍", R.drawable.icon_main_module_room, "")
        localModule[4] = base.bean.main.Module("智慧园区", R.drawable.icon_main_module_yard, "")
        localModule[5] = base.bean.main.Module("人员定位", R.drawable.icon_main_module_map, "")
        localModule[6] = base.bean.main.Module("智慧一卡通", R.drawable.icon_main_module_card, CardMainActivity::class.java.name)
        localModule[7] = base.bean.main.Module("OA管理", R.drawable.icon_main_module_oa, OaMainActivity::class.java.name)
        localModule[12] = base.bean.main.Module("实验室管理平台", R.drawable.icon_main_module_lab, platform.PlatformMainActivity::class.java.name)
        // Runs after `localModule` is filled, so the table is ready before any module results can
        // arrive.
        initData()
    }

    private fun initData() {
        Https.getInstance(mContext).setDefaultDialog(false).executeCloud("index/10005", object : OnOkGo<Ason>() {
            override fun onSuccess(json: Ason) {
                datas.clear()
                // Each row is turned into a SearchTab, so the JSON keys must match `searchId` and
                // `searchName`.
                datas.addAll(Ason.deserializeList(json.getJsonArray("rows"),SearchTab::class.java))
                for (news in datas) {
                    entities.add(TabEntity(news.searchName))
                }
                findViewById<UnScrollTabLayout>(R.id.tabLayout).setTabData(entities)
            }

            // A failure leaves no tabs and an empty `datas`, which turns every later search into a
            // no-op.
            override fun onError(msg: String) {
            }
        })
    }

    private fun searchData() {
        if (fastClick || datas.isEmpty()) {
            return
        }
        fastClick = true
        XHandler.get().putTask(1000, object : XHandler.CallBack {
            override fun onBack() {
                fastClick = false
            }
        })
        // Sends the selected tab's `searchId` as "id" and the raw input text as "query".
        Https.getInstance(mContext).setParams("id",datas[findViewById<UnScrollTabLayout>(R.id.tabLayout).currentTab].searchId)
                .setParams("query",findViewById<EditText>(R.id.search_text).text.toString())
                .executeCloud("getlist/10007", object : OnOkGo<Ason>() {
                    override fun onSuccess(json: Ason) {
                        // Old results are removed only on success; after an error the previous
                        // rows stay on screen.
                        findViewById<LinearLayout>(R.id.content_layout).removeAllViews()
                        if (json.getJsonArray("rows").size() > 0) {
                            findViewById<TextView>(R.id.empty).visibility = View.GONE
                            // Picks the renderer from the searchId of the tab selected when the
                            // response arrives. Other ids add no rows, yet the empty label stays
                            // hidden.
                            when (datas[findViewById<UnScrollTabLayout>(R.id.tabLayout).currentTab].searchId) {
                                1 -> {//新闻动态
                                    initNews(json.getJsonArray("rows"))
                                }
                                3 -> {//模块入口
                                    initModules(json.getJsonArray("rows"))
                                }
                                4 -> {//消息
                                    initMsg(json.getJsonArray("rows"))
                                }
                                5 -> {//公告
                                    initNotice(json.getJsonArray("rows"))
                                }
                            }
                        } else {
                            findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
                        }
                    }

                    override fun onError(msg: String) {
                    }
                })
    }

    /**
     * One `main_layout_news` row per result. A tap stores a Notice with the news id and body text,
     * plus `noticeType` 1, then opens NoticeDetailActivity.
     */
    private fun initNews(datas: AsonArray<Ason>) {
        for (data in datas) {
            val holder = XViewHelper(mContext, R.layout.main_layout_news)
            findViewById<LinearLayout>(R.id.content_layout).addView(holder.convertView)
            Glide.with(mContext).load(data.getString("showimgname")).into(holder.getView<ImageView>(netdev.R.id.image))
            holder.getView<TextView>(base.R.id.content).text = data.getString("contenttitle")
            holder.getView<TextView>(R.id.date).text = XDateUtils.getDateToString(data.getLong("checktime"), "yyyy-MM-dd HH:mm")
            holder.setText(R.id.type, data.getString("newstypename"))
            holder.convertView.setOnClickListener {
                val notice = Notice()
                notice.id = data.getInt("newsId")
                notice.content = data.getString("contenttext")
                XSPUtils.put("noticeType", 1)
                XSPUtils.put("notice", notice)
                turnTo(NoticeDetailActivity::class.java)
            }
        }
    }

    /**
     * Message rows show the text and a `getStandardDate` time. A tap stores content, author and a
     * formatted "yyyy-MM-dd HH:mm" date with `noticeType` 0.
     */
    private fun initMsg(datas: AsonArray<Ason>) {
        for (data in datas) {
            val datetime = XDateUtils.getStandardDate(data.getLong("addtime"))
            val holder = XViewHelper(mContext, R.layout.layout_item_search_notice)
            findViewById<LinearLayout>(R.id.content_layout).addView(holder.convertView)
            holder.setText(netdev.R.id.text, data.getString("noticecontent"))
            holder.setText(base.R.id.desc, datetime)
            holder.convertView.setOnClickListener {
                val notice = Notice()
                notice.content = data.getString("noticecontent")
                notice.author = data.getString("addusername")
                notice.date = XDateUtils.getDateToString(data.getLong("addtime"), "yyyy-MM-dd HH:mm")
                XSPUtils.put("noticeType", 0)
                XSPUtils.put("notice", notice)
                turnTo(NoticeDetailActivity::class.java)
            }
        }
    }

    /**
     * Built the same way as `initMsg`, with the same layout, keys and `noticeType` 0.
     */
    private fun initNotice(datas: AsonArray<Ason>) {
        for (data in datas) {
            val datetime = XDateUtils.getStandardDate(data.getLong("addtime"))
            val holder = XViewHelper(mContext, R.layout.layout_item_search_notice)
            findViewById<LinearLayout>(R.id.content_layout).addView(holder.convertView)
            holder.setText(netdev.R.id.text, data.getString("noticecontent"))
            holder.setText(base.R.id.desc, datetime)
            holder.convertView.setOnClickListener {
                val notice = Notice()
                notice.content = data.getString("noticecontent")
                notice.author = data.getString("addusername")
                notice.date = XDateUtils.getDateToString(data.getLong("addtime"), "yyyy-MM-dd HH:mm")
                XSPUtils.put("noticeType", 0)
                XSPUtils.put("notice", notice)
                turnTo(NoticeDetailActivity::class.java)
            }
        }
    }

    /**
     * Builds a Module for each row, fills in local icon and class name from `localModule`, filters
     * by the query, then adds one row per kept module.
     */
    private fun initModules(datas: AsonArray<Ason>) {
        modules.clear()
        for (data in datas) {
            val module = base.bean.main.Module()
            module.typeId = data.getInt("typeId")
            // The `!!` throws if a row has no typeIcon or typeName.
            module.cloudImage = data.getString("typeIcon")!!
            module.typeName = data.getString("typeName")!!
            module.tenants.addAll(Ason.deserializeList(data.getJsonArray("tenants"),Tenant::class.java))
            // An unmapped typeId gets the generic "more" icon and no class name, so it can open
            // only as a web tenant or through the load screen.
            if (!localModule.containsKey(module.typeId)) {
                module.localImage = R.drawable.icon_main_module_more
            } else {
                module.localImage = localModule[module.typeId]!!.localImage
                module.localUri = localModule[module.typeId]!!.localUri
            }
            // Keeps a module only if its typeName contains the query. For example, query "琴" keeps
            // "智慧琴房" and drops "OA管理". With empty text every module is kept.
            if (!TextUtils.isEmpty(findViewById<EditText>(R.id.search_text).text.toString())) {
                if (module.typeName.contains(findViewById<EditText>(R.id.search_text).text.toString())) {
                    modules.add(module)
                }
            } else {
                modules.add(module)
            }
        }

        for (module in modules) {
            val holder = XViewHelper(mContext, R.layout.layout_item_search_module)
            findViewById<LinearLayout>(R.id.content_layout).addView(holder.convertView)
            val image = holder.getView<ImageView>(netdev.R.id.image)
            val title = holder.getView<TextView>(netdev.R.id.text)
            // A non-empty cloud icon URL is used before the local drawable.
            if (module.cloudImage != "") {
                Glide.with(mContext).load(module.cloudImage)
                    .into(image)
            } else {
                image.setImageResource(module.localImage)
            }
            title.text = module.typeName
            holder.convertView.setOnClickListener {
                // Zero tenants opens the bind screen with the module name under
                // "firstToBindModuleId". One tenant is chosen directly. More than one shows a
                // popup of tenant names whose chosen position goes to `onTenantSelect`.
                val bind = module.tenants.size == 0
                if (bind) {
                    XSPUtils.put("firstToBindModuleId", module.typeName)
                    turnTo(ModuleBindActivity::class.java)
                } else if (module.tenants.size == 1) {
                    onTenantSelect(module, 0)
                } else if (module.tenants.size > 1) {
                    val data = Array(module.tenants.size){ module.tenants[it].tenantName }
                    customPopupView = BottomPopupSelectView(mContext)
                    customPopupView?.setValue("", "", data)
                    customPopupView?.setItemClick_(object : BottomPopupSelectView.OnItemClick_{
                        override fun onClick(v: View, position: Int, data: String) {
                            customPopupView?.dismiss()
                            onTenantSelect(module, position)
                        }
                    })
                    XPopup.Builder(mContext)
                        .asCustom(customPopupView)
                        .show()
                }
            }
        }
    }

    /**
     * Replaces the user's tenant only if none is set or its tenantId or sysId differs, so
     * re-selecting the same tenant keeps its stored sign and token. It then copies the module
     * name, icon and class name onto the tenant and saves the user with `User.update`.
     */
    internal fun onTenantSelect(module: base.bean.main.Module, position: Int) {
        val user = User.get()
        val tenant = module.tenants[position]
        if (user.tenant == null || user.tenant.tenantId != tenant.tenantId || user.tenant.sysId != tenant.sysId) {
            user.tenant = tenant
        }
        user.tenant.moduleName = module.typeName
        user.tenant.localImage = module.localImage
        user.tenant.localUri = module.localUri
        User.update()
        // A web tenant with a home page opens ModuleWebActivity, with the tenant name and URL
        // passed in "web_name" and "web_url".
        if (tenant.isWeb && tenant.sysHomePage != "") {
            XSPUtils.put("web_name", tenant.tenantName)
            XSPUtils.put("web_url", tenant.sysHomePage)
            turnTo(ModuleWebActivity::class.java)
        } else {
            // A native module needs both sign and token; without them ModuleLoadActivity opens.
            // With them, the class named by `localUri` is loaded by reflection, and
            // `Class.forName` throws ClassNotFoundException if no class has that name.
            val loginST = !TextUtils.isEmpty(user.tenant.sign) && !TextUtils.isEmpty(user.tenant.token)
            if (!loginST) {
                turnTo(ModuleLoadActivity::class.java)
            } else {
                if (!(TextUtils.isEmpty(user.tenant.localUri)))
                    turnTo(Class.forName(user.tenant.localUri))
            }
        }
    }

    /**
     * Shape of one category row as deserialized by Ason: `searchId` picks the renderer and
     * `searchName` is the tab title.
     */
    class SearchTab {
        var searchId = 0
        var searchName = ""
    }
}
