/*
 * Shows the signed-in user's profile page. initView fills the header, phone, name, cache size and
 * version from the cached User, and wires each row to another screen, a web page, the system
 * app-settings page or a cache-clear prompt. initData fetches the profile from users/get_users,
 * copies it into User, saves it with User.update and redraws the head image, phone and name. For
 * WeChat accounts with no bound phone, a row opens a dialog built on phoneBindHelper: send_code
 * checks the number and calls sendYzm, and confirm calls bindPhone, which validates the input and
 * posts to users/bind/phone. onResume syncs the notification switch.
 */
package main.user

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.NotificationManagerCompat
import base.base.StatusBarTranlateFragment
import base.bean.main.User
import base.http.Https
import base.http.OnOkGo
import com.afollestad.ason.Ason
import com.base.utils.XSPUtils
import com.base.utils.XUtils
import com.base.utils.XViewHelper
import com.base.views.XDialog
import com.base.views.XToast
import com.bumptech.glide.Glide
import main.R
import main.main.WebActivity
import main.tools.CacheDataManager
import vn.luongvo.widget.iosswitchview.SwitchView

class UserFragment : StatusBarTranlateFragment() {
    /**
     * sendYzm posts a code request only while this is 0; any other value skips the request.
     */
    var downCount = 0
    var aa=2
    // View of the dialog that binds a phone number to a WeChat account
    internal val phoneBindHelper by lazy { XViewHelper(mActivity, R.layout.layout_user_bind_phone_wx) }
    /**
     * The number the code request was made for. bindPhone refuses to bind unless the typed number
     * equals it, and sends it as phonecode.
     */
    var curPhone = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_main_user)
        mActivity.statusBarTextImgColor(false)
    }

    override fun initView() {
        // The URL is loaded only when it is non-empty; otherwise the head view keeps its current
        // image until initData loads the default drawable.
        if (!TextUtils.isEmpty(User.get().headImage)) {
            Glide.with(mActivity).load(User.get().headImage).into(requireView().findViewById<ImageView>(R.id.user_main_head))

        }

        requireView().findViewById<TextView>(R.id.user_main_tel).text = User.get().phone
        requireView().findViewById<TextView>(R.id.user_main_name).text = User.get().userName
        // This label is computed again after a cache clear, so it shows the new size.
        requireView().findViewById<TextView>(R.id.user_main_clean_text).text=CacheDataManager.getTotalCacheSize(mActivity)
        requireView().findViewById<TextView>(R.id.version_name).text = "v" + XUtils.getVersionName()
        requireView().findViewById<TextView>(R.id.testVersion).text =  ""

        // The bind row is shown only for WeChat accounts that are not yet bound; bindPhone hides
        // it again after a successful bind.
        if (!User.get().isBind&&User.get().isWx){
            requireView().findViewById<LinearLayout>(R.id.setphone_text_ll).visibility=View.VISIBLE
        }

        requireView().findViewById<TextView>(R.id.setphone_text).setOnClickListener {
            showBind()
        }

        requireView().findViewById<LinearLayout>(R.id.user_main_exit).setOnClickListener(UserFragmentInitViewClosure2(this))
        requireView().findViewById<LinearLayout>(R.id.user_main_face).setOnClickListener(UserFragmentInitViewClosure3(this))
        requireView().findViewById<LinearLayout>(R.id.user_main_safe).setOnClickListener { mActivity.turnTo(UserSafeActivity::class.java) }
        requireView().findViewById<LinearLayout>(R.id.user_main_feed_back).setOnClickListener { mActivity.turnTo(UserFeedbackMainActivity::class.java) }
        //用户注销
        requireView().findViewById<LinearLayout>(R.id.user_main_logout).setOnClickListener { mActivity.turnTo(UserLogoutActivity::class.java) }

        // Each web row stores a title under web_name and an address under web_url, and only then
        // starts WebActivity.
        requireView().findViewById<LinearLayout>(R.id.user_main_suggest).setOnClickListener {
            XSPUtils.put("web_name","隐私条例")
            XSPUtils.put("web_url","http://www.company-privacy.example/privacy.html")
            mActivity.turnTo(WebActivity::class.java)
        }
        requireView().findViewById<LinearLayout>(R.id.user_main_suggest_withdraw).setOnClickListener(UserFragmentInitViewClosure8(this))
        requireView().findViewById<LinearLayout>(R.id.user_main_us).setOnClickListener {
            XSPUtils.put("web_name","关于我们")
            XSPUtils.put("web_url","http://company-site.example/mobile")
            mActivity.turnTo(WebActivity::class.java)
        }
        requireView().findViewById<LinearLayout>(R.id.user_main_help).setOnClickListener {
            XSPUtils.put("web_name","帮助")
            XSPUtils.put("web_url","http://company-site.example/mobile")
            mActivity.turnTo(WebActivity::class.java)
        }
        requireView().findViewById<ImageView>(R.id.user_main_head).setOnClickListener { mActivity.turnTo(UserHeadActivity::class.java) }
        requireView().findViewById<ImageView>(R.id.user_main_more).setOnClickListener {
                mActivity.turnTo(UserInfoActivity::class.java)
        }
        // Opens the app's system settings page, where notifications can be toggled
        requireView().findViewById<SwitchView>(R.id.user_main_class).setOnCheckedChangeListener { toggleButton, isChecked ->
            val intent= Intent()
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.action="android.settings.APPLICATION_DETAILS_SETTINGS"
            intent.data= Uri.fromParts("package",mActivity.packageName,null)
            // isChecked is not used here; onResume sets the switch from the real notification
            // state when the user comes back.
            startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(R.id.user_main_clean).setOnClickListener {
            XDialog.getInstance(mActivity).setWarm("确定清除缓存？").setOnBtnClick { context, dialog, btnId ->
                if (btnId==0) {
                    CacheDataManager.clearAllCache(mActivity)
                    Toast.makeText(mActivity, "清理完成", Toast.LENGTH_SHORT).show()
                    requireView().findViewById<TextView>(R.id.user_main_clean_text).text=CacheDataManager.getTotalCacheSize(mActivity)
                }
            }.show()
        }
    }

    private fun showBind() {
        // setOnClickListener replaces the earlier handler, so reopening the dialog does not add a
        // second one.
        val tv = phoneBindHelper.getView(com.seul8660.ysl.R.id.send_code) as TextView
        tv.setOnClickListener {
            val tvPhone = phoneBindHelper.getView(R.id.phone_number) as TextView
            // Only the length is checked: a 10-character entry shows the toast, while any 11
            // characters, digits or not, go on to sendYzm.
            if (tvPhone.text.toString().length != 11) {
                XToast.normal("请先输入正确的手机号码")
            } else {
                sendYzm()
            }
        }
        // phoneBindHelper is lazy, so every opening reuses the same view, and text typed earlier
        // is still there.
        XDialog.getInstance(mActivity).setCustomView(phoneBindHelper.convertView).setCancelBtn("取消").setConfirmBtn("确定").setBtnClickDismiss(true).setOnBtnClick { context, dialog, index ->
            if (index == 0) {
                bindPhone()
            }
        }.show()
    }

    private fun sendYzm() {
        if (downCount == 0)
            Https.getInstance(mActivity).setParams("phonecode", (phoneBindHelper.getView(R.id.phone_number) as TextView).text.toString()).setDefaultDialog(false).executeCloud("users/code_phone", UserFragmentSendYzmClosure(this))
    }

    private fun bindPhone() {
        // phone takes the field, and the local curPhone takes the typed number. For example, if
        // the field is 13800000000 and 13800000001 is typed, the toast shows and nothing is sent.
        val phone = curPhone
        val curPhone = (phoneBindHelper.getView(R.id.phone_number) as TextView).text.toString()
        if (phone != curPhone) {
            XToast.normal("修改手机号后请重新获取验证码")
            return
        }
        // The checks run in order: number matches, password not empty, code not empty, both
        // passwords equal. The first one that fails shows a toast and returns.
        val psw = (phoneBindHelper.getView(R.id.pass_word) as TextView).text.toString()
        if (psw == "") {
            XToast.normal("请输入登录密码")
            return
        }
        val code = (phoneBindHelper.getView(com.seul8660.ysl.R.id.tel_yzm) as TextView).text.toString()
        if (code == "") {
            XToast.normal("请输入验证码")
            return
        }
        val psw1 = (phoneBindHelper.getView(R.id.pass_word) as TextView).text.toString()
        val psw2 = (phoneBindHelper.getView(R.id.pass_word_again) as TextView).text.toString()
        if (psw1 != psw2) {
            XToast.normal("两次输入的登录密码不一样")
            return
        }
        // this.curPhone is sent, which at this point equals the typed number because of the first
        // check.
        Https.getInstance(mActivity).setParams("phonecode", this.curPhone).setParams("password", (phoneBindHelper.getView(R.id.pass_word) as TextView).text.toString()).setParams("code", (phoneBindHelper.getView(com.seul8660.ysl.R.id.tel_yzm) as TextView).text.toString()).executeCloud("users/bind/phone", object : OnOkGo<String>() {
            override fun onSuccess(json: String) {
                XToast.normal(json)
                // The bound number is written to User and saved before the bind row is hidden; the
                // server's reply text is shown as a toast.
                User.get().phone = this@UserFragment.curPhone
                User.update()
                requireView().findViewById<LinearLayout>(R.id.setphone_text_ll).visibility=View.GONE
            }

            override fun onError(error: String) {
                XToast.normal(error)
            }
        })
    }

    override fun initData() {
        Https.getInstance(mActivity).setDefaultDialog(false).executeCloud("users/get_users", object : OnOkGo<Ason>() {
            override fun onSuccess(json: Ason) {
                User.get().userName = json.getString("username")
                User.get().address = json.getString("address")
                User.get().creditScore = json.getInt("creditScore")
                User.get().email = json.getString("email")
                User.get().sex = json.getString("sex")
                User.get().phone = json.getString("phone")
                User.get().name = json.getString("username")
                User.get().headImage = json.getString("headImage")
                User.get().realname = json.getString("realname")
                User.get().professionName = json.getString("professionName")
                User.get().professionId = json.getInt("professionId")
                // When the response has no birthday, 0L is stored.
                User.get().birthday = json.get("birthday", 0L)
                User.get().faceImg =  json.getString("faceImg")
                User.get().nickName = json.getString("nickName")
                User.get().nationName = json.getString("nationName")
                // All fields are set before the single save, and only then are the views redrawn
                // from User.
                User.update()
                if (!TextUtils.isEmpty(User.get().headImage)) {
                    Glide.with(mActivity).load(User.get().headImage).into(requireView().findViewById<ImageView>(R.id.user_main_head))
                } else {
                    // With no head image URL, the default drawable replaces any image left from
                    // earlier.
                    Glide.with(mActivity).load(R.drawable.icon_user_header).into(requireView().findViewById<ImageView>(R.id.user_main_head))
                }
                requireView().findViewById<TextView>(R.id.user_main_tel).text = User.get().phone
                requireView().findViewById<TextView>(R.id.user_main_name).text = User.get().userName
            }
            override fun onError(error: String) {
            }
        })
    }
    override fun onResume() {
        super.onResume()
        // refresh runs only when this fragment is the activity's current one and neither onInit
        // nor onRefresh is set.
        if (mActivity.curFragment == this && !onInit && !onRefresh) {
            refresh()
        }
        // The switch is set on every resume from whether the app's notifications are enabled, so
        // changes made in system settings show up here.
        requireView().findViewById<SwitchView>(R.id.user_main_class).isChecked= NotificationManagerCompat.from(mActivity).areNotificationsEnabled()
    }

}
