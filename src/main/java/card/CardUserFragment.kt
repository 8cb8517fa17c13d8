/*
 * Shows the logged-in member's profile. initData asks "getdata/10007" for the record of the tenant
 * memberId and deserializes the reply into the `user` field. setData then copies that field into
 * the labels. Two different User classes are used: base.bean.main.User supplies the id, and
 * base.bean.user.User holds the profile. The password row stores a hasPsw flag through
 * mActivity.put and then switches to CardUserPswFragment. setCloudData posts a one-field update
 * and, on success, writes the new value into both the matching label and `user`.
 */
package card

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import base.base.BaseFragment
import base.bean.user.User
import base.http.HttpHelper
import base.http.OnOkGo

import com.afollestad.ason.Ason
import com.base.utils.XAsonUtils
import com.base.utils.XDateUtils
import com.base.utils.XSPUtils
import com.base.utils.XUtils
import com.base.views.XToast

import java.util.Date
import java.util.Objects

class CardUserFragment : BaseFragment() {
    /**
     * Starts as an empty User, so a tap on the password row before the profile arrives reads the
     * default paymentPassword.
     */
    var user: User = User()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_card_user)
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        (requireView().findViewById<View>(R.id.title_text) as TextView).text = "个人信息"

        requireView().findViewById<LinearLayout>(R.id.layout_user_psw).setOnClickListener {
            // Only the exact string "1" counts as having a password; any other value, null
            // included, stores false.
            mActivity.put("hasPsw", user.paymentPassword == "1")
            toggleTo(CardUserPswFragment::class.java)
        }
    }

    override fun initData() {
        HttpHelper.getInstance(mActivity).setParams("memberId", base.bean.main.User.get().tenant.memberId)
                .executeData("getdata/10007", object : OnOkGo<Ason>() {
                    override fun onSuccess(ason: Ason) {
                        // The deserialized profile replaces the placeholder; setData runs only
                        // here, so on an error the labels keep their layout text.
                        user = Ason.deserialize(ason, User::class.java) as User
                        setData()
                    }

                    override fun onError(s: String) {

                    }
                })
    }

    private fun setData() {
        (requireView().findViewById<View>(R.id.user_info_birthday) as TextView).text = user.birthDate
        (requireView().findViewById<View>(R.id.user_info_address) as TextView).text = user.address
        (requireView().findViewById<View>(R.id.user_info_tel) as TextView).text = user.contactPhone
        (requireView().findViewById<View>(R.id.user_info_sex) as TextView).text = user.sex
        (requireView().findViewById<View>(R.id.user_info_nation) as TextView).text = user.nationName.replace("　", "")
        (requireView().findViewById<View>(R.id.user_head_name) as TextView).text = user.membername
        (requireView().findViewById<View>(R.id.user_head_id) as TextView).text = user.membercode
        (requireView().findViewById<View>(R.id.user_head_school) as TextView).text = user.schName + "-" + user.classname
    }

    /**
     * The id here comes from XSPUtils storage under "memberId", not from the tenant object used in
     * initData; the id and the single key/value pair go out as one JSON string in "member".
     */
    private fun setCloudData(key: String, value: String) {
        HttpHelper.getInstance(mActivity)
                .setParams("member", XAsonUtils.getAson().put("memberId", XSPUtils.get("memberId", "")).put(key, value).toString())
                .excuteCloudOpt("optdata/M3000_3", true, object : OnOkGo<String>() {
                    override fun onSuccess(string: String) {
                        // Only "address", "sex", "phone" and "birthday" update local state; any
                        // other key succeeds on the server with no visible change.
                        when (key) {
                            "address" -> {
                                (requireView().findViewById<View>(R.id.user_info_address) as TextView).text = value
                                user.address = value
                            }
                            "sex" -> {
                                (requireView().findViewById<View>(R.id.user_info_sex) as TextView).text = value
                                user.sex = value
                            }
                            "phone" -> {
                                (requireView().findViewById<View>(R.id.user_info_tel) as TextView).text = value
                                user.phone = value
                            }
                            "birthday" -> {
                                (requireView().findViewById<View>(R.id.user_info_birthday) as TextView).text = value
                                // The value must be in the form yyyy-MM-dd, e.g. "2001-05-03", and
                                // is stored as epoch milliseconds; if parsing returns null,
                                // requireNonNull throws NullPointerException.
                                val date = XDateUtils.stringToDate(value, "yyyy-MM-dd")
                                user.birthday = Objects.requireNonNull<Date>(date).time
                            }
                        }
                    }

                    override fun onError(s: String) {
                        XToast.normal(s)
                    }
                })
    }


}
