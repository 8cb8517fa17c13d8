/*
 * Builds the home tab: a scroll-tinted status bar, a grid of service modules, news and notice
 * lists and two ad slots. All of these are filled by dealData from one cloud response, which is
 * also cached per app version and replayed on the next view creation. Module taps and a one-shot
 * pending typeId/sysId pair stored in XSPUtils both end in onTenantSelect, which writes the chosen
 * tenant into User and opens either a web page or the module loader. Scanning goes through a
 * permission check, a capture screen and onActivityResult to a cloud lookup. The execute* methods
 * then talk to a tenant server through the url, token and membercode fields, which must be set
 * before they run. Stored crash reports are uploaded one at a time by a background thread that
 * polls every sleepTime milliseconds and advances carshUpNum only through upException's callbacks.
 */
package main.main

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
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

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import base.base.StatusBarTranlateFragment
import base.bean.main.Module
import base.bean.main.Notice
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
import com.base.entity.CrashInfo
import com.base.entity.ExceptionInfo
import com.base.utils.XDateUtils
import com.base.utils.XSPUtils
import com.base.utils.XUtils
import com.base.utils.XViewHelper
import com.base.views.XDialog
import com.base.views.XToast
import com.bumptech.glide.Glide
import com.ruffian.library.widget.RLinearLayout
import com.ruffian.library.widget.RTextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import com.yzq.zxinglibrary.android.CaptureActivity
import com.yzq.zxinglibrary.bean.ZxingConfig

import java.io.Serializable
import java.util.ArrayList
import java.util.LinkedHashMap

import lab.LabMainActivity

import main.MainActivity
import main.R
import main.module.ModuleAllActivity
import main.module.ModuleBindActivity
import main.module.ModuleLoadActivity
import main.module.ModuleWebActivity
import main.notice.NoticeDetailActivity
import main.tools.beans.Ads
import main.tools.view.ListenScrollView

import oa.OaMainActivity

import org.json.JSONObject

import piano.PianoMainActivity

import platform.PlatformMainActivity

class FirstFragment : StatusBarTranlateFragment() {

    val TAG: String = "FirstFragment"

    /**
     * Items shown in the module grid: at most the first seven server modules plus the local 更多服务
     * entry. The adapter holds this same list, so it must be changed in place and followed by
     * notifyDataSetChanged.
     */
    internal var datas = ArrayList<Module>()
    private lateinit var adapter: RecyclerAdapter<Module>
    /**
     * Every module from the last response, in server order. It is used to resolve a pending
     * typeId/sysId selection, including modules past the seventh that are not in the grid.
     */
    internal var datasAll = ArrayList<Module>()

    //本地模块(所有模块)
    internal val localModule = LinkedHashMap<Int, Module>()

