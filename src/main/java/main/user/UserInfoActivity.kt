/*
 * Shows the signed-in user's profile and lets the user edit it, bind a phone number or pick an
 * ethnicity. onCreate fills each field from User.get() and attaches click handlers that open edit
 * dialogs. Phone binding has two parallel flows: a plain one and one for accounts where isWx is
 * true, which also asks for a login password. Each flow keeps its own countdown and confirmed
 * number, and sending a code and binding share the endpoints users/code_phone and
 * users/bind/phone. Successful updates write to the User record and to the on-screen TextView, so
 * the page needs no reload.
 */
package main.user

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import base.base.BaseActivity
import base.bean.main.User
import base.bean.user.Param
import base.http.Https
import base.http.OnOkGo
import base.utils.SelectDialogHelper

import com.afollestad.ason.Ason
import com.base.utils.XDateUtils
import com.base.utils.XViewHelper
import com.base.views.XDialog
import com.base.views.XToast

import main.R

class UserInfoActivity : BaseActivity() {
    /**
     * Countdown for the plain flow; sendYzm sends a code only while this is 0, so a non-zero value
     * blocks repeat requests.
     */
    internal var downCount = 0
    /**
     * Same gate as downCount, but for the isWx flow, so one flow's countdown never blocks the
     * other.
     */
    internal var downCountWx = 0
    /**
     * Inflated lazily and only once, so every later opening of the dialog reuses this view and
     * keeps whatever was typed before.
     */
    internal val phoneBindHelperWx: XViewHelper by lazy { XViewHelper(mContext, R.layout.layout_user_bind_phone_wx) }
    /**
     * Number the isWx code was requested for; bindPhoneWx refuses to submit unless the phone field
     * still equals it.
     */
    internal var curPhoneWx = ""

    /**
     * A new click listener replaces the old one on each call, so calling this again does not add
     * listeners to the reused view.
     */
    private fun showBindWx() {
        phoneBindHelperWx.getView<TextView>(com.seul8660.ysl.R.id.send_code).setOnClickListener {
            // Checks only that the text is 11 characters long, not that every character is a
            // digit.
            if (phoneBindHelperWx.getView<TextView>(main.R.id.phone_number).text.toString().length != 11) {
                XToast.normal("请先输入正确的手机号码")
                return@setOnClickListener
            }
            sendYzmWx()
        }
        XDialog.getInstance(mContext)
                .setCustomView(phoneBindHelperWx.convertView)
                .setCancelBtn("取消")
                .setConfirmBtn("确定")
                .setBtnClickDismiss(true)
                .setOnBtnClick { _, _, position ->
                    when (position) {
                        // Position 0 runs the bind step, and no other position is handled; with
                        // setBtnClickDismiss(true) the dialog closes before the checks run.
                        0 -> {
                            bindPhoneWx()
                        }
                    }
                }.show()
    }

    /**
     * Checks run in order and stop at the first failure: number unchanged since the code was sent,
     * password present, code present, then both passwords equal.
     */
    private fun bindPhoneWx() {
        if (curPhoneWx != phoneBindHelperWx.getView<TextView>(main.R.id.phone_number).text.toString()) {
            XToast.normal("修改手机号后请重新获取验证码")
            return
        }
        if (phoneBindHelperWx.getView<TextView>(main.R.id.pass_word).text.toString() == "") {
            XToast.normal("请输入登录密码")
            return
        }
        if (phoneBindHelperWx.getView<TextView>(com.seul8660.ysl.R.id.tel_yzm).text.toString() == "") {
            XToast.normal("请输入验证码")
            return
        }

        // Compares the two password fields exactly, so "abc" and "abc " count as different.
        if (phoneBindHelperWx.getView<TextView>(main.R.id.pass_word).text.toString() != phoneBindHelperWx.getView<TextView>(main.R.id.pass_word_again).text.toString()) {
            XToast.normal("两次输入的登录密码不一样")
            return
        }

        // Sends curPhoneWx rather than the field text; the check above has already made them
        // equal.
        Https.getInstance(mContext).setParams("phonecode", curPhoneWx)
                .setParams("password", phoneBindHelperWx.getView<TextView>(main.R.id.pass_word).text.toString())
                .setParams("code", phoneBindHelperWx.getView<TextView>(com.seul8660.ysl.R.id.tel_yzm).text.toString())
                .executeCloud("users/bind/phone", object : OnOkGo<String>() {
                    // On success the local User is changed and saved first, and the visible phone
                    // label is updated after that.
                    override fun onSuccess(result: String) {
                        XToast.normal(result)
                        val user = User.get()
                        user.phone = curPhoneWx
                        User.update()
                        findViewById<TextView>(main.R.id.user_info_tel).text = curPhoneWx
                    }

                    override fun onError(error: String) {
                        XToast.normal(error)
                    }

                })

    }

