/*
 * Shows one member's card details and lets the user toggle the card between two status ids. The
 * member arrives as a sticky EventBus User: the fragment registers in onStart and unregisters in
 * onFinish. onReceive fills the views and uses the current status to set the button and
 * cardStatus. A button press opens a confirm dialog, and unLock posts the chosen status to
 * "/zxs/optdata/30006". Only after success does unLock update the local User and flip the button
 * using the same rule.
 */
package piano.fragment.unlock

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import base.base.BaseFragment
import base.bean.user.User
import base.http.Https
import base.http.OnOkGo

import com.afollestad.ason.Ason
import com.base.views.XDialog
import com.base.views.XToast
import com.zhl.cbdialog.CBDialogBuilder

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import piano.R

class PianoUnlockCardDetailFragment : BaseFragment() {

    /**
     * An empty User until onReceive replaces it; unLock reads its id and code.
     */
    private var user = User()

    /**
     * The status id the next press will send: 93 when the member is at 165, otherwise 165. It is
     * read when the dialog button is tapped, not when the dialog is built.
     */
    var cardStatus = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        contentView = R.layout.fragment_piano_unlock_card_detail

    }

    override fun initData() {

    }

    /**
     * The card fields are not filled here; they wait for the User event in onReceive.
     */
    override fun initView() {
        view!!.findViewById<View>(R.id.title_back).setOnClickListener { backTo() }
        (view!!.findViewById<View>(R.id.title_text) as TextView).text = "解锁卡"
    }

    /**
     * The guard keeps repeated onStart calls from registering twice, because EventBus throws on a
     * second registration of the same subscriber.
     */
    override fun onStart() {
        super.onStart()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Pairs with the registration in onStart, so no more User events reach this fragment after it
     * finishes.
     */
    override fun onFinish() {
        super.onFinish()
        EventBus.getDefault().unregister(this)
    }

    /**
     * sticky means the last User posted with postSticky is delivered as soon as the fragment
     * registers, even if it was posted before. MAIN runs the method on the UI thread, so it can
     * touch the views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onReceive(data: User) {
        user = data
        (view!!.findViewById<View>(R.id.card_memberCode) as TextView).text = user.membercode
        (view!!.findViewById<View>(R.id.card_memberId) as TextView).text = user.memberId
        (view!!.findViewById<View>(R.id.card_memberName) as TextView).text = user.membername
        (view!!.findViewById<View>(R.id.card_address) as TextView).text = user.address
        (view!!.findViewById<View>(R.id.card_className) as TextView).text = user.classname
        (view!!.findViewById<View>(R.id.card_sex) as TextView).text = user.sex
        (view!!.findViewById<View>(R.id.card_teacher1) as TextView).text = user.professionname1
        (view!!.findViewById<View>(R.id.card_teacher2) as TextView).text = user.professionname2
        (view!!.findViewById<View>(R.id.card_tel) as TextView).text = user.phone
        // Example: a member at 165 gets the confirm background and the "解卡" label, and the next
        // press sends 93. A member at any other id gets the refuse style and the "锁卡" label, and
        // the next press sends 165.
        if (user.memberstatustypeId == 165) {
            (view!!.findViewById<View>(R.id.card_unlock) as Button).setBackgroundResource(R.drawable.icon_button_background_confirm)
            (view!!.findViewById<View>(R.id.card_unlock) as Button).text = "解卡"
            cardStatus = 93
        } else {
            (view!!.findViewById<View>(R.id.card_unlock) as Button).setBackgroundResource(R.drawable.icon_button_background_refuse)
            (view!!.findViewById<View>(R.id.card_unlock) as Button).text = "锁卡"
            cardStatus = 165
        }
        // Each new event sets the listener again; the new one replaces the old rather than adding
        // to it.
        view!!.findViewById<View>(R.id.card_unlock).setOnClickListener {
            // Only a dialog callback with which == 0 calls unLock; any other button just closes
            // the dialog without a request.
            XDialog.getInstance(mActivity)
                    .setWarm(if (cardStatus == 93) "确认解卡？" else "确认锁卡？")
                    .setCancelBtn("取消")
                    .setOnBtnClick(CBDialogBuilder.onDialogbtnClickListener { context, dialog, which ->
                        if (which == 0) {
                            unLock(cardStatus)
                        }
                    }).show()
        }
    }

    /**
     * Sends memberId, membercode and the numeric status as the "member" JSON; the local User is
     * left unchanged until the server succeeds.
     */
    fun unLock(status: Int) {
        val member = Ason()
        member.put("memberId", user.memberId)
        member.put("membercode", user.membercode)
        member.put("memberstatustypeId", status)
        Https.getInstance(mActivity).setParams("member", member.toString())
                .executeData("/zxs/optdata/30006", object : OnOkGo<String>() {
                    override fun onSuccess(result: String) {
                        // Example: sending 93 sets the status to 93, which is not 165, so the
                        // button becomes "锁卡" and cardStatus becomes 165. The next press then
                        // toggles back.
                        user.memberstatustypeId = status
                        if (user.memberstatustypeId == 165) {
                            (view!!.findViewById<View>(R.id.card_unlock) as Button).setBackgroundResource(R.drawable.icon_button_background_confirm)
                            (view!!.findViewById<View>(R.id.card_unlock) as Button).text = "解卡"
                            cardStatus = 93
                        } else {
                            (view!!.findViewById<View>(R.id.card_unlock) as Button).setBackgroundResource(R.drawable.icon_button_background_refuse)
                            (view!!.findViewById<View>(R.id.card_unlock) as Button).text = "锁卡"
                            cardStatus = 165
                        }
                    }

                    // The error text is shown, and both the status and the button keep their
                    // previous state.
                    override fun onError(error: String) {
                        XToast.normal(error)
                    }
                })
    }


}
