/*
 * Drives the piano-room home screen: it wires the shortcut tiles and scan buttons, then renders
 * counts, notices, banner images and server-defined menu groups from the getdata/getMenu response.
 * It also starts the scan, face and confirmation flows that send room and device commands. When a
 * cache exists, data arrives twice: initView renders the stored JSON through dealData, then
 * initData fetches fresh data, stores it and calls dealData again, so dealData and initMenu clear
 * their views before rebuilding. Scan results return through onActivityResult, keyed by the
 * request code that callQRCode was given. The scanned content, chosen time unit and
 * server-returned ids live in fields shared by the dialogs, the requests and their callback
 * objects.
 */
package piano.fragment.piano

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewFlipper
import base.base.StatusBarTranlateFragment
import base.bean.main.Notice
import base.bean.main.User
import base.bean.piano.Menu
import base.http.HttpHelper
import base.http.Https
import base.http.OnOkGo
import base.utils.GlideImageLoader
import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
import com.base.listener.OnMultiClickListener
import com.base.utils.XAsonUtils
import com.base.utils.XDateUtils
import com.base.utils.XSPUtils
import com.base.utils.XUtils
import com.base.utils.XViewHelper
import com.base.views.XDialog
import com.base.views.XToast
import com.example.library.AutoFlowLayout
import com.example.library.FlowAdapter
import com.jaeger.library.StatusBarUtil
import com.ruffian.library.widget.RTextView
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import com.youth.banner.Banner
import com.youth.banner.listener.OnBannerListener
import com.yzq.zxinglibrary.android.CaptureActivity
import com.yzq.zxinglibrary.bean.ZxingConfig
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import piano.MenuHelper
import piano.R
import piano.fragment.balance.BalanceMainFragment
import piano.fragment.notice.NoticeDetailFragment
import piano.fragment.repair.PianoCommonApproveMainFragment
import piano.fragment.repair.PianoProgressApproveMainFragment

/**
 * 智慧琴房首页
 */
class PianoMainFragment : StatusBarTranlateFragment() {