    /**
     * When downCountWx is non-zero the tap does nothing and shows no message.
     */
    private fun sendYzmWx() {
        if (downCountWx == 0) {
            Https.getInstance(mContext).setParams("phonecode", phoneBindHelperWx.getView<TextView>(main.R.id.phone_number).text.toString())
                    .setDefaultDialog(false)
                    .executeCloud("users/code_phone", UserInfoActivitySendYzmWxClosure(this))

        }
    }

    /**
     * Confirmed number for the plain flow, used the same way as curPhoneWx.
     */
    internal var curPhone = ""
    internal val phoneBindHelper: XViewHelper by lazy { XViewHelper(mContext, R.layout.layout_user_bind_phone) }

    /**
     * Same dialog wiring as showBindWx, but the bind step needs no password.
     */
    private fun showBind() {
        phoneBindHelper.getView<TextView>(com.seul8660.ysl.R.id.send_code).setOnClickListener {
            if (phoneBindHelper.getView<TextView>(main.R.id.phone_number).text.toString().length != 11) {
                XToast.normal("请先输入正确的手机号码")
                return@setOnClickListener
            }
            sendYzm()
        }
        XDialog.getInstance(mContext)
                .setCustomView(phoneBindHelper.convertView)
                .setCancelBtn("取消")
                .setConfirmBtn("确定")
                .setBtnClickDismiss(true)
                .setOnBtnClick { _, _, position ->
                    when (position) {
                        0 -> {
                            bindPhone()
                        }
                    }
                }.show()

    }

    private fun sendYzm() {
        if (downCount == 0) {
            Https.getInstance(mContext).setParams("phonecode", phoneBindHelper.getView<TextView>(main.R.id.phone_number).text.toString())
                    .setDefaultDialog(false)
                    .executeCloud("users/code_phone", UserInfoActivitySendYzmClosure(this))
        }
    }


    /**
     * Same number-match and empty-code checks as bindPhoneWx, without the password checks.
     */
    private fun bindPhone() {

        if (curPhone != phoneBindHelper.getView<TextView>(main.R.id.phone_number).text.toString()) {
            XToast.normal("修改手机号后请重新获取验证码")
            return
        }
        if (phoneBindHelper.getView<TextView>(com.seul8660.ysl.R.id.tel_yzm).text.toString() == "") {
            XToast.normal("请输入验证码")
            return
        }
        // Unlike bindPhoneWx, no password parameter is sent.
        Https.getInstance(mContext).setParams("phonecode", curPhone)
                .setParams("code", phoneBindHelper.getView<TextView>(com.seul8660.ysl.R.id.tel_yzm).text.toString())
                .executeCloud("users/bind/phone", object : OnOkGo<String>() {
                    override fun onSuccess(result: String) {
                        XToast.normal(result)
                        val user = User.get()
                        user.phone = curPhone
                        User.update()
                        findViewById<TextView>(main.R.id.user_info_tel).text = curPhone
                    }

                    override fun onError(error: String) {
                        XToast.normal(error)
                    }

                })

    }


    /**
     * Cache of ethnicity options; after the first non-empty load, later taps reuse it without a
     * new request.
     */
    internal val nations = ArrayList<Param>()
    private fun getNations() {
        // The list is fetched only while the cache is empty, so an empty response leads to a new
        // fetch on the next tap.
        if (nations.size == 0) {
            Https.getInstance(mContext).executeCloud("getlist/10001", object : OnOkGo<Ason>() {
                override fun onSuccess(result: Ason) {
                    // Clears the cache first, so overlapping responses cannot leave duplicate
                    // entries.
                    nations.clear()
                    // The !! throws if the response has no "rows" array; each row becomes a Param
                    // with its id and name.
                    result.getJsonArray<Ason>("rows")!!.forEach {
                        val param = Param()
                        param.paramId = it.getInt("nationId")
                        param.paramname = it.getString("nationName")
                        nations.add(param)
                    }
                    // When the response has no rows, a toast is shown and no picker opens.
                    if (nations.isEmpty()) {
                        XToast.normal("未获取到民族列表，请重新获取")
                        return
                    }
                    // The picker's position indexes straight into nations, so its order must match
                    // the list passed in.
                    SelectDialogHelper.showCustomSelect<Param>(mContext, nations, "选择民族", object : SelectDialogHelper.ObjectBack {
                        override fun onBack(param: String?, position: Int) {
                            updateNotion(nations[position])
                        }
                    })
                }

                override fun onError(error: String) {
                }
            })
        } else {
            SelectDialogHelper.showCustomSelect<Param>(mContext, nations, "选择民族", object : SelectDialogHelper.ObjectBack {
                override fun onBack(param: String?, position: Int) {
                    updateNotion(nations[position])
                }
            })
        }
    }

