/*
 * Serves as the OA home screen: initView wires the title bar and shortcut tiles so each tile
 * switches to its sub-fragment, and initData posts the current user's tenant fields to
 * "/zxs/getData/OaManager". The response fills the four badge counters, stores fileUrl on the
 * activity, feeds setNotice and then initMenu, which builds one titled flow section per menu group
 * held by the shared MenuHelper. Check-in runs getWIFI, then the location permission request, then
 * a Wi-Fi dialog, and on confirm checkIn posts the BSSID. onCreate must set the layout first,
 * because every later step, the network callbacks included, reaches the widgets through view!!.
 */
package oa.fragment

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.net.wifi.WifiManager
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewFlipper

import base.base.StatusBarTranlateFragment
import base.bean.main.User
import base.bean.piano.Menu
import base.http.Https
import base.http.OnOkGo

import com.afollestad.ason.Ason
import com.afollestad.ason.AsonArray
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
import com.zhl.cbdialog.CBDialogBuilder

import oa.MenuHelper
import oa.R
import oa.fragment.notice.OaNoticeMainFragment
import oa.fragment.progress.OaProgressApproveMainFragment
import oa.fragment.progress.OaProgressRequestMainFragment
import oa.fragment.schedule.OaScheduleMainFragment
import oa.fragment.task.OaTaskMainFragment
import oa.fragment.user.OaUserMainFragment
import oa.utils.WIFIManager

/**
 * OA主页
 */
class OaMainFragment : StatusBarTranlateFragment() {

    /**
     * Menu value read from the "specify_menu" preference on each initMenu call; an empty string
     * means no menu is opened automatically.
     */
    private var specify_menu:String = ""

