/*
 * Shows one member chosen from the review list and lets the reviewer approve or reject them.
 * initView takes the User that the list screen stored on the host activity under "reviewsItem",
 * fills the text views from it and wires the buttons. confirm and refuse each post the member id
 * and a new memberstatustypeId to "optdata/M3000", then toast the reply and go back. The title and
 * the status sent on approval both depend on whether the member's current status id is 92;
 * rejection always sends "164".
 */
package piano.fragment.teacher

import android.os.Bundle
import android.view.View
import android.widget.TextView

import base.base.BaseFragment
import base.bean.user.User
import base.http.HttpHelper
import base.http.OnOkGo

import com.base.utils.XAsonUtils
import com.base.views.XToast

import piano.R

class TeacherReviewsDetailFragment : BaseFragment() {

    /**
     * Set in initView and read by confirm and refuse, so the buttons only work after initView has
     * run.
     */
    private var user: User? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout resource is handed to BaseFragment through contentView here rather than
        // inflated in this class.
        contentView = R.layout.fragment_piano_teacher_reviews_detail
    }

    /**
     * Nothing is fetched: every shown value comes from the User already held by the activity.
     */
    override fun initData() {

    }

    override fun initView() {
        // The list screen puts the tapped member under this key before switching here; if nothing
        // is stored, the default is a fresh User.
        user = mActivity.get<Any>("reviewsItem", User()) as User
        (view!!.findViewById<View>(R.id.member_id) as TextView).text = user!!.memberId
        (view!!.findViewById<View>(R.id.member_name) as TextView).text = user!!.membername
        (view!!.findViewById<View>(R.id.member_code) as TextView).text = user!!.membercode
        (view!!.findViewById<View>(R.id.member_class) as TextView).text = user!!.classname
        (view!!.findViewById<View>(R.id.member_sex) as TextView).text = user!!.sex
        (view!!.findViewById<View>(R.id.member_phone) as TextView).text = user!!.phone
        (view!!.findViewById<View>(R.id.member_address) as TextView).text = user!!.address
        (view!!.findViewById<View>(R.id.member_teacher1) as TextView).text = user!!.professionname1
        (view!!.findViewById<View>(R.id.member_teacher2) as TextView).text = user!!.professionname2
        (view!!.findViewById<View>(R.id.member_type) as TextView).text = user!!.memberstatustypename
        // The title set just after uses the same test as confirm: a status id of 92 picks the
        // first title string, and any other id picks the second.
        view!!.findViewById<View>(R.id.title_back).setOnClickListener { backTo() }
        (view!!.findViewById<View>(R.id.title_text) as TextView).setText(if (user!!.memberstatustypeId == 92) "班主任审核" else "管理员审核")

        // Both buttons overwrite the member's status on the server, and neither asks for
        // confirmation first.
        view!!.findViewById<View>(R.id.confirm).setOnClickListener { confirm() }
        view!!.findViewById<View>(R.id.refuse).setOnClickListener { refuse() }
    }

    /**
     * Sends the next status as a string: a member at 92 is sent "162", and any other member is
     * sent "93".
     */
    private fun confirm() {
        HttpHelper.getInstance(mActivity)
                .setParams("member", XAsonUtils.getAson().put("memberId", user!!.memberId).put("memberstatustypeId", if (user!!.memberstatustypeId == 92) "162" else "93").toString())
                .executeOpt("optdata/M3000", object : OnOkGo<String>() {
                    // The server's reply text is shown as it is, then the screen closes.
                    override fun onSuccess(result: String) {
                        XToast.normal(result)
                        backTo()
                    }

                    // No toast is shown and the screen stays open, so the reviewer can press
                    // again.
                    override fun onError(error: String) {

                    }
                })
    }

    /**
     * Always sends "164", whatever the member's current status is.
     */
    private fun refuse() {
        HttpHelper.getInstance(mActivity)
                .setParams("member", XAsonUtils.getAson().put("memberId", user!!.memberId).put("memberstatustypeId", "164").toString())
                .executeOpt("optdata/M3000", object : OnOkGo<String>() {
                    override fun onSuccess(result: String) {
                        XToast.normal(result)
                        backTo()
                    }

                    override fun onError(error: String) {

                    }
                })
    }

}