    /**
     * Sends both id and name together; on success only the on-screen label changes, and the cached
     * User is left as it is.
     */
    internal fun updateNotion(value: Param) {
        Https.getInstance(mContext).setParams("nationId", value.paramId)
                .setParams("nationName", value.paramname)
                .executeCloud("users/update_users", object : OnOkGo<String>() {
                    override fun onSuccess(result: String) {
                        XToast.normal(result)
                        findViewById<TextView>(R.id.user_info_nation).text = value.paramname
                    }

                    override fun onError(error: String) {
                        XToast.normal(error)
                    }

                })
    }

    /**
     * Generic single-field update: posts one key/value pair to users/update_users and leaves the
     * response to the closure.
     */
    internal fun updateInfo(key: String, value: String) {
        Https.getInstance(mContext).setParams(key, value)
                .executeCloud("users/update_users", UserInfoActivityUpdateInfoClosure())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info)

        statusBarWhite(true)

        findViewById<LinearLayout>(R.id.title_back).setOnClickListener {
            backTo()
        }

        (findViewById<TextView>(R.id.title_text)).text = "个人信息"
        val user = User.get()
        // An empty phone shows a placeholder label, and that same empty value later decides
        // whether tapping the field opens a bind dialog.
        findViewById<TextView>(R.id.user_info_tel).text = if (user.phone != "") user.phone else "未绑定"
        // Formats the stored birthday with the yyyy-MM-dd pattern, e.g. 2001-03-09.
        findViewById<TextView>(R.id.user_info_birthday).text = XDateUtils.getDateToString(user.birthday, "yyyy-MM-dd")
        findViewById<TextView>(R.id.user_info_address).text = user.address
        findViewById<TextView>(R.id.user_info_mail).text = user.email
        findViewById<TextView>(R.id.user_info_sex).text = user.sex
        findViewById<TextView>(R.id.user_info_nick).text = user.nickName
        findViewById<TextView>(R.id.user_info_nation).text = user.nationName

        findViewById<TextView>(R.id.user_info_realName).text = user.realname

        // The indicator icon is visible only while the field is empty.
        if (User.get().realname == "") {
            findViewById<ImageView>(R.id.user_info_realName_imageView).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.user_info_realName_imageView).visibility = View.GONE
        }
        if (User.get().phone == "") {
            findViewById<ImageView>(R.id.user_info_tel_imageView).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.user_info_tel_imageView).visibility = View.GONE
        }

        println(user)

        // The closures get the User read once at creation, so they see that object, not a fresh
        // User.get().
        findViewById<TextView>(R.id.user_info_address).setOnClickListener(UserInfoActivityOnCreateClosure2(this, user))
        //昵称
        findViewById<TextView>(R.id.user_info_nick).setOnClickListener(UserInfoActivityOnCreateClosure3(this, user))
        //邮箱
        findViewById<TextView>(R.id.user_info_mail).setOnClickListener(UserInfoActivityOnCreateClosure4(this, user))
        //性别
        findViewById<TextView>(R.id.user_info_sex).setOnClickListener(UserInfoActivityOnCreateClosure5(this, user))
        //生日
        findViewById<TextView>(R.id.user_info_birthday).setOnClickListener(UserInfoActivityOnCreateClosure6(this))
        //民族
        findViewById<TextView>(R.id.user_info_nation).setOnClickListener {
            //主动修改民族
            getNations()
        }
        //手机号
        findViewById<TextView>(R.id.user_info_tel).setOnClickListener {
            // Reads User.get() at tap time, so a phone bound earlier on this screen makes the tap
            // show the already-bound toast.
            if (User.get().phone == "") {
                // isWx decides which dialog opens: the password-and-code flow or the code-only
                // flow.
                if (User.get().isWx) {
                    showBindWx()
                } else {
                    showBind()
                }
            } else {
                XToast.normal("该账号已绑定手机号")
            }
        }
        //姓名
        findViewById<TextView>(R.id.user_info_realName).setOnClickListener(UserInfoActivityOnCreateClosure9(this))

    }

}