    /**
     * Only decides whether the cached response has been replayed yet; once it is non-null, later
     * onViewCreated calls skip the cache.
     */
    private var cache: JSONObject? = null
    /**
     * Serves both as the cloud request path and, prefixed with the version name, as the cache key,
     * so a response cached under another version name is not read.
     */
    private val cacheUrl = "getlist/10000"
    /**
     * Filled from XSPUtils in initData's onSuccess and reset there. A non-empty value must be an
     * integer string, because it is parsed with toInt.
     */
    private var specify_typeId = ""
    private var specify_sysId = ""
    private var specify_menu = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_main_first)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the upload thread: the loop rechecks isUpEx after each sleep, so the current pass
        // finishes and then the loop ends.
        isUpEx = false
    }

    override fun initView() {
        // Sizes one spacer to the status bar height and the title spacer to status bar plus title
        // bar, so content starts below the translucent bar.
        view!!.findViewById<View>(R.id.statusBarView).layoutParams.height =
            XUtils.getStatusBarHeight()
        view!!.findViewById<android.view.View>(R.id.title_height).layoutParams.height =
            XUtils.getStatusBarHeight() + view!!.findViewById<LinearLayout>(R.id.title_bar).layoutParams.height

        view!!.findViewById<ListenScrollView>(R.id.scrollView).setOnScrollListener(object : ListenScrollView.OnScrollListener {
            override fun onScroll(x: Int, y: Int, oldX: Int, oldY: Int) {
                // Fades the bar from transparent to opaque over the first 300 px of scroll in the
                // fixed colour 0x1e92e7; for example, y = 150 gives alpha 255 * 0.5 = 127 after
                // truncation.
                if (y <= 0) {
                    view!!.findViewById<LinearLayout>(R.id.statusBar).setBackgroundColor(Color.argb(0, 0x1e, 0x92, 0xe7))
                } else if (y in 1..300) {
                    view!!.findViewById<LinearLayout>(R.id.statusBar)
                        .setBackgroundColor(
                            Color.argb(
                                (255 * (y.toDouble() / 300)).toInt(),
                                0x1e,
                                0x92,
                                0xe7
                            )
                        )
                } else {
                    view!!.findViewById<LinearLayout>(R.id.statusBar).setBackgroundColor(Color.argb(255, 0x1e, 0x92, 0xe7))
                }
            }
        })
        view!!.findViewById<ImageView>(R.id.main_title_bind).setOnClickListener {
            // Resets firstToBindModuleId to empty before opening the bind screen, the same as the
            // company button below.
            XSPUtils.put("firstToBindModuleId", "")
            mActivity.turnTo(ModuleBindActivity::class.java)
        }
        view!!.findViewById<RTextView>(R.id.main_top_ecode).setOnClickListener(FirstFragmentInitViewClosure3(this))
        view!!.findViewById<RTextView>(R.id.main_top_scan).setOnClickListener {
            //自定义扫描
            callQRCode(0)
        }
        view!!.findViewById<RTextView>(R.id.main_top_company).setOnClickListener {
            XSPUtils.put("firstToBindModuleId", "")
            mActivity.turnTo(ModuleBindActivity::class.java)
        }
        view!!.findViewById<RTextView>(R.id.main_top_epage).setOnClickListener {
            mActivity.turnTo(ModuleAllActivity::class.java)
        }
        view!!.findViewById<RLinearLayout>(R.id.main_title_search).setOnClickListener {
            mActivity.turnTo(SearchActivity::class.java)
        }
        view!!.findViewById<ImageView>(R.id.main_title_msg).setOnClickListener {
            // Stores notice type 2 and switches the main activity's tab bar to index 1. This needs
            // the host activity to be a MainActivity.
            XSPUtils.put("noticeType", 2)
            (mActivity as MainActivity).fastTabLayout.btnClick(1)
        }
        // Four columns, so the at most eight grid items fill two rows.
        view!!.findViewById<RecyclerView>(R.id.rec_module).layoutManager = GridLayoutManager(mActivity as Context, 4)
        adapter = object : RecyclerAdapter<Module>(mActivity as Context, R.layout.main_layout_modules, datas) {
            override fun convert(helper: RecyclerViewHolder, position: Int) {
                val image = helper.getView<ImageView>(netdev.R.id.image)
                val text = helper.getView<TextView>(netdev.R.id.text)
                val module = datas[position]
                // Prefers the server icon URL; an empty cloudImage falls back to the bundled
                // drawable chosen in initModules.
                if (module.cloudImage != "") {
                    Glide.with(mActivity as FragmentActivity).load(module.cloudImage).into(image)
                } else {
                    image.setImageResource(datas[position].localImage)
                }
                text.text = datas[position].typeName
            }
        }
        adapter.setOnItemClickListener(FirstFragmentInitViewClosure10(this))
        view!!.findViewById<RecyclerView>(R.id.rec_module).adapter = adapter

        // Keys are server typeIds. initModules copies the drawable and the class name (as
        // localUri) from the entry whose key matches, and an empty class name is copied the same
        // way.
        localModule[1] = Module("智慧琴房", R.drawable.icon_main_module_piano, PianoMainActivity::class.java.name)
        localModule[2] = Module("智慧实验室", R.drawable.icon_main_module_lab, LabMainActivity::class.java.name)
        localModule[3] = Module("智慧宿舍", R.drawable.icon_main_module_room, "")
        localModule[4] = Module("智慧园区", R.drawable.icon_main_module_yard, "")
        localModule[5] = Module("人员定位", R.drawable.icon_main_module_map, "")
        localModule[6] = Module("智慧一卡通", R.drawable.icon_main_module_card, CardMainActivity::class.java.name)
        localModule[7] = Module("OA管理", R.drawable.icon_main_module_oa, OaMainActivity::class.java.name)
        localModule[12] = Module("实验室管理平台", R.drawable.icon_main_module_lab, PlatformMainActivity::class.java.name)
        // Key 0 holds the 更多服务 entry that initModules appends after the server modules.
        localModule[0] = Module(
            "更多服务",
            R.drawable.icon_main_module_more,
            ModuleAllActivity::class.java.name
        )

        // Pull-to-refresh refetches everything. Both initData callbacks end the refresh animation.
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            initData()
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cached JSON is replayed only on the first view creation of this fragment instance,
        // so the screen shows the last response before the network answers.
        if (cache == null) {
            cache = XSPUtils.getaCache().getAsJSONObject(XUtils.getVersionName() + cacheUrl)
            if (cache != null) {
                dealData(Ason(cache!!))
            }
        }
        //查询保存在本地的异常----
        //清空已上报或者无效的数据
        ExceptionInfo.get().clearUpData()
        // carshSize is fixed here, so entries added to the stored list later are not picked up by
        // this upload run.
        crashInfoList = ExceptionInfo.get().crashInfoList
        carshSize = crashInfoList!!.size
        Log.e("TAG", "===异常数量==carshSize:" + carshSize)
        if (carshSize > 0) {
            loopUpEx()//开始上报异常
        }
    }

    //异常上报相关变量
    var crashInfoList: List<CrashInfo>? = null//当前所有的异常
    var carshSize = 0
    /**
     * Volatile because the upload thread reads it while network callbacks write it.
     */
    @Volatile
    var carshUpNum = 0//当前上报到第carshUpNum条异常
    /**
     * Value picked in the time dialog, one of the (i+1)*0.5 steps, sent as timeunit in
     * executeUpRequest.
     */
    internal var timeunit = 0f//选择时长
    /**
     * Pause between polling passes, in milliseconds, as Thread.sleep takes milliseconds.
     */
    var sleepTime: Long = 1000
    /**
     * Volatile because onDestroy clears it on the main thread while the upload thread reads it.
     */
    @Volatile
    var isUpEx = true//是否上报异常

    private fun loopUpEx() {//异常上报轮询入口
        Log.e("TAG", "===异常数量==isUpEx:" + isUpEx + "===carshSize:" + carshSize + "===carshUpNum:" + carshUpNum)
        Thread(Runnable {
            try {
                // Each pass either skips an entry with empty text by advancing carshUpNum
                // directly, or sends the entry. A sent entry advances only when upException's
                // callback runs.
                while (isUpEx) {//上报异常
                    if (carshSize > 0) {
                        var info: CrashInfo? = null
                        if (crashInfoList != null) {
                            info = crashInfoList!![carshUpNum]
                        }
                        if (TextUtils.isEmpty(info?.crashInfo)) {
                            carshUpNum = carshUpNum + 1
                        } else {
                            upException(info?.crashInfo)//上报
                        }
                    }
                    Thread.sleep(sleepTime)
                    // Ends the loop once every entry has been handled; for example, with carshSize
                    // 3 it stops after carshUpNum reaches 3. A cleared isUpEx also stays cleared.
                    isUpEx = isUpEx && carshUpNum < carshSize
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }).start()
    }

    override fun onResume() {
        super.onResume()
        // Refreshes only when this fragment is the activity's current one and neither the onInit
        // nor the onRefresh flag is set.
        if (mActivity.curFragment == this && !onInit && !onRefresh) {
            refresh()
        }
    }

    override fun initData() {
        Https.getInstance(mActivity).setDefaultDialog(false).executeCloud(
            cacheUrl,
            object : OnOkGo<Ason>() {
                override fun onSuccess(result: Ason) {
                    //刷新停止动画
                    view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh(500)
                    // The raw response is cached even when the view is gone, so the next
                    // onViewCreated can show it.
                    XSPUtils.getaCache().put(XUtils.getVersionName() + cacheUrl, result.toStockJson())
                    // dealData dereferences view with !!, so it runs only while the view exists.
                    if (view != null) {
                        dealData(result)
                    }
                    val user = User.get()
                    // Copies menu.interact into the stored user and persists it; this requires a
                    // menu object in the response.
                    user.interact = result.getJsonObject("menu").getBool("interact");
                    User.update()
                    Log.d("specify_typeId", XSPUtils.get("specify_typeId", "") as String)
                    // The pending typeId/sysId pair is used once: both keys are deleted after
                    // reading, so later refreshes do not reopen the same module.
                    if ((XSPUtils.get(
                            "specify_typeId",
                            ""
                        ) as String) != ""
                    ) {
                        specify_typeId = XSPUtils.get(
                            "specify_typeId",
                            ""
                        ) as String
                        specify_sysId = XSPUtils.get("specify_sysId", "") as String
                        XSPUtils.delete("specify_typeId"); XSPUtils.delete("specify_sysId")

                    } else {
                        specify_typeId = ""
                        specify_sysId = ""
                    }

                    // Opens every tenant whose sysId matches, inside the module whose typeId
                    // matches. For example, stored values "1" and "5" select module 1's tenant
                    // with sysId 5; with duplicate matches, onTenantSelect runs once for each.
                    if ("" != specify_typeId && "" != specify_sysId) {
                        for (module in datasAll) {
                            if (module.typeId == specify_typeId.toInt()) {
                                var index = 0
                                for (tenant in module.tenants) {
                                    if (tenant.sysId == specify_sysId.toInt()) {
                                        onTenantSelect(module, index)
                                    }
                                    index++
                                }
                            }
                        }
                    }
                }

                override fun onError(error: String) {
                    view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh(500)
                }
            }
        )
    }

    /**
     * Rebuilds news, modules, notices and ads from one response, used both for the cached copy and
     * for fresh network results.
     */
    private fun dealData(result: Ason) {
        val newss0: AsonArray<Ason> = result.getJsonArray("newss")
        initNews(newss0)
        val systems: AsonArray<Ason> = result.getJsonArray("systems")
        initModules(systems)
        val notices: AsonArray<Ason> = result.getJsonArray("notices")
        initNotices(notices)
        val systemAds1: AsonArray<Ason> = result.getJsonArray("systemAds1")
        val systemAds2: AsonArray<Ason> = result.getJsonArray("systemAds2")
        initAds(systemAds1, systemAds2)
    }

    private fun initNews(array: AsonArray<Ason>) {
        // Clears earlier rows first, so replaying the cache and then the network response does not
        // duplicate entries.
        view!!.findViewById<LinearLayout>(R.id.news_layout).removeAllViews()
        for (item in array) {
            val helper = XViewHelper(mActivity as Context, R.layout.main_layout_news)
            view!!.findViewById<LinearLayout>(R.id.news_layout).addView(helper.convertView)
            Glide.with(mActivity as FragmentActivity).load(item.getString("showimgname"))
                .into(helper.getView<ImageView>(netdev.R.id.image))
            helper.getView<TextView>(base.R.id.content).text = item.getString("contenttitle")
            helper.getView<TextView>(R.id.date).text = XDateUtils.getDateToString(item.getLong("checktime"), "yyyy-MM-dd HH:mm")
            helper.setText(R.id.type, item.getString("newstypename"))
            helper.convertView.setOnClickListener {
                //查看校园新闻动态
                val notice = Notice()
                notice.id = item.getInt("newsId")
                notice.content = item.getString("contenttext")
                XSPUtils.put("noticeType", 1)
                XSPUtils.put("notice", notice)
                mActivity.turnTo(NoticeDetailActivity::class.java)
            }
        }
    }

    private fun initNotices(array: AsonArray<Ason>) {
        view!!.findViewById<LinearLayout>(R.id.notices_layout).removeAllViews()
        for (item in array) {
            // Each notice row is built in code: a 5dp dot, a one-line ellipsized text that takes
            // the remaining width by weight, and a date. Rows share the container height equally
            // through height 0 and weight 1.
            val standardDate = XDateUtils.getStandardDate(item.getLong("addtime"))
            val layout = LinearLayout(mActivity as Context)
            layout.gravity = Gravity.CENTER_VERTICAL
            layout.orientation = LinearLayout.HORIZONTAL
            layout.layoutParams =
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f)
            val dot = View(mActivity as Context)
            dot.layoutParams =
                ViewGroup.LayoutParams(XUtils.value2dp(5), XUtils.value2dp(5))
            dot.setBackgroundResource(R.drawable.icon_main_notice_dot)
            val content = TextView(mActivity as Context)
            content.setLines(1)
            content.layoutParams =
                LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
            content.setPadding(XUtils.value2dp(5), 0, XUtils.value2dp(5), 0)
            content.setTextColor(Color.parseColor("#222222"))
            content.ellipsize = TextUtils.TruncateAt.END
            content.textSize = 13f
            content.text = item.getString("noticecontent")
            val date = TextView(mActivity as Context)
            date.text = standardDate
            date.textSize = 13f
            date.setTextColor(Color.parseColor("#999999"))
            layout.addView(dot)
            layout.addView(content)
            layout.addView(date)
            view!!.findViewById<LinearLayout>(R.id.notices_layout).addView(layout)
            // Same detail screen as news, but with noticeType 0, and author and formatted date
            // filled instead of an id.
            layout.setOnClickListener {
                val notice = Notice()
                notice.content = item.getString("noticecontent")
                notice.author = item.getString("addusername")
                notice.date = XDateUtils.getDateToString(item.getLong("addtime"), "yyyy-MM-dd HH:mm")
                XSPUtils.put("noticeType", 0)
                XSPUtils.put("notice", notice)
                mActivity.turnTo(NoticeDetailActivity::class.java)
            }
        }
    }

    private fun initAds(adsData_1: AsonArray<Ason>, adsData_2: AsonArray<Ason>) {
        // Starts from the previously stored ad, or a new Ads when none is stored.
        val ads = XSPUtils.get("ads_1", Ads())
        // Only the first entry of each array is used, and it overwrites the stored Ads under ads_1
        // or ads_2. An empty array leaves the stored ad untouched, and nothing is loaded for that
        // slot.
        if (adsData_1.size() != 0) {
            val adsData: Ason? = adsData_1.getJsonObject(0) // 发起请求之后得到的广告数据
            if (adsData != null && ads != null) {
                ads?.adUrl = adsData.getString("adUrl")
                ads?.adImage = adsData.getString("imgUrl")
                ads?.adText = adsData.getString("adText")
                ads?.adColor = adsData.getString("adColor")
                ads?.adId = adsData.getInt("adId")
                XSPUtils.put("ads_1", ads)
                // The image is loaded only when the new imgUrl is non-empty, into a target that
                // receives this fragment and the ad.
                if (ads?.adImage != "") {
                    Glide.with(mActivity as FragmentActivity).load(ads?.adImage)
                        .into(FirstFragmentInitAdsClosure(this, ads!!));
                }
            }
        }
        val ads2 = XSPUtils.get("ads_2", Ads())
        if (adsData_2.size() != 0) {
            val adsData2: Ason? = adsData_2.getJsonObject(0) // 发起请求之后得到的广告数据
            if (adsData2 != null && ads2 != null) {
                ads2?.adUrl = adsData2.getString("adUrl")
                ads2?.adImage = adsData2.getString("imgUrl")
                ads2?.adText = adsData2.getString("adText")
                ads2?.adColor = adsData2.getString("adColor")
                ads2?.adId = adsData2.getInt("adId")
                XSPUtils.put("ads_2", ads2)
                // Same rule for the second slot, with its own key and target.
                if (ads2?.adImage != "") {
                    Glide.with(mActivity as FragmentActivity).load(ads2?.adImage)
                        .into(FirstFragmentInitAdsClosure2(this, ads2!!));
                }
            }
        }
    }

    private fun initModules(array: AsonArray<Ason>) {
        datas.clear()
        datasAll.clear()
        // index counts server modules so that only the first seven enter datas. With ten systems,
        // datas gets 7 plus 更多服务 = 8 items and datasAll gets 10.
        var index = 0
        for (ason in array) {
            val module = Module()
            val typeId = ason.getInt("typeId")
            module.typeId = typeId
            module.cloudImage = ason.getString("typeIcon")!!
            module.typeName = ason.getString("typeName")!!
            module.tenants.addAll(Ason.deserializeList(ason.getJsonArray("tenants"), Tenant::class.java))
            // Unknown typeIds get the 更多服务 drawable and leave localUri unset; known ones take the
            // local drawable and class name.
            if (!localModule.containsKey(typeId)) {
                module.localImage = R.drawable.icon_main_module_more
            } else {
                module.localImage = localModule[typeId]!!.localImage
                module.localUri = localModule[typeId]!!.localUri
            }
            if (index < 7) {
                datas.add(module)
            }
            datasAll.add(module)
            index++
        }
        // localModule[0] is the same instance each time, so after every rebuild it becomes the
        // last grid item.
        localModule[0]?.run {
            datas.add(this)
        }
        adapter.notifyDataSetChanged()
    }

    internal fun onTenantSelect(module: Module, index: Int) {
        val user = User.get()
        val tenant = module.tenants[index]
        // The stored tenant is replaced only when tenantId, moduleId or sysId differs. Otherwise
        // the existing object, with any fields already set on it, is kept and updated in place.
        if (user.tenant == null || user.tenant.tenantId != tenant.tenantId || user.tenant.moduleId != module.typeId || user.tenant.sysId != tenant.sysId) {
            user.tenant = tenant
        }
        // Module display data is copied onto the tenant after the swap, so the stored user carries
        // both tenant and module details. User.update persists the change before navigation.
        user.tenant.cloudImage = module.cloudImage
        user.tenant.moduleName = module.typeName
        user.tenant.moduleId = module.typeId
        user.tenant.localImage = module.localImage
        user.tenant.localUri = module.localUri
        user.tenant.sysUri = tenant.sysUri
        User.update()
        // A web tenant with a non-empty home page opens ModuleWebActivity, with name and URL
        // passed through XSPUtils; everything else goes to ModuleLoadActivity.
        if (tenant.isWeb && tenant.sysHomePage != "") {
            XSPUtils.put("web_name", tenant.tenantName)
            XSPUtils.put("web_url", tenant.sysHomePage)
            mActivity.turnTo(ModuleWebActivity::class.java)
        } else {
            mActivity.turnTo(ModuleLoadActivity::class.java)
        }
    }

    /**
     * 调用扫码界面
     */
    private fun callQRCode(resCode: Int) {
        // Asks for camera and storage permissions; on grant it opens the capture screen, using
        // resCode as the request code.
        AndPermission.with(mActivity)
            .permission(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            .onGranted(object : Action {
                override fun onAction(permissions: List<String>) {
                    val intent = Intent(mActivity as Context, CaptureActivity::class.java)
                    val config = ZxingConfig()
                    config.isShowbottomLayout = true//底部布局（包括闪光灯和相册）
                    config.isShowFlashLight = true//闪光灯
                    config.isFullScreenScan = true//全屏扫码
                    intent.putExtra("zxingConfig", config as Serializable)
                    // Started through the host activity rather than the fragment, so Android
                    // delivers the result to the activity's onActivityResult.
                    activity?.startActivityForResult(intent, resCode)
                }
            }).onDenied {
                // On denial, the app's system settings page opens so the permissions can be
                // granted there, and a toast says scanning needs them.
                val packageURI =
                    Uri.parse("package:" + mActivity.packageName)
                val intent = Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    packageURI
                )
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                XToast.normal("没有权限无法扫描")
            }.start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any returned intent is treated as a scan result regardless of requestCode or resultCode;
        // it must carry a codedContent string.
        if (data != null) {
            val str = data.getStringExtra("codedContent")
            onScan(str!!)
        }
    }

    private fun onScan(content: String) {
        // Sends the raw scanned text as qrCode to cloud endpoint getdata/10017;
        // FirstFragmentOnScanClosure handles the reply.
        Https.getInstance(mActivity).setParams("qrCode", content).executeCloud(
            "getdata/10017",
            FirstFragmentOnScanClosure(this)
        )
    }

    /**
     * 汇报时长
     */
    internal lateinit var timeUnitHelper: XViewHelper
    internal var customPopupView: BottomPopupSelectView? = null

    internal fun initTimeUnit(content: String) {
        timeUnitHelper = XViewHelper(mActivity as Context, R.layout.layout_dialog_piano_time_unit)
        timeUnitHelper.setText(R.id.title, "选择琴时")
        val list: ArrayList<String> = ArrayList()
        // Builds timeselectnum * 2 half-step options; for example, timeselectnum 3 gives (i+1)*0.5
        // for i = 0..5, that is 0.5 up to 3.
        for (i in 0 until timeselectnum * 2) {
            list.add(XUtils.convertToStr((i + 1) * 0.5))
        }
        val flowLayout = timeUnitHelper.getView<LinearLayout>(R.id.flowLayout)
        var linearLayout: LinearLayout? = null
        for (i in 0 until list.size) {
            // Starts a new row every four items. Each item has weight 1, so a short last row
            // stretches its items; six options, for example, give rows of four and two.
            if (i % 4 == 0) {
                linearLayout = LinearLayout(mActivity as Context)
                linearLayout.orientation = LinearLayout.HORIZONTAL
                linearLayout.layoutParams =
                    LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                flowLayout.addView(linearLayout)
            }
            val item = list[i]
            val timeUnitItem = XViewHelper(
                mActivity as Context,
                R.layout.layout_item_time_unit
            )
            val item_layout = timeUnitItem.convertView
            item_layout.layoutParams =
                LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
            item_layout.tag = item
            val item_text = timeUnitItem.getView<TextView>(netdev.R.id.text)
            item_text.text = item
            // Choosing an option closes the dialog, stores the value in timeunit and sends the
            // request at once.
            timeUnitItem.convertView.setOnClickListener {
                XDialog.dismiss()
                timeunit = XUtils.convertToFloat(item)
                executeUpRequest(content)
            }
            // linearLayout is non-null here, because i = 0 creates the first row before any item
            // is added.
            linearLayout!!.addView(timeUnitItem.convertView)
        }
    }

    internal var executetimesplit = 1 //每次固定申请m分钟
    internal var executecount = 20 //总申请n次
    internal var executecurcount = 0//总扫码多少次

    //申请扫码
    internal fun executeUpRequest(content: String) {
        // Shows a loading dialog that the confirmation step reuses through XDialog.curDialog. It
        // then posts assignType 12 with the current time and the session fields to optdata/P1011
        // on the tenant server at url.
        XDialog.getInstance(mActivity).showLoading("${toastStr}申请中...")
        val ason = Ason()
        // timeunit, isforce, timelong, specialruleId, useModel and epainoDevicemark are read at
        // call time, so they must be set before this runs.
        ason.put("ewmcontent", content).put("membercode", membercode).put("assignType", 12)
            .put("startTime", XDateUtils.getFormatToday("yyyy-MM-dd HH:mm:ss")).put("timeunit", timeunit).put("isforce", isforce).put("timelong", timelong).put("specialruleId", specialruleId).put("useModel", useModel).put("epainoDevicemark", epainoDevicemark)
        Https.getInstance(mActivity).setToken(token).setMemberCode(membercode)
            .setParams("usePnRoom", ason.toString()).setDefaultDialog(false).setDisDialog(false)
            .executeData(
                url,
                "optdata/P1011",
                FirstFragmentExecuteUpRequestClosure(this, content)
            )

    }

    /**
     * Assignment id from the last accepted request reply, sent back in the following P1023
     * confirmation.
     */
    internal var assignId: String = ""

    //扫码后准备
    internal fun executeUpConfirm(usingmark: Int) {
        // Changes the text of the loading dialog opened by executeUpRequest, so that dialog must
        // still be the current one.
        XDialog.curDialog().setText("${toastStr}准备....")
        val ason = Ason()
        // The confirmation for assignType 12 goes to getdata/P1023 in a qsd parameter; the down
        // flow posts the same shape with assignType 13.
        ason.put("usingmark", usingmark).put("assignType", 12).put("assignId", assignId)
        Https.getInstance(mActivity).setParams("qsd", ason.toString())
            .setDefaultDialog(false).setDisDialog(false).setToken(token).setMemberCode(membercode)
            .executeData(
                url,
                "getdata/P1023",
                FirstFragmentExecuteUpConfirmClosure(this, usingmark)
            )
    }

    //下还琴
    internal fun executeDownRequest(content: String) {
        XDialog.getInstance(mActivity).showLoading("${toastStr}请求中...")
        val ason = Ason()
        ason.put("ewmcontent", content).put("membercode", membercode).put("assignType", 13)
            .put("startTime", XDateUtils.getFormatToday("yyyy-MM-dd HH:mm:ss"))
        Https.getInstance(mActivity).setParams("finishUsePnRoomIssue", ason.toString())
            .setDefaultDialog(false).setDisDialog(false).setToken(token).setMemberCode(membercode)
            .executeData(
                url,
                "optdata/P1012",
                object : OnOkGo<Ason>() {
                    override fun onSuccess(result: Ason) {
                        // resCode 1 means accepted. Any other value, including a missing one that
                        // defaults to 0, shows resMsg and closes the dialog.
                        val resCode = result.get("resCode", 0)
                        if (resCode != null && resCode == 1) {
                            // Settings for the confirmation step: executetimesplit defaults to 1,
                            // executecount is raised by two (a server value of 5 becomes 7), and
                            // the counter restarts at 0.
                            executetimesplit =
                                (result.get("executetimesplit", 1) as Number).toInt()
                            executecount =
                                (result.get("executecount", 0) as Number).toInt() + 2
                            executecurcount = 0
                            assignId = result.get("assignId", "") as String
                            // usingmark defaults to 0 when the reply lacks it.
                            executeDownConfirm((result.get("usingmark", 0) as Number).toInt())
                        } else {
                            XToast.normal(result.get("resMsg", ""))
                            XDialog.disLoading()
                        }
                    }

                    override fun onError(s: String) {
                        XDialog.disLoading()
                        XToast.normal(s)
                    }
                })
    }

    //下还琴 扫码准备
    internal fun executeDownConfirm(usingmark: Int) {
        // Like executeUpConfirm, this relies on the dialog from executeDownRequest still being the
        // current one.
        XDialog.curDialog().setText("${toastStr}准备....")
        val ason = Ason()
        ason.put("usingmark", usingmark).put("assignType", 13).put("assignId", assignId)
        Https.getInstance(mActivity).setParams("qsd", ason.toString())
            .setDefaultDialog(false).setDisDialog(false).setToken(token).setMemberCode(membercode)
            .executeData(
                url,
                "getdata/P1023",
                FirstFragmentExecuteDownConfirmClosure(this, usingmark)
            )
    }

    //开门
    internal fun executeOpenRequest(content: String) {
        // Door opening uses assignType 10 and endpoint optdata/P1013, and leaves the Https dialog
        // settings at their defaults.
        val ason = Ason()
        ason.put("ewmcontent", content).put("membercode", membercode).put("assignType", 10)
            .put("startTime", XDateUtils.getFormatToday("yyyy-MM-dd HH:mm:ss"))
        Https.getInstance(mActivity).setToken(token).setMemberCode(membercode)
            .setParams("usePnRoomOpenDoorIssue", ason.toString())
            .executeData(
                url,
                "optdata/P1013",
                FirstFragmentExecuteOpenRequestClosure()
            )
    }

    /**
     * Session fields for the tenant server. The execute* methods read them when called, so they
     * must be filled before any request.
     */
    internal var scanType = ""
    internal var toastStr = "" // 琴房名字
    internal var specialruleId = 0 //特殊规则
    internal var useModel = 0
    internal var timelong = 0
    internal var timeselectshow = false
    internal var timeselectnum = 0
    internal var url = ""
    internal var token = ""
    internal var membercode = ""
    internal var isforce = false
    internal var epainoDevicemark = ""

    //默认请求
    internal fun executeDefaultRequest(qrTypeUri: String, content: String) {
        // Generic path: qrTypeUri is the endpoint on url, and the scanned text goes as qrCode.
        Https.getInstance(mActivity).setParams("qrCode", content)
            .setToken(token).setMemberCode(membercode)
            .executeData(
                url,
                qrTypeUri,
                FirstFragmentExecuteDefaultRequestClosure()
            )
    }


    override fun onStart() {
        super.onStart()
        // isShowFirstFragment is true while this fragment is started and shown; onStop and
        // onHiddenChanged clear it.
        MainActivity.isShowFirstFragment = true
    }

    override fun onStop() {
        super.onStop()
        MainActivity.isShowFirstFragment = false
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            MainActivity.isShowFirstFragment = false
        } else {
            MainActivity.isShowFirstFragment = true
        }
    }

    fun upException(exStr: String?) {
        if (TextUtils.isEmpty(exStr)) {
            Log.e(TAG, "==upException=异常为空==")
            return
        }
        Log.e(TAG, "==upException=异常上报==")
        // Records which entry is being sent, so a reply that arrives after carshUpNum has moved on
        // is ignored and cannot advance the counter twice.
        val index = carshUpNum
        Https.getInstance(mActivity).setDefaultDialog(false).setDisDialog(false)
            .setParams("content", exStr).setParams("type", "2")
            .executeCloud("optdata/log001", object : OnOkGo<String>() {
                override fun onSuccess(result: String) {
                    if (index != carshUpNum) return
                    // Only a reply containing 成功 marks the entry as uploaded and persists it.
                    // Either way the counter advances, so a failed entry is not resent in this
                    // run.
                    if (result.contains("成功")) {
                        val info = ExceptionInfo.get().crashInfoList[carshUpNum]//拿到当前异常
                        info.isUp = true //置为已上报
                        ExceptionInfo.update()
                    }
                    carshUpNum = carshUpNum + 1//当前批量上报到的异常数
                }

                override fun onError(error: String) {
                    // A network error also moves on to the next entry, but only if no other reply
                    // has already done so.
                    if (index == carshUpNum) carshUpNum = carshUpNum + 1
                }
            })
    }
}