    /**
     * Fetched on first use and shared; initMenu hands it the server array and then reads its menus
     * map, which groups Menu lists by section name.
     */
    private val menuHelper: MenuHelper by lazy { MenuHelper.getInstance() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_oa_main)
    }

    override fun onPageShow() {
        super.onPageShow()
        // The status bar colour is set again each time the page shows, so it is restored after a
        // sub-page changes it.
        StatusBarUtil.setColor(mActivity, Color.parseColor("#1788FF"), 0)
    }

    override fun initView() {

        view!!.findViewById<LinearLayout>(R.id.title_back).setOnClickListener {
            mActivity.backTo()
        }
        view!!.findViewById<TextView>(R.id.title_text).text = "OA管理"

        // 日程安排
        view!!.findViewById<RTextView>(R.id.oa_schedule).setOnClickListener {
            toggleTo(OaScheduleMainFragment::class.java)
        }
        // 个人管理
        view!!.findViewById<RTextView>(R.id.oa_user).setOnClickListener {
            toggleTo(OaUserMainFragment::class.java)
        }
        // 打卡签到
        view!!.findViewById<RTextView>(R.id.oa_checkin).setOnClickListener {
            // Check-in opens no fragment; it starts the Wi-Fi and permission flow in getWIFI.
            getWIFI()
        }
        // 审批
        view!!.findViewById<LinearLayout>(R.id.oa_main_approve).setOnClickListener {
            toggleTo(OaProgressApproveMainFragment::class.java)
        }
        // 任务
        view!!.findViewById<LinearLayout>(R.id.oa_main_task).setOnClickListener {
            toggleTo(OaTaskMainFragment::class.java)
        }
        // 申请
        view!!.findViewById<LinearLayout>(R.id.oa_main_request).setOnClickListener {
            toggleTo(OaProgressRequestMainFragment::class.java)
        }
        // 公告
        view!!.findViewById<LinearLayout>(R.id.oa_main_notice).setOnClickListener {
            toggleTo(OaNoticeMainFragment::class.java)
        }

    }

    private fun initMenu(menuArray:AsonArray<Ason>){

        // Clearing first means a second initData response replaces the menu sections instead of
        // adding to them.
        view!!.findViewById<LinearLayout>(R.id.layout_menus).removeAllViews()

        menuHelper.initMenu(menuArray)

        // The preference is read twice; a non-empty value is kept, anything else resets the field
        // to "".
        if(XSPUtils.get("specify_menu","") as String != ""){
            specify_menu = XSPUtils.get("specify_menu","") as String
        }else{
            specify_menu = ""
        }
        // All three specify_ keys are deleted right after the read, so the jump below happens once
        // per stored request and a later reload does not repeat it.
        XSPUtils.delete("specify_typeId")
        XSPUtils.delete("specify_sysId")
        XSPUtils.delete("specify_menu")
        if (specify_menu != ""){
            // Every menu in every group whose value equals specify_menu is opened through turnTo;
            // if two menus share that value, both are toggled in turn and the last one called ends
            // on screen.
            for (info in menuHelper.menus){
                for (m in info.value){
                    if (m.value == specify_menu){
                        turnTo(m)
                    }
                }
            }
        }

        // Groups whose list is null or empty are skipped, so they get no title and no empty
        // section.
        for (name in menuHelper.menus.keys) {
            val list = menuHelper.menus[name]
            if (list != null && list.size != 0) {
                val helper = XViewHelper(mActivity, R.layout.layout_oa_main_menus_layout)
                view!!.findViewById<LinearLayout>(R.id.layout_menus).addView(helper.convertView)
                helper.getView<TextView>(R.id.title).text = name
                val flowLayout = helper.getView<AutoFlowLayout>(R.id.flowLayout)
                flowLayout.setAdapter(object : FlowAdapter<Menu>(menuHelper.menus[name]) {

                    override fun getView(position: Int): View {
                        // A new item view is inflated for each position, holding the menu's name
                        // and its img.
                        val helper = XViewHelper(mActivity, R.layout.layout_oa_main_menus_item)
                        helper.setText(R.id.text, mList[position]!!.name)
                        helper.setTmage(R.id.image, mList[position]!!.img)
                        return helper.convertView
                    }
                })
                flowLayout.setOnItemClickListener(object : AutoFlowLayout.OnItemClickListener<Menu> {
                    // This repeats turnTo: a menu of type "cloud" is first stored on the activity
                    // under "menuItem", and a menu whose go is null shows the "not open yet" toast
                    // instead of switching.
                    override fun onItemClick(view: View, position: Int, menu: Menu?) {
                        if (menu!!.type == "cloud")
                            mActivity.put("menuItem", menu)
                        if (menu.go != null)
                            mActivity.toggleTo(menu.go)
                        else
                            XToast.normal("暂未开放")
                    }
                })
            }
        }
    }

    /**
     * Shared by the automatic jump; the activity receives "menuItem" before toggleTo, so the
     * target page can read it when it opens.
     */
    private fun turnTo(menu: Menu){
        if (menu.type == "cloud")
            mActivity.put("menuItem", menu)
        if (menu.go != null)
            mActivity.toggleTo(menu.go)
        else
            XToast.normal("暂未开放")
    }

    /**
     * 获取wifi对象
     */
    private fun getWIFI() {
        // When this check is false, only the toast at the else branch is shown and no permission
        // is requested.
        if (WIFIManager.isOpen(mActivity)) {
            AndPermission.with(mActivity)
                    .permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                    .onGranted(object : Action {
                        override fun onAction(permissions: MutableList<String>?) {
                            // Connection info is read only inside the granted callback, after both
                            // fine and coarse location permissions are held.
                            val wifiManager = mActivity!!.application.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                            val wifiInfo = wifiManager.connectionInfo
                            // The SSID has its quotes stripped, so "\"Office\"" shows as Office,
                            // and the BSSID is shown as the address.
                            XDialog.getInstance(mActivity)
                                    .setWarm("当前Wi-Fi为：" + wifiInfo.ssid.replace("\"", "") + "\n地址：" + wifiInfo.bssid)
                                    .setTitle("Wi-Fi 信息")
                                    .setCancelBtn("取消")
                                    .setConfirmBtn("确定")
                                    .setBtnClickDismiss(true)
                                    .setOnBtnClick(object : CBDialogBuilder.onDialogbtnClickListener {
                                        override fun onDialogbtnClick(context: Context?, dia: Dialog?, which: Int) {
                                            // Only which == 0 counts as confirm; any other value
                                            // closes the dialog without checking in. A null BSSID
                                            // means no Wi-Fi connection, so no request is sent.
                                            if (which == 0) {
                                                if (wifiInfo.bssid != null) {
                                                    // 进行打卡
                                                    checkIn(wifiInfo.bssid)
                                                } else {
                                                    XToast.normal("未连接Wi-Fi，无法打卡")
                                                }
                                            }
                                        }
                                    })
                                    .show()
                        }
                    }).onDenied(object : Action {
                        override fun onAction(permissions: MutableList<String>?) {
                            XToast.normal("需要定位权限")
                        }
                    }).start()
        } else {
            XToast.normal("请先打开GPS定位")
        }
    }

    /**
     * 打卡
     * @param address 地址
     */
    fun checkIn(address: String) {
        // The body is one "attendRecordVo" parameter holding JSON with the member id and, as
        // modeValue, the BSSID taken from the dialog.
        val json = Ason()
        json.put("userId", User.get().tenant.memberId)
        json.put("modeValue", address)
        Https.getInstance(mActivity).setParams("attendRecordVo",json.toString())
                .executeData("/hr/attendanceByUId",object : OnOkGo<Ason>() {
                    override fun onSuccess(result: Ason) {
                        // The server's "mes" text, or "" when it is missing, is shown in a dialog
                        // whose cancel button text is empty.
                        XDialog.getInstance(mActivity).setWarm(result.get("mes", ""))
                            .setCancelBtn("").setConfirmBtn("确定").setBtnClickDismiss(true).show()
                    }

                    override fun onError(error: String) {
                        XToast.normal(error)
                    }
                })
    }

    override fun initData() {
        // Five tenant fields of the logged-in User go out as a JSON string under the single
        // parameter "params".
        val json = Ason();
        json.put("userName", User.get().tenant.userName)
        json.put("userId", User.get().tenant.memberId)
        json.put("tenantId",User.get().tenant.tenantId)
        json.put("deptName",User.get().tenant.deptName)
        json.put("principalRole",User.get().tenant.principalRole)
        Https.getInstance(mActivity).setParams("params",json.toString())
            .executeData("/zxs/getData/OaManager",object : OnOkGo<Ason>() {
            override fun onSuccess(result: Ason) {
                // The four counts come from dto; for example taskQty goes to the task badge
                // through XUtils.convertToStr.
                val dto = result.getJsonObject("dto")
                val taskCount = dto.getInt("taskQty")
                val requestCount = dto.getInt("applyQty")
                val approveCount = dto.getInt("approvalQty")
                val noticeCount = dto.getInt("messageQty")

                view!!.findViewById<TextView>(R.id.oa_main_approve_count).text = XUtils.convertToStr(approveCount)
                view!!.findViewById<TextView>(R.id.oa_main_notice_count).text = XUtils.convertToStr(noticeCount)
                view!!.findViewById<TextView>(R.id.oa_main_request_count).text = XUtils.convertToStr(requestCount)
                view!!.findViewById<TextView>(R.id.oa_main_task_count).text = XUtils.convertToStr(taskCount)

                // fileUrl is stored on the activity, with "" when the field is missing.
                mActivity.put("fileUrl",dto.get("fileUrl", ""))
                // 设置公告信息
                val notices = dto.getJsonArray("listNotice")
                // Notices are built before the menus; initMenu may call toggleTo, which would
                // leave this page.
                setNotice(notices)
                // 设置菜单信息
                val menuArray = result.getJsonArray("menus")
                initMenu(menuArray)
            }

            override fun onError(error: String) {
                XToast.normal(error)
            }

        })
    }

    /**
     * 设置公告信息
     */
    private fun setNotice(notices: AsonArray<Ason>){
        // Clearing the flipper stops a reload from stacking duplicate notices.
        view!!.findViewById<ViewFlipper>(R.id.noticeView).removeAllViews()
        // One LayoutParams object is reused for every notice view, making each fill the flipper.
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT)
        for (notice in notices){
            // Only notices whose isDlg flag is true get a view; the others are ignored.
            val isDlg = notice.getBool("isDlg")
            if (isDlg){
                val textView = TextView(mActivity)
                textView.layoutParams = params
                textView.gravity = Gravity.CENTER_VERTICAL
                textView.ellipsize = TextUtils.TruncateAt.END
                textView.maxLines = 2
                textView.setTextColor(Color.parseColor("#222222"))
                textView.textSize = 14f
                textView.text = notice.getString("noticeContent")
                view!!.findViewById<ViewFlipper>(R.id.noticeView).addView(textView)
            }
        }
        // Flipping starts only with two or more notices, each shown for 5000 ms; a single notice
        // stays still and none leaves the flipper empty.
        if (view!!.findViewById<ViewFlipper>(R.id.noticeView).childCount>1){
            view!!.findViewById<ViewFlipper>(R.id.noticeView).flipInterval = 5000
            view!!.findViewById<ViewFlipper>(R.id.noticeView).startFlipping()
        }
    }

}
