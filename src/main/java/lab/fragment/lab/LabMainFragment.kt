/*
 * Home screen of the lab module. It shows cached, then fresh, summary counts, notices, a banner
 * and server-driven menu groups, and it starts lab actions. Scans are launched with request codes
 * that onActivityResult routes: 1001 starts use, 1002 opens, 1003 ends use, and 26 to 28 send card
 * codes. Starting use and ending use each run a P-series request, then a P1023 confirm, sharing
 * the loading dialog and fields such as assignId. One time-unit dialog serves both scan use and
 * face use, and upType records which flow opened it.
 */
package lab.fragment.lab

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
import com.yzq.zxinglibrary.android.CaptureActivity
import com.yzq.zxinglibrary.bean.ZxingConfig
import lab.MenuHelper
import lab.R
import lab.fragment.balance.BalanceMainFragment
import lab.fragment.notice.NoticeDetailFragment
import org.json.JSONObject

/**
 * 智慧实验室首页
 */
class LabMainFragment : StatusBarTranlateFragment() {

    /**
     * Reassigned from MenuHelper.getInstance on every initMenu call.
     */
    lateinit var menuHelper: MenuHelper
    /**
     * Null until initView reads the disk cache; once set, later initView calls skip reading it
     * again.
     */
    private var cache: JSONObject? = null
    /**
     * Serves both as the request path and as part of the disk cache key.
     */
    private val cacheUrl = "getdata/getMenu"
    /**
     * Built once in initFaceUnit, and the same view is shown each time the face button opens the
     * dialog.
     */
    internal lateinit var faceSelectHelper: XViewHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_piano_main)
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener { mActivity.backTo() }
        requireView().findViewById<TextView>(R.id.title_text).text = "智慧实验室"

        // Stores roomListType 0 before switching, the same value menu entry app:menus:5 stores.
        requireView().findViewById<LinearLayout>(R.id.piano_room_free).setOnClickListener {
            mActivity.put("roomListType", 0)
            mActivity.toggleTo(LabRoomListFragment::class.java)
        }
        requireView().findViewById<LinearLayout>(R.id.piano_record_order).setOnClickListener {
            mActivity.toggleTo(LabOrderRecordFragment::class.java)
        }
        requireView().findViewById<LinearLayout>(R.id.piano_balance).setOnClickListener {
            mActivity.toggleTo(BalanceMainFragment::class.java)
        }
        requireView().findViewById<LinearLayout>(R.id.piano_record_up).setOnClickListener {
            mActivity.toggleTo(LabPlayRecordFragment::class.java)
        }
        // These request codes return through onActivityResult: 1001 use, 1003 end of use, 1002
        // open.
        requireView().findViewById<RTextView>(R.id.piano_up).setOnClickListener { callQRCode(1001) }
        requireView().findViewById<RTextView>(R.id.piano_down).setOnClickListener { callQRCode(1003) }
        requireView().findViewById<RTextView>(R.id.piano_open).setOnClickListener { callQRCode(1002) }
        requireView().findViewById<RTextView>(R.id.piano_order).setOnClickListener {
            mActivity.toggleTo(LabOrderFrontFragment::class.java)
        }
        // The position indexes bannerIds, which dealData fills in step with bannerImgs. The
        // emptiness check ignores clicks when the banner has no data. Banner notices use
        // noticeType 1, and notice lines use 0.
        requireView().findViewById<Banner>(R.id.piano_main_banner).setOnBannerListener { position ->
            if (bannerIds.isNotEmpty()) {
                val notice = Notice()
                notice.setId(bannerIds[position])
                mActivity.put("noticeType", 1)
                mActivity.put("notice", notice)
                toggleTo(NoticeDetailFragment::class.java)
            }
        }

        // Both dialogs are built here, before a scan result or a face tap can need them.
        initTimeUnit()
        initFaceUnit()

        // 先显示缓存的首页数据
        if (cache == null) {
            // The key is the app's version name, then "lab", then cacheUrl, so a new version name
            // ignores data cached under the old one.
            cache = XSPUtils.getaCache().getAsJSONObject(XUtils.getVersionName() + "lab" + cacheUrl)
            if (cache != null) {
                dealData(Ason(cache!!))
            }
        }
    }

    /**
     * Requests the home data without a dialog. On success it overwrites the same cache key and
     * redraws; on error it only toasts, leaving any cached values on screen.
     */
    override fun initData() {
        HttpHelper.getInstance(mActivity)
                .setParams("memberId", User.get().getTenant().getMemberId())
                .executeWithNoDialog(cacheUrl, object : OnOkGo<Ason>() {
                    override fun onSuccess(result: Ason) {
                        XSPUtils.getaCache().put(XUtils.getVersionName() + "lab" + cacheUrl, result.toStockJson())
                        dealData(result)
                    }

                    override fun onError(error: String) {
                        XToast.normal(error)
                    }
                })
    }

    private fun dealData(result: Ason) {
        // Counts, notices and banner images come from appIndexVO, while menus are read from the
        // top level of the result.
        val json: Ason = result.getJsonObject("appIndexVO")
        requireView().findViewById<TextView>(R.id.piano_room_free_count).text = XUtils.convertToStr(json.get("roomcount", 0))
        requireView().findViewById<TextView>(R.id.piano_record_order_count).text = XUtils.convertToStr(json.get("reservingcount", 0))
        requireView().findViewById<TextView>(R.id.piano_record_up_count).text = XUtils.convertToStr(json.get("usingcount", 0))
        // A non-empty timeunitcountStr is shown as it is; otherwise the numeric timeunitcount is
        // converted, with 0 when absent.
        if (json.get("timeunitcountStr", "") == "") {
            requireView().findViewById<TextView>(R.id.piano_balance_count).text = XUtils.convertToStr(json.get("timeunitcount", 0))
        } else {
            requireView().findViewById<TextView>(R.id.piano_balance_count).text = json.get("timeunitcountStr", "")
        }

        setNotice(json.getJsonArray<Ason>("listNotice") ?: AsonArray())

        val sysUri = User.get().getTenant().getSysUri()
        // Both lists are cleared together, so a banner position still matches its news ID.
        bannerImgs.clear()
        bannerIds.clear()
        for (item in json.getJsonArray<Ason>("listNewsImg") ?: AsonArray()) {
            // Each image URL is the tenant's system URI followed by showImgname.
            bannerImgs.add(sysUri + item.get("showImgname", ""))
            bannerIds.add(item.get("newsId", 0))
        }
        val banner = requireView().findViewById<Banner>(R.id.piano_main_banner)
        banner.setImageLoader(GlideImageLoader(R.drawable.icon_piano_main_ad))
        banner.update(bannerImgs)

        initMenu(result.getJsonArray<Ason>("menus") ?: AsonArray())
    }

    /**
     * Flipping stops while hidden and resumes when shown, but only when there are at least two
     * notices, which is the condition setNotice also uses.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        val noticeView = requireView().findViewById<ViewFlipper>(R.id.noticeView)
        if (noticeView.childCount > 1) {
            if (hidden) noticeView.stopFlipping() else noticeView.startFlipping()
        }
    }

    override fun onPageShow() {
        super.onPageShow()
        // Sets the status bar to #1788FF with alpha 0 each time the page is shown.
        StatusBarUtil.setColor(mActivity, Color.parseColor("#1788FF"), 0)
    }

    /**
     * Rebuilds the menu area from scratch on each call, so cached data followed by fresh data
     * never leaves duplicate groups.
     */
    private fun initMenu(data: AsonArray<Ason>) {
        val layoutMenus = requireView().findViewById<LinearLayout>(R.id.layout_menus)
        layoutMenus.removeAllViews()
        menuHelper = MenuHelper.getInstance()
        menuHelper.initMenu(data)
        for ((key, menus) in menuHelper.getMenus()) {
            // Groups with no menus get no section.
            if (menus.size == 0) continue
            // Each group becomes an inflated section whose title is the group key, with its items
            // in a flow layout.
            val helper = XViewHelper(mActivity as Context, R.layout.layout_piano_main_menus_layout)
            layoutMenus.addView(helper.getConvertView())
            (helper.getView(R.id.title) as TextView).text = key
            val flowLayout = helper.getView(R.id.flowLayout) as AutoFlowLayout
            flowLayout.setAdapter(object : FlowAdapter<Menu>(menus) {
                override fun getView(position: Int): View {
                    val itemHelper = XViewHelper(mActivity as Context, R.layout.layout_piano_main_menus_item)
                    itemHelper.setText(R.id.text, mList[position]!!.getName())
                    itemHelper.setTmage(R.id.image, mList[position]!!.getImg())
                    return itemHelper.getConvertView()
                }
            })
            flowLayout.setOnItemClickListener(object : AutoFlowLayout.OnItemClickListener<Menu> {
                override fun onItemClick(view: View, position: Int, item: Menu) {
                    turnTo(item)
                }
            })
        }
    }

    // 菜单分发：全体操作先确认，扫码类先扫码，其余写好各界面读取的参数后打开
    private fun turnTo(item: Menu) {
        // Door and light actions, and the three card scans, return at once. Other listed values
        // only store a parameter for the next screen and then fall through. Values not listed fall
        // through unchanged.
        when (item.getValue()) {
            "app:menus:12" -> return executeOpenDoor(8, "确定打开所有实验室？", "执行成功")
            "app:menus:13" -> return executeOpenDoor(18, "确定执行应急常开？", "执行成功")
            "app:menus:14" -> return executeOpenDoor(19, "确定执行应急恢复？", "执行成功")
            "app:menus:27" -> return executeOpenDoor(29, "确定打开所有灯？", "执行成功")
            "app:menus:28" -> return executeOpenDoor(30, "确定关闭所有灯？", "执行成功")
            "app:menus:29" -> return callQRCode(26)
            "app:menus:30" -> return callQRCode(27)
            "app:menus:31" -> return callQRCode(28)
            "app:menus:5" -> mActivity.put("roomListType", 0)
            "app:menus:11" -> mActivity.put("roomListType", 7)
            "app:menus:16" -> mActivity.put("roomListType", 20)
            "app:menus:18" -> mActivity.put("roomListType", 21)
            "app:menus:24" -> mActivity.put("roomListType", 1)
            "app:menus:25" -> mActivity.put("roomListType", 15)
            "app:menus:26" -> mActivity.put("roomListType", 16)
            "app:menus:33" -> mActivity.put("roomListType", 34) // the fan types of the piano twin's room list
            "app:menus:34" -> mActivity.put("roomListType", 35)
            "app:menus:4" -> mActivity.put("noticeIndex", 2)
            "app:menus:7" -> mActivity.put("noticeIndex", 1)
            "app:menus:8" -> mActivity.put("noticeIndex", 0)
            "app:menus:19" -> mActivity.put("reviewsType", "92")
            "app:menus:22" -> mActivity.put("reviewsType", "162")
        }
        // Cloud-type items pass the whole Menu to the next screen.
        if (item.getType() == "cloud") {
            mActivity.put("menuItem", item)
        }
        // Items without a target fragment only show a "not yet available" toast.
        if (item.getGo() != null) {
            mActivity.toggleTo(item.getGo())
        } else {
            XToast.normal("暂未开放")
        }
    }

    /**
     * These two lists are kept parallel: index i of both describes the same banner slide.
     */
    private val bannerImgs = ArrayList<String>()
    private val bannerIds = ArrayList<Int>()

    /**
     * Built once in initTimeUnit and reused by every showTimeUnit call.
     */
    internal lateinit var timeUnitHelper: XViewHelper
    /**
     * The last code scanned with request 1001; executeUpRequest sends it after a duration is
     * chosen.
     */
    internal var content = ""
    /**
     * Defaults to 1.0. It is set from the chosen duration, or to 0.0 when the tenant does not show
     * time selection.
     */
    internal var timeunit = 1.0f
    /**
     * These fields go into every use request exactly as they stand when it is built.
     */
    internal var specialruleId = 0
    internal var isforce: Boolean = false
    internal var useModel: Int = 0
    internal var timelong: Int = 0
    internal var epainoDevicemark: String = ""
    internal var assignId: String = ""
    /**
     * Set just before showTimeUnit, so the duration click handler knows which flow to continue.
     */
    private var upType = 0 // 0 扫码使用，1 扫脸使用
    /**
     * The end-of-use response sets these before the confirm step. For example, an executecount of
     * 10 from the server is stored as 12, with executecurcount reset to 0.
     */
    internal var executecurcount: Int = 0
    internal var executetimesplit: Int = 1
    internal var executecount: Int = 20

    private fun initTimeUnit() {
        timeUnitHelper = XViewHelper(mActivity as Context, R.layout.layout_dialog_piano_time_unit)
        timeUnitHelper.setText(R.id.title, "选择时长")
        val items = User.get().getTenant().getTimeUnit()
        val layout = timeUnitHelper.getView(R.id.flowLayout) as LinearLayout
        var itemLayout: LinearLayout? = null
        // Durations are laid out four per row; for example, six items give one row of four and one
        // row of two, and each of the two takes half the width.
        for (i in items.indices) {
            if (i % 4 == 0) {
                itemLayout = LinearLayout(mActivity as Context)
                itemLayout.orientation = LinearLayout.HORIZONTAL
                itemLayout.layoutParams = LinearLayout.LayoutParams(-1, -2)
                layout.addView(itemLayout)
            }
            val item = items[i]
            val itemHelper = XViewHelper(mActivity as Context, R.layout.layout_item_time_unit)
            // Zero width with weight 1 gives each cell an equal share of its row.
            itemHelper.convertView.layoutParams = LinearLayout.LayoutParams(0, -2, 1f)
            itemHelper.convertView.tag = item
            (itemHelper.getView(R.id.text) as TextView).text = item
            itemHelper.convertView.setOnClickListener {
                XDialog.dismiss()
                // In the scan flow the duration is sent with the stored code. In the face flow it
                // is saved to preferences with faceType 0 before the face screen opens.
                if (upType == 0) {
                    timeunit = XUtils.convertToFloat(item)
                    executeUpRequest(content)
                } else {
                    XSPUtils.put("faceUnit", XUtils.convertToFloat(item))
                    XSPUtils.put("faceType", 0)
                    toggleTo(LabFaceFragment::class.java)
                }
            }
            // itemLayout is never null here, because index 0 always creates the first row.
            itemLayout!!.addView(itemHelper.convertView)
        }
    }

    private fun initFaceUnit() {
        faceSelectHelper = XViewHelper(mActivity as Context, R.layout.layout_dialog_face_select)
        // In face use, the duration dialog appears only when the tenant shows time selection;
        // otherwise faceUnit 0 is saved.
        faceSelectHelper.getView<View>(R.id.piano_up).setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(view: View) {
                XDialog.dismiss()
                if (User.get().getTenant().isTimeselectshow()) {
                    upType = 1
                    showTimeUnit()
                } else {
                    XSPUtils.put("faceUnit", 0)
                    XSPUtils.put("faceType", 0)
                    toggleTo(LabFaceFragment::class.java)
                }
            }
        })
        faceSelectHelper.getView<View>(R.id.piano_down).setOnClickListener(LabMainFragmentInitFaceUnitClosure2(this))

        val face = requireView().findViewById<RTextView>(R.id.piano_face)
        // The face button is shown and wired only when the tenant has the face data module.
        if (User.get().getTenant().isFacedatamodule()) {
            face.visibility = View.VISIBLE
            face.setOnClickListener {
                XDialog.getInstance(mActivity)
                        .setCustomView(faceSelectHelper.getConvertView())
                        .setOutSideClickDismiss(true)
                        .show()
            }
        } else {
            face.visibility = View.GONE
        }
    }

    private fun showTimeUnit() {
        XDialog.getInstance(mActivity)
                .setCustomView(timeUnitHelper.getConvertView())
                .setOutSideClickDismiss(true)
                .show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A missing intent, or one without "codedContent", ends handling here, for example when a
        // scan is cancelled.
        val code = data?.getStringExtra("codedContent") ?: return
        when (requestCode) {
            // Code 1001 keeps the scanned content. Then it either asks for a duration with upType
            // 0, or sends at once with timeunit 0.0.
            1001 -> {
                content = code
                if (User.get().getTenant().isTimeselectshow()) {
                    upType = 0
                    showTimeUnit()
                } else {
                    timeunit = 0.0f
                    executeUpRequest(content)
                }
            }
            1002 -> executeOpenRequest(code)
            1003 -> executeDownRequest(code)
            // The request code itself is passed on as the card assign type.
            26, 27, 28 -> executeCard(code, requestCode)
        }
    }

    // region 扫码使用
    internal fun executeUpRequest(content: String) {
        // The loading dialog is opened here, and executeWithNoDialog adds none of its own, so the
        // confirm step can change this same dialog's text.
        XDialog.getInstance(mActivity).showLoading("使用申请中...")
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
                        .toString())
                .executeWithNoDialog("optdata/P1011", LabMainFragmentExecuteUpRequestClosure(this, content))
    }

    /**
     * Changes the text of the dialog that XDialog.curDialog returns, so it expects the loading
     * dialog opened for the request to still be showing. It sends assignType 12 with the usingmark
     * it is given and the current assignId.
     */
    internal fun executeUpConfirm(usingmark: Int) {
        XDialog.curDialog().setText("使用准备....")
        HttpHelper.getInstance(mActivity)
                .setParams("qsd", XAsonUtils.getAson()
                        .put("usingmark", usingmark)
                        .put("assignType", 12)
                        .put("assignId", assignId)
                        .toString())
                .executeWithNoDialog("getdata/P1023", LabMainFragmentExecuteUpConfirmClosure(this, usingmark))
    }
    // endregion

    // region 扫码退结
    private fun executeDownRequest(content: String) {
        XDialog.getInstance(mActivity).showLoading("正在请求退结...")
        HttpHelper.getInstance(mActivity)
                .setParams("finishUsePnRoomIssue", XAsonUtils.getAson()
                        .put("ewmcontent", content)
                        .put("membercode", User.get().getTenant().getMemberCode())
                        .put("assignType", 13)
                        .put("startTime", XDateUtils.getFormatToday("yyyy-MM-dd HH:mm:ss"))
                        .toString())
                .executeWithNoDialog("optdata/P1012", object : OnOkGo<Ason>() {
                    override fun onSuccess(result: Ason) {
                        // Only resCode 1 moves on to the confirm step. Any other code toasts
                        // resMsg and closes the loading dialog.
                        if (result.get("resCode", 0) == 1) {
                            executetimesplit = result.get("executetimesplit", 1)
                            // Two is added to the server's count. When the count is missing, 0
                            // becomes 2.
                            executecount = result.get("executecount", 0) + 2
                            executecurcount = 0
                            // assignId is stored before executeDownConfirm is called, because the
                            // confirm request sends it.
                            assignId = result.get("assignId", "")
                            executeDownConfirm(result.get("usingmark", 0))
                        } else {
                            XToast.normal(result.get("resMsg", ""))
                            XDialog.disLoading()
                        }
                    }

                    override fun onError(error: String) {
                        // On a network error the loading dialog is closed before the toast, just
                        // as on a failed resCode.
                        XDialog.disLoading()
                        XToast.normal(error)
                    }
                })
    }

    /**
     * Mirrors executeUpConfirm with assignType 13, reusing the end-of-use loading dialog.
     */
    internal fun executeDownConfirm(usingmark: Int) {
        XDialog.curDialog().setText("退结准备....")
        HttpHelper.getInstance(mActivity)
                .setParams("qsd", XAsonUtils.getAson()
                        .put("usingmark", usingmark)
                        .put("assignType", 13)
                        .put("assignId", assignId)
                        .toString())
                .executeWithNoDialog("getdata/P1023", LabMainFragmentExecuteDownConfirmClosure(this, usingmark))
    }

    /**
     * Ends face use by member code alone and shows its own loading text; no scanned content is
     * needed.
     */
    internal fun executeFaceDownRequest() {
        XDialog.getInstance(mActivity).showLoading("正在退结...")
        HttpHelper.getInstance(mActivity)
                .setParams("faceLowerRoom", XAsonUtils.getAson()
                        .put("membercode", User.get().getTenant().getMemberCode())
                        .toString())
                .executeData("optdata/P3027", LabMainFragmentExecuteFaceDownRequestClosure())
    }
    // endregion

    // region 扫码开门/开灯、全体操作、机器卡
    private fun executeOpenRequest(content: String) {
        // Sends assignType 10 through executeOpt. No loading dialog is opened beforehand here.
        HttpHelper.getInstance(mActivity)
                .setParams("usePnRoomOpenDoorIssue", XAsonUtils.getAson()
                        .put("ewmcontent", content)
                        .put("membercode", User.get().getTenant().getMemberCode())
                        .put("assignType", 10)
                        .put("startTime", XDateUtils.getFormatToday("yyyy-MM-dd HH:mm:ss"))
                        .toString())
                .executeOpt("optdata/P1013", LabMainFragmentExecuteOpenRequestClosure())
    }

    /**
     * Asks for confirmation with the given title. The type and success message go to the click
     * handler.
     */
    private fun executeOpenDoor(type: Int, title: String, msg: String) {
        XDialog.getInstance(mActivity)
                .setWarm(title)
                .setOnBtnClick(LabMainFragmentExecuteOpenDoorClosure(this, type, msg))
                .show()
    }

    /**
     * assigntype is the scan request code, 26, 27 or 28, as routed by onActivityResult.
     */
    private fun executeCard(code: String, assigntype: Int) {
        HttpHelper.getInstance(mActivity)
                .setParams("jumpAssigning", XAsonUtils.getAson()
                        .put("ewmcontent", code)
                        .put("membercode", User.get().getTenant().getMemberCode())
                        .put("assigntype", assigntype)
                        .toString())
                .executeOpt("optdata/M3002", LabMainFragmentExecuteCardClosure())
    }
    // endregion

    private fun callQRCode(resCode: Int) {
        // Needs camera and storage permissions. If they are granted, the scanner opens with the
        // given request code; if they are denied, the app's settings page opens with a toast.
        AndPermission.with(mActivity)
                .permission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
                .onGranted(object : Action {
                    override fun onAction(data: List<String>) {
                        val intent = Intent(mActivity as Context, CaptureActivity::class.java)
                        val config = ZxingConfig()
                        config.isShowbottomLayout = true
                        config.isShowFlashLight = true
                        config.isFullScreenScan = true
                        intent.putExtra("zxingConfig", config)
                        // The scan is started through the host activity with the caller's request
                        // code.
                        activity?.startActivityForResult(intent, resCode)
                    }
                })
                .onDenied(object : Action {
                    override fun onAction(permissions: List<String>) {
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + mActivity.packageName))
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                        XToast.normal("没有权限无法扫描")
                    }
                })
                .start()
    }

    private fun setNotice(noticeArray: AsonArray<Ason>) {
        val noticeView = requireView().findViewById<ViewFlipper>(R.id.noticeView)
        noticeView.removeAllViews()
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        for (item in noticeArray) {
            // Only notices with isdlg true get a line; the others are skipped.
            if (!item.get("isdlg", false)) continue
            val textView = TextView(mActivity as Context)
            textView.layoutParams = params
            textView.gravity = Gravity.CENTER_VERTICAL
            textView.ellipsize = TextUtils.TruncateAt.END
            textView.maxLines = 2
            textView.setTextColor(Color.parseColor("#222222"))
            textView.textSize = 14f
            textView.text = item.get("noticecontent", "")
            textView.setOnClickListener {
                val notice = Notice()
                notice.setContent(item.get("noticecontent", ""))
                notice.setAuthor(item.get("addusername", ""))
                // A missing addtime defaults to 0 before formatting.
                notice.setDate(XDateUtils.getDateToString(item.get("addtime", 0L), "yyyy-MM-dd HH:mm"))
                notice.setTypeId(0)
                mActivity.put("noticeType", 0)
                mActivity.put("notice", notice)
                toggleTo(NoticeDetailFragment::class.java)
            }
            noticeView.addView(textView)
        }
        // With zero or one notice nothing flips; two or more rotate every 5000 ms.
        if (noticeView.childCount > 1) {
            noticeView.flipInterval = 5000
            noticeView.startFlipping()
        }
    }
}