    /**
     * Assigned on each initMenu call from MenuHelper.getInstance(); reading it before the first
     * dealData would throw because it is lateinit.
     */
    lateinit var menuHelper: MenuHelper
    /**
     * Holds the cached menu response only for the first render; once non-null, later initView
     * calls skip reading the cache.
     */
    private var cache: JSONObject? = null
    /**
     * Used both as the request path and as part of the cache key, so changing it also orphans
     * previously cached data.
     */
    private val cacheUrl = "getdata/getMenu"
    /**
     * Built once in initFaceUnit and reused every time the face dialog is shown, so its click
     * listeners are attached only once.
     */
    internal lateinit var faceSelectHelper: XViewHelper
    /**
     * One-shot menu value taken from preferences in initMenu; when non-empty, the matching menu is
     * opened automatically after the menus load.
     */
    private var specify_menu =""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set here so that initView can later find every tile, button and container
        // through requireView().
        setContentView(R.layout.fragment_piano_main)
    }

    override fun initView() {
        // The title back area returns through the host activity rather than popping this fragment
        // itself.
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                mActivity.backTo()
            }

        })
        val title: TextView = requireView().findViewById<TextView>(R.id.title_text)
        title.text = "智慧琴房"


        requireView().findViewById<LinearLayout>(R.id.piano_room_free).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // roomListType 0 is the same value that menu entry app:menus:5 stores, so both
                // routes open the room list in the same mode.
                mActivity.put("roomListType", 0)
                mActivity.toggleTo(PianoRoomListFragment::class.java)
            }

        })

        requireView().findViewById<LinearLayout>(R.id.piano_record_order).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                mActivity.toggleTo(PianoOrderRecordFragment::class.java)
            }

        })

        requireView().findViewById<LinearLayout>(R.id.piano_balance).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                mActivity.toggleTo(BalanceMainFragment::class.java)
            }

        })

        requireView().findViewById<LinearLayout>(R.id.piano_record_up).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                mActivity.toggleTo(PianoPlayRecordFragment::class.java)
            }

        })
        requireView().findViewById<RTextView>(R.id.piano_up).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Each scan button passes a distinct request code; onActivityResult uses that code
                // to decide which request the scanned text feeds: 1001 goes up, 1002 opens, 1003
                // goes down.
                callQRCode(1001)
            }

        })
        requireView().findViewById<RTextView>(R.id.piano_down).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                callQRCode(1003)
            }

        })
        requireView().findViewById<RTextView>(R.id.piano_open).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                callQRCode(1002)
            }

        })
        requireView().findViewById<RTextView>(R.id.piano_order).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                val user =User.get()
                // A principal role of 1 sends the user to the student booking page; every other
                // role value opens the front booking page.
                if(user.getTenant().getPrincipalRole()==1){
                    mActivity.toggleTo(PianoOrderStudentFragment::class.java)
                }else{
                    mActivity.toggleTo(PianoOrderFrontFragment::class.java)
                }

            }

        })

        requireView().findViewById<Banner>(R.id.piano_main_banner).setOnBannerListener(object :OnBannerListener{
            override fun OnBannerClick(position: Int) {
                // bannerIds is filled in parallel with bannerImgs in dealData, so a click position
                // indexes the id of the image shown; the guard skips clicks while no data has
                // loaded.
                if (bannerIds.isNotEmpty()) {
                    val notice = Notice()
                    notice.setId(bannerIds[position])
                    mActivity.put("noticeType", 1)
                    mActivity.put("notice", notice)
                    toggleTo(NoticeDetailFragment::class.java)
                }
            }

        })

        // Order matters: initFaceUnit's face-up button and the 1001 scan result both show
        // timeUnitHelper's view, so initTimeUnit must build it first.
        initTimeUnit()
        initFaceUnit()

        /**
         * 加载缓存数据
         */
        if (cache == null) {
            // The key joins the app version name, "piano" and the url, so after a version change
            // the old entry is not found and the screen waits for the network.
            cache =
                XSPUtils.getaCache()
                    .getAsJSONObject(XUtils.getVersionName() + "piano" + cacheUrl)
            if (cache != null) {
                // Rendering cached data here lets the screen show content before initData's
                // request returns; that request then redraws everything.
                dealData(Ason(cache!!)!!)
            }
        }
    }

    override fun initData() {
        // The response is stored under the same key that initView reads, so the next visit renders
        // this data immediately.
        HttpHelper.getInstance(mActivity)
                .setParams("memberId", User.get().getTenant().getMemberId())
                .executeWithNoDialog(cacheUrl, object : OnOkGo<Ason>() {
                    override fun onSuccess(result: Ason) {
                        XSPUtils.getaCache()
                                .put(
                                        XUtils.getVersionName() + "piano" + cacheUrl,
                                        result.toStockJson()
                                )
                        dealData(result)
                    }

                    override fun onError(error: String) {
                        // On failure only a toast appears; any cached data already shown stays on
                        // screen.
                        XToast.normal(error)
                    }
                })
    }

    fun dealData(result:Ason){
        // Every counter and list below is read from appIndexVO, except "menus", which sits at the
        // top level of the response.
        val json:Ason = result.getJsonObject("appIndexVO")
        // Missing counts default to 0, so a partial response still shows "0" rather than leaving
        // the previous text.
        requireView().findViewById<TextView>(R.id.piano_room_free_count).text = XUtils.convertToStr(json.get("roomcount",0)as Int)
        requireView().findViewById<TextView>(R.id.piano_record_order_count).text = XUtils.convertToStr(json.get("reservingcount",0)as Int)
        requireView().findViewById<TextView>(R.id.piano_record_up_count).text = XUtils.convertToStr(json.get("usingcount",0)as Int)
        // A non-empty timeunitcountStr takes priority over the numeric timeunitcount. For example,
        // timeunitcountStr "" with timeunitcount 3 shows "3", while any non-empty string is shown
        // as given.
        if ((json.get("timeunitcountStr","") as String) == "") {
            requireView().findViewById<TextView>(R.id.piano_balance_count).text = XUtils.convertToStr(json.get("timeunitcount",0)as Int)
        }else{
            requireView().findViewById<TextView>(R.id.piano_balance_count).text =json.get("timeunitcountStr","")
        }

        val noticeArray = json.getJsonArray<Ason>("listNotice")
        setNotice(noticeArray)

        val user = User.get()
        val sysUri = user.getTenant().getSysUri()
        // Both lists are cleared together and appended together, keeping each image at the same
        // index as its news id for the banner click handler.
        bannerImgs.clear()
        bannerIds.clear()
        for (item in json.getJsonArray<Any>("listNewsImg")!!){
            item as Ason
            val img = item.getString("showImgname")
            val id = item.getInt("newsId")
            bannerImgs.add(sysUri + img)
            bannerIds.add(id)
        }
        requireView().findViewById<Banner>(R.id.piano_main_banner)
                .setImageLoader(GlideImageLoader(R.drawable.icon_piano_main_ad))
        requireView().findViewById<Banner>(R.id.piano_main_banner).update(bannerImgs)

        val menuArray = result.getJsonArray<Ason>("menus")
        // Menus are rebuilt last, after the counters, notices and banner have been refreshed.
        initMenu(menuArray)
    }

    /**
     * Flipping is paused while hidden and resumed when shown again. The childCount check matches
     * setNotice, which starts flipping only with two or more notices.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            if (requireView().findViewById<ViewFlipper>(R.id.noticeView).childCount > 1) {
                requireView().findViewById<ViewFlipper>(R.id.noticeView).stopFlipping()
            }
        } else {
            if (requireView().findViewById<ViewFlipper>(R.id.noticeView).childCount > 1) {
                requireView().findViewById<ViewFlipper>(R.id.noticeView).startFlipping()
            }
        }
    }

    override fun onPageShow() {
        super.onPageShow()
        // The status bar colour is reapplied each time the page becomes visible, since other pages
        // may have changed it.
        StatusBarUtil.setColor(mActivity, Color.parseColor("#1788FF"), 0)
    }

    /**
     * Rebuilds one titled section per non-empty menu group, and handles any one-shot specify_menu
     * request before drawing.
     */
    private fun initMenu(data: AsonArray<Ason>) {

        // dealData may run twice, once from the cache and once from the network, so old sections
        // are removed to avoid duplicates.
        requireView().findViewById<LinearLayout>(R.id.layout_menus).removeAllViews()
        menuHelper = MenuHelper.getInstance()
        menuHelper.initMenu(data)
        if( XSPUtils.get("specify_menu","") as String !=""){
         specify_menu =  XSPUtils.get("specify_menu","") as String
        }else{
            specify_menu=""
        }
        // The three specify_* preferences are deleted whether or not a value was found, so an
        // automatic jump happens at most once per stored request.
        XSPUtils.delete("specify_typeId")
        XSPUtils.delete("specify_sysId")
        XSPUtils.delete("specify_menu")
        if(specify_menu !=""){
            val allMenus = menuHelper.getMenus()
            // Every group is searched, and turnTo runs for each entry whose value equals
            // specify_menu, not just the first match.
            for ((key ,value )in allMenus){
                for (m in value){
                    if (m.getValue() == specify_menu) {
                        turnTo(m)
                    }
                }
            }
        }


        // Groups with a null or empty list are skipped, so no empty section title is drawn.
        for (key in menuHelper.getMenus().keys) {
            val menu = menuHelper.getMenus()[key]
            if (menu == null || menu.size == 0) continue
            val helper = XViewHelper(
                    mActivity as Context,
                    R.layout.layout_piano_main_menus_layout
            )
            requireView().findViewById<LinearLayout>(R.id.layout_menus).addView(helper.getConvertView())
            (helper.getView(R.id.title) as TextView).text = key
            val flowLayout = helper.getView(R.id.flowLayout) as AutoFlowLayout
            // The adapter gets the list for this group's key; each cell is inflated fresh with the
            // menu's name and image.
            flowLayout.setAdapter(object : FlowAdapter<Menu>(menuHelper.getMenus()[key]) {
                override fun getView(position: Int): View {
                    val helper = XViewHelper(
                            mActivity as Context,
                            R.layout.layout_piano_main_menus_item
                    )
                    helper.setText(R.id.text, mList[position]!!.getName())
                    helper.setTmage(R.id.image, mList[position]!!.getImg())
                    return helper.getConvertView()
                }

            })

            flowLayout.setOnItemClickListener(object : AutoFlowLayout.OnItemClickListener<Menu> {
                override fun onItemClick(view: View, position: Int, item: Menu) {
                    // The first branches perform an action directly and return, so none of the
                    // page-state values below are written for them. This whole dispatch is
                    // duplicated in turnTo, and both copies must be kept in step.
                    if (item.getGroup().equals("电子琴应用")){
                        // A sticky post keeps this Menu in EventBus after posting, so the page
                        // opened next can still receive it when it registers.
                        EventBus.getDefault().postSticky(item)
                        mActivity.toggleTo(item.getGo())
                        return
                    }else if(item.getValue() == "app:menus:12"){
                        // Each of these entries only opens a confirmation dialog; the numeric type
                        // and success text are handed to that dialog's button callback.
                        executeOpenDoor(8, "确定打开所有琴房？", "执行成功")
                        return
                    }else if(item.getValue()=="app:menus:13"){
                        executeOpenDoor(18, "确定执行应急常开？", "执行成功")
                        return
                    }else if(item.getValue()=="app:menus:14"){
                        executeOpenDoor(19, "确定执行应急恢复？", "执行成功")
                        return
                    }else if(item.getValue()=="app:menus:27"){
                        executeOpenDoor(29, "确定打开所有灯？", "执行成功")
                        return
                    }else if(item.getValue()=="app:menus:28"){
                        executeOpenDoor(30, "确定关闭所有灯？", "执行成功")
                        return
                    }else if(item.getValue()=="app:menus:48"){
                        getApprovalUrl()
                        return
                    }else if(item.getValue()=="app:menus:70"){
                        executeSetTime(18, "确认设备时间矫正？", "执行成功")
                        return
                    }else if(item.getValue()=="app:menus:51"){
                        showControlView()
                        return
                    }else if (item.getValue()=="app:menus:29"){
                        // Card scans use request codes 26, 27 and 28, which onActivityResult
                        // passes to executeCard as assigntype. Code 29 is routed to executePiano
                        // instead.
                        callQRCode(26)
                        return
                    }else if(item.getValue()=="app:menus:30"){
                        callQRCode(27)
                        return
                    }else if(item.getValue()=="app:menus:31"){
                        callQRCode(28)
                        return
                    }else if(item.getValue()=="app:menus:74"){
                        callQRCode(29)
                        return
                    }

                    // These values are stored on the host activity before toggleTo, so the target
                    // list page can read roomListType or memo when it opens.
                    if (item.getValue() == "app:menus:5") {
                        mActivity.put("roomListType", 0)
                    }else  if ( item.getValue() == "app:menus:11") {
                        mActivity.put("roomListType", 7)
                    }else  if (item.getValue() == "app:menus:16") {
                        mActivity.put("roomListType", 20)
                    }else  if (item.getValue() == "app:menus:18") {
                        mActivity.put("roomListType", 21)
                    }else if (item.getValue()=="app:menus:24"){
                        mActivity.put("roomListType", 1)
                    }else if (item.getValue()=="app:menus:25"){
                        mActivity.put("roomListType", 15)
                    }else if (item.getValue()=="app:menus:26"){
                        mActivity.put("roomListType", 16)
                    }else if (item.getValue()=="app:menus:36"){
                        mActivity.put("roomListType", 36)
                        mActivity.put("memo", item.getMemo()) // the teacher's area "areaId,areaname" for PianoRoomListFragment
                    }else if (item.getValue()=="app:menus:85"){
                        mActivity.put("roomListType", 85)
                    }else if (item.getValue()=="app:menus:79"){
                        mActivity.put("roomListType", 79) // else 控电 reads the last list's type (36 takes the teacher's area)
                    }

                    // noticeIndex and reviewsType are independent of roomListType; a menu value
                    // matches at most one case in each block.
                    when (item.getValue()) {
                        "app:menus:4" -> mActivity.put("noticeIndex", 2)
                        "app:menus:7" -> mActivity.put("noticeIndex", 1)
                        "app:menus:8" -> mActivity.put("noticeIndex", 0)
                    }

                    when (item.getValue()) {
                        "app:menus:19" -> mActivity.put("reviewsType", "92")
                        "app:menus:22" -> mActivity.put("reviewsType", "162")
                    }

                    // Menus of type "cloud" also pass the whole Menu object to the page being
                    // opened.
                    if (item.getType() == "cloud") {
                        mActivity.put("menuItem", item)
                    }
                    // An entry without a target page only shows a toast, after any of the values
                    // above have already been stored.
                    if (item.getGo() != null) {
                        mActivity.toggleTo(item.getGo())
                    } else {
                        XToast.normal("暂未开放")
                    }
                }

            })

        }
    }

    /**
     * Runs the same dispatch as the menu click listener for a menu chosen through specify_menu, so
     * a stored request behaves as if the user had tapped that item.
     */
    private fun turnTo(item :Menu){
        if (item.getGroup().equals("电子琴应用")) {
            EventBus.getDefault().postSticky(item)
            mActivity.toggleTo(item.getGo())
            return
        }else if(item.getValue()=="app:menus:12"){
            executeOpenDoor(8, "确定打开所有琴房？", "执行成功")
            return
        }else if(item.getValue()=="app:menus:13"){
            executeOpenDoor(18, "确定执行应急常开？", "执行成功")
            return
        }else if(item.getValue()=="app:menus:14"){
            executeOpenDoor(19, "确定执行应急恢复？", "执行成功")
            return
        }else if(item.getValue()=="app:menus:27"){
            executeOpenDoor(29, "确定打开所有灯？", "执行成功")
            return
        }else if(item.getValue()=="app:menus:28"){
            executeOpenDoor(30, "确定关闭所有灯？", "执行成功")
            return
        }else if(item.getValue()=="app:menus:48"){
            getApprovalUrl()
            return
        }else if(item.getValue()=="app:menus:70"){
            executeSetTime(18, "确认设备时间矫正？", "执行成功")
            return
        }else if(item.getValue()=="app:menus:51"){
            showControlView()
            return
        }else if (item.getValue()=="app:menus:29"){
            callQRCode(26)
            return
        }else if(item.getValue()=="app:menus:30"){
            callQRCode(27)
            return
        }else if(item.getValue()=="app:menus:31"){
            callQRCode(28)
            return
        }else if(item.getValue()=="app:menus:74"){
            callQRCode(29)
            return
        }

        if (item.getValue() == "app:menus:5") {
            mActivity.put("roomListType", 0)
        }else  if ( item.getValue() == "app:menus:11") {
            mActivity.put("roomListType", 7)
        }else  if (item.getValue() == "app:menus:16") {
            mActivity.put("roomListType", 20)
        }else  if (item.getValue() == "app:menus:18") {
            mActivity.put("roomListType", 21)
        }else if (item.getValue()=="app:menus:24"){
            mActivity.put("roomListType", 1)
        }else if (item.getValue()=="app:menus:25"){
            mActivity.put("roomListType", 15)
        }else if (item.getValue()=="app:menus:26"){
            mActivity.put("roomListType", 16)
        }else if (item.getValue()=="app:menus:36"){
            mActivity.put("roomListType", 36)
            mActivity.put("memo", item.getMemo()) // the teacher's area "areaId,areaname" for PianoRoomListFragment
        }else if (item.getValue()=="app:menus:85"){
            mActivity.put("roomListType", 85)
        }else if (item.getValue()=="app:menus:79"){
            // Unlike the click listener, this branch adds no memo; only app:menus:36 stores one
            // here.
            mActivity.put("roomListType", 79)
        }

        when (item.getValue()) {
            "app:menus:4" -> mActivity.put("noticeIndex", 2)
            "app:menus:7" -> mActivity.put("noticeIndex", 1)
            "app:menus:8" -> mActivity.put("noticeIndex", 0)
        }

        when (item.getValue()) {
            "app:menus:19" -> mActivity.put("reviewsType", "92")
            "app:menus:22" -> mActivity.put("reviewsType", "162")
        }

        if (item.getType() == "cloud") {
            mActivity.put("menuItem", item)
        }
        if (item.getGo() != null) {
            mActivity.toggleTo(item.getGo())
        } else {
            XToast.normal("暂未开放")
        }
    }

    /**
     * Parallel lists: index i of bannerImgs is the image shown at banner position i, and index i
     * of bannerIds is the news id opened on click.
     */
    private val bannerImgs = ArrayList<String>()
    private val bannerIds = ArrayList<Int>()

    internal lateinit var timeUnitHelper: XViewHelper
    /**
     * Overwritten by each 1001 scan result before the time dialog opens; a time-unit click sends
     * whatever value this holds at that moment.
     */
    internal var content = "100010010"
    /**
     * Set from the chosen time-unit text for scan-up, or to 0.0f when the tenant hides time
     * selection.
     */
    internal var timeunit = 1.0f
    /**
     * These four fields are sent with every up request and are restored to their initial values by
     * clearParams.
     */
    internal var specialruleId = 0
    internal var isforce: Boolean = false
    internal var useModel: Int = 0
    internal var timelong: Int = 0
    /**
     * Sent as epainoDevicemark in the up request; clearParams resets it to empty.
     */
    internal var epainoDevicemark: String = ""
    /**
     * Set from server responses and sent with the P1023 confirm requests; clearParams does not
     * reset it.
     */
    internal var assignId: String = ""
    private var upType = 0 // 0 扫码上琴，1 人脸上琴
    /**
     * Progress counters for the down-confirm sequence, reset by executeDownRequest from the server
     * response; the initial 1 and 20 apply only until then.
     */
    internal var executecurcount: Int = 0
    internal var executetimesplit: Int = 1
    internal var executecount: Int = 20

    /**
     * Builds the time-unit picker once. It lays the tenant's time units out in rows of four
     * equal-width cells, and one handler serves both scan-up and face-up depending on upType.
     */
    private fun initTimeUnit(){
        timeUnitHelper = XViewHelper(mActivity as Context, R.layout.layout_dialog_piano_time_unit)
        timeUnitHelper.setText(R.id.title,"选择琴时")
        val items = User.get().getTenant().getTimeUnit()
        val layout  =  timeUnitHelper.getView(R.id.flowLayout) as LinearLayout
        var itemLayout: LinearLayout? = null
        val count = items.size
        for (i in 0 until count){
            // A new row starts at every fourth index. For example, six units give a row of four
            // and a row of two, and the two cells in the second row each take half its width
            // because each has weight 1.
            if (i % 4 == 0) {
                itemLayout = LinearLayout(mActivity as Context)
                itemLayout.orientation = LinearLayout.HORIZONTAL
                itemLayout.layoutParams = LinearLayout.LayoutParams(-1, -2)
                layout.addView(itemLayout)

            }
            // Each unit string is both the cell label and the value parsed to a float when the
            // cell is tapped.
            val item = items[i]
            val itemHelper = XViewHelper(mActivity as Context, R.layout.layout_item_time_unit)
            itemHelper.convertView.layoutParams = LinearLayout.LayoutParams(0, -2, 1f)
            itemHelper.convertView.tag = item
            val textView = itemHelper.getView(R.id.text) as TextView
            textView.text = item
            itemHelper.convertView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // The dialog is closed first; the branch then continues the flow that opened
                    // it, using the upType set just before it was shown.
                    XDialog.dismiss()
                    if (upType == 0) {
                        timeunit = XUtils.convertToFloat(item)
                        executeUpRequest(content)
                    } else {
                        // The face flow does not send a request here. It stores the chosen unit
                        // and type 0 in preferences for PianoFaceFragment to pick up.
                        XSPUtils.put("faceUnit", XUtils.convertToFloat(item))
                        XSPUtils.put("faceType", 0)
                        toggleTo(PianoFaceFragment::class.java)
                    }
                }

            })
            // itemLayout is always set by this point, because index 0 creates the first row; an
            // empty unit list simply adds no rows.
            itemLayout!!.addView(itemHelper.convertView)
            }
        }

    /**
     * Prepares the face dialog's up and down buttons and shows the face entry button only when the
     * tenant has the face-data module.
     */
    private fun initFaceUnit(){
        faceSelectHelper = XViewHelper(mActivity as Context, R.layout.layout_dialog_face_select)
        faceSelectHelper.getView<View>(R.id.piano_up).setOnClickListener(object : OnMultiClickListener(){
            override fun onMultiClick(view: View) {
                XDialog.dismiss()
                // With time selection on, the time dialog is reused with upType 1, so its click
                // goes to the face page instead of sending an up request.
                if(User.get().getTenant().isTimeselectshow()){
                    upType = 1
                    XDialog.getInstance(mActivity)
                        .setCustomView(timeUnitHelper.getConvertView())
                        .setOutSideClickDismiss(true)
                        .show()
                }else{
                    // Without time selection, a faceUnit of 0 is stored before opening the face
                    // page, mirroring the scan flow's timeunit of 0.0f.
                    XSPUtils.put("faceUnit", 0)
                    XSPUtils.put("faceType", 0)
                    toggleTo(PianoFaceFragment::class.java)
                }
            }

        })

        faceSelectHelper.getView<View>(R.id.piano_down).setOnClickListener(PianoMainFragmentInitFaceUnitClosure2(this))

        // When the module is off, the button is hidden and no click listener is attached.
        if(User.get().getTenant().isFacedatamodule()){
            requireView().findViewById<RTextView>(R.id.piano_face).visibility = View.VISIBLE
            requireView().findViewById<RTextView>(R.id.piano_face).setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {

                    XDialog.getInstance(mActivity)
                        .setCustomView(faceSelectHelper.getConvertView())
                        .setOutSideClickDismiss(true)
                        .show()
                }

            })
        }else{
            requireView().findViewById<RTextView>(R.id.piano_face).visibility = View.GONE
        }
    }

    /**
     * Handles scan results by request code; a null Intent, as when scanning is cancelled, is
     * ignored in every branch.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1001) {
            if (data != null) {
                //这里处理得到的扫描结果。
                content = data.getStringExtra("codedContent").toString()
                if(User.get().getTenant().isTimeselectshow()){
                    upType = 0
                    XDialog.getInstance(mActivity)
                            .setCustomView(timeUnitHelper.getConvertView())
                            .setOutSideClickDismiss(true)
                            .show()
                } else{
                    // Without time selection, a time unit of 0 is sent at once with the scanned
                    // content.
                    timeunit = 0.0f
                    executeUpRequest(content)
                }

            }
        } else if (requestCode == 1002) {
            if (data != null) {
                //这里处理得到的扫描结果。
                val content = data.getStringExtra("codedContent").toString()
                executeOpenRequest(content)
            }
        } else if (requestCode == 1003) {
            if (data != null) {
                val content = data.getStringExtra("codedContent").toString()
                executeDownRequest(content)
            }
        }else if(requestCode == 26 || requestCode == 27 || requestCode==28){
            if (data != null) {
                val content = data.getStringExtra("codedContent").toString()
                executeCard(content,requestCode)
            }
        }else if(requestCode==29){
            if (data != null) {
                val content = data.getStringExtra("codedContent").toString()
                executePiano(content)
            }
        }
    }

    /**
     * Restores the up-request options to their field defaults; timeunit, assignId and the
     * down-sequence counters are left untouched.
     */
    internal fun clearParams() {
        specialruleId = 0
        isforce = false
        useModel = 0
        timelong = 0
        epainoDevicemark = ""
    }

    // region 上钢琴
    internal fun executeUpRequest(content: String) {
        // The loading dialog opened here stays open for executeUpConfirm, which updates its text
        // through XDialog.curDialog().
        XDialog.getInstance(mActivity).showLoading("上琴申请中...")
        // The request body is a JSON string built from the scanned content, the member code, the
        // current time, the chosen time unit and the option fields. Its callback gets this
        // fragment and the content.
        HttpHelper.getInstance(mActivity)
            .setParams("usePnRoom", XAsonUtils.getAson()
                .put("ewmcontent", content)
                .put("membercode", User.get().getTenant().getMemberCode())
                .put("assignType", 12)
                .put("startTime", XDateUtils.getFormatToday("yyyy-MM-dd HH:mm:ss"))
                .put("timeunit", timeunit)
                .put("isforce", isforce)
                .put("timelong", timelong)
                .put("specialruleId", specialruleId)
                .put("useModel", useModel)
                .put("epainoDevicemark", epainoDevicemark)
                .toString()
            )
            .executeWithNoDialog("optdata/P1011", PianoMainFragmentExecuteUpRequestClosure(this,content))
    }

    internal fun executeUpConfirm(usingmark: Int) {
        // This expects the loading dialog from executeUpRequest to still be current; it changes
        // that dialog's text rather than opening a new one.
        XDialog.curDialog().setText("上琴准备....")
        HttpHelper.getInstance(mActivity)
            .setParams("qsd", XAsonUtils.getAson()
                .put("usingmark", usingmark)
                .put("assignType", 12)
                .put("assignId", assignId)
                .toString()
            )
            .executeWithNoDialog("getdata/P1023", PianoMainFragmentExecuteUpConfirmClosure(this,usingmark))
    }
    // endregion

    // region 下钢琴
    private fun executeDownRequest(content: String) {
        // The down flow also keeps a single loading dialog through both the request and
        // executeDownConfirm.
        XDialog.getInstance(mActivity).showLoading("正在请求下琴...")
        HttpHelper.getInstance(mActivity)
            .setParams("finishUsePnRoomIssue",
                XAsonUtils.getAson()
                    .put("ewmcontent", content)
                    .put("membercode", User.get().getTenant().getMemberCode())
                    .put("assignType", 13)
                    .put("startTime",XDateUtils.getFormatToday("yyyy-MM-dd HH:mm:ss"))
                    .toString()
            )
            .executeWithNoDialog("optdata/P1012", object : OnOkGo<Ason>() {
                override fun onSuccess(result: Ason) {
                    val resCode = result.get("resCode", 0)
                    // Only resCode 1 moves on to confirmation; any other code shows resMsg and
                    // closes the loader.
                    if(resCode != null && resCode==1){
                        executetimesplit = result.get("executetimesplit", 1)
                        // Two is added to the server's count. For example, executecount 5 becomes
                        // 7, and a missing value becomes 2; executecurcount restarts at 0 for the
                        // new sequence.
                        executecount = result.get("executecount", 0) + 2
                        executecurcount = 0
                        // assignId is saved before confirming because executeDownConfirm reads it
                        // from the field.
                        assignId = result.get("assignId", "")
                        val usingmark = result.get("usingmark", 0)
                        executeDownConfirm(usingmark)
                    }else{
                        XToast.normal(result.get("resMsg",""))
                        XDialog.disLoading()
                    }
                }

                override fun onError(error: String) {
                    XDialog.disLoading()
                    XToast.normal(error)
                }

            })
    }

    internal fun executeDownConfirm(usingmark: Int) {
        // Reuses the loader opened by executeDownRequest, and sends assignType 13 with the
        // usingmark from the down response.
        XDialog.curDialog().setText("下琴准备....")
        HttpHelper.getInstance(mActivity)
            .setParams("qsd", XAsonUtils.getAson()
                .put("usingmark", usingmark)
                .put("assignType" ,13)
                .put("assignId", assignId)
                .toString())
            .executeWithNoDialog("getdata/P1023", PianoMainFragmentExecuteDownConfirmClosure(this,usingmark))

    }

    /**
     * Face-based down needs no scan and sends only the member code.
     */
    internal fun executeFaceDownRequest() {
        XDialog.getInstance(mActivity).showLoading("正在下琴...")
        HttpHelper.getInstance(mActivity)
            .setParams("faceLowerRoom", XAsonUtils.getAson()
                .put("membercode", User.get().getTenant().getMemberCode())
                .toString()
            )
            .executeData("optdata/P3027", PianoMainFragmentExecuteFaceDownRequestClosure())

    }
    // endregion
    // region 打开琴房灯 机器卡
    private fun executeOpenRequest(content: String) {
        // No loading dialog is opened here; the request goes through executeOpt.
        HttpHelper.getInstance(mActivity)
                .setParams("usePnRoomOpenDoorIssue",
                        XAsonUtils.getAson()
                                .put("ewmcontent", content)
                                .put("membercode", User.get().getTenant().getMemberCode())
                                .put("assignType", 10)
                                .put("startTime", XDateUtils.getFormatToday("yyyy-MM-dd HH:mm:ss"))
                                .toString()
                )
                .executeOpt("optdata/P1013", PianoMainFragmentExecuteOpenRequestClosure())
    }

    /**
     * Shows a confirmation dialog titled with the given text; its button callback receives this
     * fragment and the success message.
     */
    private fun executeSetTime(type:Int,title :String,msg:String){
        XDialog.getInstance(mActivity)
            .setWarm(title)
            .setOnBtnClick(PianoMainFragmentExecuteSetTimeClosure(this,msg))
            .show()
    }

    /**
     * Shows a confirmation dialog; the button callback receives this fragment, the numeric type
     * chosen by the menu entry, and the success message.
     */
    private fun executeOpenDoor(type:Int,title :String,msg:String){
        XDialog.getInstance(mActivity)
            .setWarm(title)
            .setOnBtnClick(PianoMainFragmentExecuteOpenDoorClosure(this,type,msg))
            .show()
    }

    /**
     * assigntype is the scan request code itself. For example, menu app:menus:30 calls
     * callQRCode(27), so the result arrives as code 27 and is sent as assigntype 27.
     */
    private fun executeCard(code :String ,assigntype :Int){
        HttpHelper.getInstance(mActivity)
            .setParams("jumpAssigning",
                XAsonUtils.getAson()
                    .put("ewmcontent", code)
                    .put("membercode", User.get().getTenant().getMemberCode())
                    .put("assigntype", assigntype)
                    .toString()
                )
            .executeOpt("optdata/M3002",PianoMainFragmentExecuteCardClosure())
    }

    /**
     * The scanned code is sent on its own as ewmcode, with no member code.
     */
    private fun executePiano(code: String){
        HttpHelper.getInstance(mActivity)
            .setParams("ewmcode",code)
            .executeOpt("optdata/P1067",PianoMainFragmentExecutePianoClosure())
    }
    // endregion

    private fun callQRCode(resCode :Int) {
        // Camera and storage permissions are requested together; the scanner starts only if they
        // are granted.
        AndPermission.with(mActivity)
                .permission(Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE)
                .onGranted(object :Action{
                    override fun onAction(data: List<String>?) {
                        val intent =
                            Intent(mActivity as Context, CaptureActivity::class.java)
                        val config = ZxingConfig()
                        config.isShowbottomLayout = true

                        config.isShowFlashLight = true

                        config.isFullScreenScan = true

                        intent.putExtra("zxingConfig", config)

                        activity?.startActivityForResult(intent, resCode)
                    }

                })
                .onDenied(object :Action{
                    override fun onAction(permissions:List<String>?) {
                        // On denial, the app's system settings page is opened so the user can
                        // grant the permissions, and a toast explains why scanning cannot run.
                        val packageURI = Uri.parse("package:" + mActivity.packageName)
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                        XToast.normal("没有权限无法扫描")
                    }

                })
                .start()
    }

    /**
     * Only notices whose isdlg flag is true become views; all others are skipped, so the flipper
     * can end up empty.
     */
    private fun setNotice(noticeArray: AsonArray<Ason>) {
        requireView().findViewById<ViewFlipper>(R.id.noticeView).removeAllViews()
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        for (item in noticeArray) {
            if (item.getBool("isdlg") == true) {
                val textView = TextView(mActivity as Context)
                textView.layoutParams = params
                textView.gravity = Gravity.CENTER_VERTICAL
                textView.ellipsize = TextUtils.TruncateAt.END
                textView.maxLines = 2
                textView.setTextColor(Color.parseColor("#222222"))
                textView.textSize = 14f
                textView.text = item.getString("noticecontent")
                textView.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        val notice: Notice = Notice()
                        notice.setContent(item.get("noticecontent", ""))
                        notice.setAuthor(item.get("addusername", ""))
                        // A missing addtime defaults to 0 before formatting. The notice opened
                        // here is built from list fields with typeId 0 and noticeType 0, unlike
                        // the banner's id-only notice with noticeType 1.
                        notice.setDate(XDateUtils.getDateToString(item.getLong("addtime", 0), "yyyy-MM-dd HH:mm"))
                        notice.setTypeId(0)
                        mActivity.put("noticeType", 0)
                        mActivity.put("notice", notice)
                        toggleTo(NoticeDetailFragment::class.java)
                    }

                })
                requireView().findViewById<ViewFlipper>(R.id.noticeView).addView(textView)
            }
        }
        // Auto-flip starts only with two or more notices, switching every 5000 ms; a single notice
        // stays static.
        if (requireView().findViewById<ViewFlipper>(R.id.noticeView).childCount > 1) {
            requireView().findViewById<ViewFlipper>(R.id.noticeView).flipInterval = 5000
            requireView().findViewById<ViewFlipper>(R.id.noticeView).startFlipping()
        }
    }

    /**
     * Chooses the approval page from the server's approvalType: "1" also passes the returned url,
     * "2" opens the common page without it, and any other value does nothing.
     */
    private fun getApprovalUrl( ){
        Https
                .getInstance(mActivity)
                .executeData("/zxs/getdata/getApprovalUrl", object : OnOkGo<Ason>() {
                    override fun onSuccess(result: Ason?) {
                        val url =result?.get("url") as String?

                        val approvalType = result?.get("approvalType") as String?

                        if(approvalType=="1"){
                            mActivity.put("approvalUrl", url)
                            toggleTo(PianoProgressApproveMainFragment::class.java)
                        }else if (approvalType =="2"){
                            toggleTo(PianoCommonApproveMainFragment::class.java)
                        }
                    }

                    override fun onError(error: String) {
                        XToast.normal(error)
                    }

                })
    }

    private fun showControlView(){
        // Asks for list 10036 with paramtype 116 as a single page of up to 10000 rows sorted by
        // LSID descending; the callback receives this fragment.
        var params = Ason()
        params.put("paramtype",116)
        val pages = Ason()
        pages.put("pageIndex", 1)
                .put("pageSize", 10000)
        val sort = AsonArray<Ason>()
        sort.add(
                Ason()
                        .put("sortField", "LSID")
                        .put("sortOrder", "desc")

        )
        Https.getInstance(mActivity)
                .setDefaultDialog(true)
                .setDisDialog(true)
                .setParams("queryParam", params.toString())
                .setParams("paging", pages.toString())
                .setParams("sort", sort.toString())
                .executeData("/zxs/getlist/10036", PianoMainFragmentShowControlViewClosure(this))
    }

   /**
    * Sends one device's switch, mode, temperature and wind-speed settings as JSON under
    * airConditioningControl, along with its deviceMark and typeNum 3.
    */
   internal fun control(item : PianoHVACBean) {
        val param = Ason()
        param.put("switchButton", item.switchbutton)
            .put("model", item.model)
            .put("temperature", item.temperature)
            .put("windspeed", item.windspeed)
        Https.getInstance(mActivity)
            .setDefaultDialog(true)
            .setDisDialog(true)
            .setParams("deviceMark", item.deviceMark)
            .setParams("airConditioningControl", param.toString())
            .setParams("typeNum",3)
            .executeData("/zxs/optdata/P6006", PianoMainFragmentControlClosure())
    }

}
