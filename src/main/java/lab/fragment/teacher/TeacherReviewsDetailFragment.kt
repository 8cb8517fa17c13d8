/*
 * Shows one member record handed over by the list screen under the "reviewsItem" key and lets the
 * reviewer approve or reject it. initView reads that User from the activity, fills the text views,
 * picks the title from the status id and wires the two buttons. confirm and refuse both post the
 * member id with a new status id to the same "optdata/M3000" operation. On success each shows the
 * server's reply as a toast and returns to the previous screen.
 */
package lab.fragment.teacher

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import base.base.BaseFragment
import base.bean.user.User
import base.http.HttpHelper
import base.http.OnOkGo

import com.base.utils.XAsonUtils
import com.base.views.XToast

import lab.R

class TeacherReviewsDetailFragment:BaseFragment(){

    private var user:User?=null

    override fun initView() {
        // Falls back to a fresh User when nothing is stored, so user is non-null from here on; the
        // !! uses in confirm and refuse rely on this assignment having run first.
        user= mActivity.get("reviewsItem",User())
        requireView().findViewById<TextView>(R.id.member_id).text=user!!.memberId
        requireView().findViewById<TextView>(R.id.member_name).text=user!!.membername
        requireView().findViewById<TextView>(R.id.member_code).text=user!!.membercode
        requireView().findViewById<TextView>(R.id.member_class).text=user!!.classname
        requireView().findViewById<TextView>(R.id.member_sex).text=user!!.sex
        requireView().findViewById<TextView>(R.id.member_phone).text=user!!.phone
        requireView().findViewById<TextView>(R.id.member_address).text=user!!.address
        requireView().findViewById<TextView>(R.id.member_teacher1).text=user!!.professionname1
        requireView().findViewById<TextView>(R.id.member_teacher2).text=user!!.professionname2
        requireView().findViewById<TextView>(R.id.member_type).text=user!!.memberstatustypename

        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener {
            backTo()
        }
        // Status id 92 selects the first title; any other id selects the second, the same check
        // the list screen makes on its "reviewsType" string.
        requireView().findViewById<TextView>(R.id.title_text).text=if(user!!.memberstatustypeId==92) "班主任审核" else "管理员审核"

        requireView().findViewById<Button>(R.id.confirm).setOnClickListener {
            confirm()
        }

        requireView().findViewById<Button>(R.id.refuse).setOnClickListener {
            refuse()
        }

    }

    private fun confirm(){
        // The new status depends on the current one: 92 becomes "162", and every other status
        // becomes "93". The payload is sent as a JSON string under the "member" parameter.
        HttpHelper.getInstance(mActivity).setParams("member", XAsonUtils.getAson().put("memberId", user!!.memberId)
            .put("memberstatustypeId", if(user!!.memberstatustypeId==92) "162" else "93")
            .toString()).executeOpt("optdata/M3000", object : OnOkGo<String>() {
            override fun onSuccess(result: String) {
                XToast.normal(result)
                backTo()
            }

            // A failed request leaves the screen open with no message shown.
            override fun onError(error: String) {
            }
        })
    }

    private fun refuse(){
        // Rejection always sends "164", whatever the member's current status is.
        HttpHelper.getInstance(mActivity).setParams("member", XAsonUtils.getAson().put("memberId", user!!.memberId)
            .put("memberstatustypeId", "164")
            .toString()).executeOpt("optdata/M3000", object : OnOkGo<String>() {
            override fun onSuccess(result: String) {
                XToast.normal(result)
                backTo()
            }

            override fun onError(error: String) {
            }
        })

    }

    override fun initData() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_lab_teacher_reviews_detail)
    }
}
