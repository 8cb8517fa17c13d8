/*
 * Shows the signed-in member's profile and opens their check-in or training-record screens.
 * initView sets the title, the back action and the two navigation clicks. initData requests the
 * member record by memberId and writes the name, department, post and entry date into the layout,
 * or shows any error as a toast.
 */
package oa.fragment.user

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import base.base.BaseFragment
import base.bean.main.User
import base.http.Https
import base.http.OnOkGo

import com.afollestad.ason.Ason
import com.base.utils.XDateUtils
import com.base.views.XToast

import oa.R

class OaUserMainFragment : BaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_oa_user_main)
    }

    override fun initView() {
        view!!.findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        view!!.findViewById<TextView>(R.id.title_text).text = "个人资料"

        view!!.findViewById<LinearLayout>(R.id.user_info_check).setOnClickListener {
            toggleTo(OaUserCheckInFragment::class.java)
        }

        view!!.findViewById<TextView>(R.id.user_info_train).setOnClickListener {
            toggleTo(OaUserTrainRecordFragment::class.java)
        }
    }

    override fun initData() {
        // The lookup id is the memberId from the current User's tenant.
        Https.getInstance(mActivity)
                .setParams("id", User.get().tenant.memberId)
                .executeData("/com/tenantUser_7", object : OnOkGo<Ason>() {
                    override fun onSuccess(result: Ason) {
                        view!!.findViewById<TextView>(R.id.user_info_name).text = result.getString("realName")
                        view!!.findViewById<TextView>(R.id.user_info_department).text = result.getString("deptName")

                        view!!.findViewById<TextView>(R.id.user_info_post).text = result.getString("professionName")
                        // A jobinTime of 0 is treated as having no entry date and leaves the field
                        // blank. Any other value is read again and formatted by XDateUtils as
                        // yyyy-MM-dd.
                        view!!.findViewById<TextView>(R.id.user_info_date).text =
                                if (result.getLong("jobinTime") == 0L) {
                                    ""
                                } else {
                                    XDateUtils.getDateToString(result.getLong("jobinTime"), "yyyy-MM-dd")
                                }

                    }

                    // On error, the profile fields keep whatever the layout already held, and only
                    // a toast reports the failure.
                    override fun onError(error: String) {
                        XToast.normal(error)
                    }
                })

    }
}
