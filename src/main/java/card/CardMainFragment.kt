/*
 * Shows the main card screen. initView connects the title bar, shortcut tiles and menu rows to
 * fragment switches or actions. initData fetches the card record and fills in the balance, state,
 * name, number, notice ticker and picture. The fetched cardState and text fields control the loss
 * menu and lock(). initData stores cardBalance and cardId in the activity, and skCheck reads
 * cardId back together with the balance label. Until a fetch succeeds, cardState stays 0 and text
 * stays empty, so loss actions are refused.
 */
package card

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewFlipper

import androidx.fragment.app.FragmentActivity

import base.bean.main.User
import base.http.HttpHelper
import base.http.OnOkGo

import card.notice.CardNoticeFragment

import com.afollestad.ason.Ason
import com.base.utils.XUtils
import com.base.views.XDialog
import com.base.views.XToast
import com.bumptech.glide.Glide
import com.jaeger.library.StatusBarUtil

class CardMainFragment : CardBaseFragment() {

    /**
     * Numeric card state from the server. Going by the labels set in initData, 0 is not enabled, 1
     * enabled, 2 stopped, 3 card returned and 4 blacklisted. Only 1 and 2 allow the loss menu.
     */
    var cardState: Int = 0//卡状态
    /**
     * Label matching cardState, shown in the loss menu's refusal toast. It keeps its previous
     * value when the server sends a code outside 0 to 4.
     */
    var text: String = ""//状态

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_card_main)
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener {
            mActivity.backTo()
        }

        var title_text: TextView = requireView().findViewById<TextView>(R.id.title_text)
            title_text.setText("一卡通")

        requireView().findViewById<LinearLayout>(R.id.title_user).setOnClickListener {
            toggleTo(CardUserFragment::class.java)
        }


        // Tapping the balance tile reruns initData, which refetches the whole card record, not
        // only the balance.
        requireView().findViewById<LinearLayout>(R.id.layout_balance).setOnClickListener {    initData()  }
        requireView().findViewById<LinearLayout>(R.id.layout_recharge).setOnClickListener {    toggleTo(CardCashFragment::class.java)  }
        // The recharge-record tile goes through skCheck instead of a plain fragment switch.
        requireView().findViewById<LinearLayout>(R.id.layout_record_recharge).setOnClickListener {    skCheck()  }
        requireView().findViewById<LinearLayout>(R.id.layout_payment).setOnClickListener {    toggleTo(CardPaymentFragment::class.java)  }
        requireView().findViewById<LinearLayout>(R.id.layout_record_payment).setOnClickListener {    toggleTo(CardPaymentRecordFragment::class.java)  }

        //挂失
        requireView().findViewById<LinearLayout>(R.id.menu_loss).setOnClickListener {
            // Only enabled (1) and stopped (2) cards can be locked or unlocked. For example, state
            // 3 shows the returned-card label followed by the refusal.
            if (cardState != 2 && cardState != 1) {
                XToast.normal("$text,不可挂失")
            } else {
                // State 2 asks to unlock and state 1 asks to lock. lock() reads cardState again
                // when the dialog is confirmed.
                var msg: String = if (cardState == 2) "确定解挂？" else "确定挂失？"

                // Only button position 0 calls lock(); any other position does nothing here.
                XDialog.getInstance(mActivity).setWarm(msg).setBtnClickDismiss(true).setOnBtnClick{ context, dialog, position ->
                    if (position == 0){
                        //确定，挂失或者解挂
                        lock()
                    }
                }.show()
            }
        }

        //公告
        requireView().findViewById<LinearLayout>(R.id.menu_notice).setOnClickListener {
            // The activity stores noticeIndex 0 for the notice menu and 1 for the news menu, and
            // both then switch to the same CardNoticeFragment.
            mActivity.put("noticeIndex",0)
            toggleTo(CardNoticeFragment::class.java)
        }
        //新闻
        requireView().findViewById<LinearLayout>(R.id.menu_news).setOnClickListener {
            mActivity.put("noticeIndex",1)
            toggleTo(CardNoticeFragment::class.java)
        }
        //意见反馈
        requireView().findViewById<LinearLayout>(R.id.menu_suggest).setOnClickListener {    toggleTo(CardMsgSubmitFragment::class.java)  }

        //交易记录
        requireView().findViewById<LinearLayout>(R.id.menu_expense).setOnClickListener {    toggleTo(CardExpenseFragment::class.java)  }

        //充值记录
        requireView().findViewById<LinearLayout>(R.id.menu_recharge).setOnClickListener {    toggleTo(CardRecordFragment::class.java)  }
        //支付记录
        requireView().findViewById<LinearLayout>(R.id.menu_payment).setOnClickListener {    toggleTo(CardPaymentRecordFragment::class.java)  }
        //修改密码
        requireView().findViewById<LinearLayout>(R.id.menu_password).setOnClickListener {    toggleTo(CardUserPswFragment::class.java)  }



        // The bundled drawable is the default picture; initData replaces it when the response
        // carries imgAddress.
        Glide.with(mActivity as FragmentActivity).load(R.drawable.schoolswf).into(requireView().findViewById<ImageView>(R.id.imageView))

    }
    /**
     * Pauses the notice ticker while the fragment is hidden and restarts it when the fragment is
     * shown again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            requireView().findViewById<ViewFlipper>(R.id.noticeView)?.stopFlipping()
        } else {
            requireView().findViewById<ViewFlipper>(R.id.noticeView)?.startFlipping()
        }
    }

    /**
     * All screen updates happen in onSuccess. onError is empty, so a failed fetch leaves the
     * screen and fields as they were.
     */
    override fun initData() {
        StatusBarUtil.setColor(mActivity, resources.getColor(R.color.card_main_color))
        HttpHelper.getInstance(mActivity)
            .executeData("getdata/10006",  object : OnOkGo<Ason>() {
                override fun onSuccess(result: Ason) {
                    //余额
                    var balance: String  = XUtils.convertToStr(result.getDouble("cardBalance"))
                    mActivity.put("cardBalance", balance)
                    requireView().findViewById<TextView>(R.id.title_balance).setText(balance)
                    cardState = result.getInt("cardState")
                    // Only states 1 and 2 rewrite the loss menu label, to lock or unlock. Other
                    // codes leave the label unchanged.
                    when (cardState) {
                        0 -> text = "未启用"
                        1 -> {
                            text = "已启用"
                            requireView().findViewById<TextView>(R.id.loss_text).setText("申请挂失")
                        }
                        2 -> {
                            text = "已停用"
                            requireView().findViewById<TextView>(R.id.loss_text).setText("申请解挂")
                        }
                        3 -> text = "已退卡"
                        4 -> text = "黑名单卡"
                    }

                    requireView().findViewById<TextView>(R.id.card_state).setText("卡状态：" + text)
                    requireView().findViewById<TextView>(R.id.card_name).setText("姓名：" + result.getString("empName"))
                    requireView().findViewById<TextView>(R.id.card_ID).setText("卡号：" + result.getString("cardId"))

                    // skCheck later sends this stored cardId with its token request.
                    mActivity.put("cardId", result.getString("cardId"))

                    var jsonArray=result.getJsonArray("notices");
                    // Clearing first stops repeated fetches, such as those from the balance tile,
                    // from stacking duplicate notice views.
                    requireView().findViewById<ViewFlipper>(R.id.noticeView).removeAllViews();
                    var params=FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                    for (notice in jsonArray) {
                        var notice= notice as Ason
                        var isDlg=notice.getBool("isdlg");
                        // Notices with isdlg false are skipped, so only notices flagged true
                        // rotate in the ticker.
                        if (!isDlg) continue;

                        // This local text shadows the card-state label field, which stays
                        // unchanged. A missing noticecontent gives an empty string.
                        var text=notice.get("noticecontent","");
                        var textContent = TextView(this@CardMainFragment.mActivity)
                        textContent.layoutParams=params
                        textContent.gravity=Gravity.CENTER_VERTICAL;
                        textContent.ellipsize=TextUtils.TruncateAt.END
                        textContent.maxLines=2
                        textContent.text=text;
                        requireView().findViewById<ViewFlipper>(R.id.noticeView).addView(textContent);
                    }
                    // Each notice stays for 2500 ms (2.5 s) before the next one appears. Flipping
                    // starts even if no notice passed the isdlg filter.
                    requireView().findViewById<ViewFlipper>(R.id.noticeView).flipInterval=2500;
                    requireView().findViewById<ViewFlipper>(R.id.noticeView).startFlipping();

                    //图片
                    var imgAddress: String? =result.getString("imgAddress")
                    // A null imgAddress keeps the default drawable set in initView.
                    if (imgAddress != null) {
                        Glide.with(mActivity as FragmentActivity).load(imgAddress).into(requireView().findViewById<ImageView>(R.id.imageView))
                    }
                }

                override fun onError(error: String?) {}

            })

    }

    /**
     * 挂失或解挂
     */
    fun lock() {
        // Picks the request from the current state: 2 sends the unlock request and any other value
        // sends the lock request.
        if (cardState == 2) {
            HttpHelper.getInstance(mActivity)
                .executeData("optdata/10029",  object : OnOkGo<Ason>() {
                    override fun onSuccess(result: Ason) {
                        XToast.normal("解挂成功")
                        // On success, state and labels are updated locally without refetching, so
                        // the menu offers locking again.
                        cardState = 1
                        requireView().findViewById<TextView>(R.id.card_state).setText("卡状态：已启用")
                        requireView().findViewById<TextView>(R.id.loss_text).setText("申请挂失")
                    }

                    override fun onError(error: String) {}
                })
        } else {
            HttpHelper.getInstance(mActivity).executeData("optdata/10028", object : OnOkGo<Ason>() {
                override fun onSuccess(result: Ason) {
                    XToast.normal("挂失成功")
                    // The card is now treated as stopped, so the next menu tap offers unlocking.
                    cardState = 2
                    requireView().findViewById<TextView>(R.id.card_state).setText("卡状态：已停用")
                    requireView().findViewById<TextView>(R.id.loss_text).setText("申请解挂")
                }

                override fun onError(error: String) {}
            })
        }
    }


    private fun skCheck() {
        // The balance is parsed back from the title label that initData fills. A check made before
        // any fetch succeeds reads the label's initial text.
        var balance: Double  = XUtils.convertToDouble( requireView().findViewById<TextView>(R.id.title_balance).getText().toString())
        // Balances under 1, for example 0.50, stop here with a top-up prompt.
        if (balance<1) {
            XToast.normal("余额不足，请先充值")
            return
        }
        // Requests a new token with the member id and the cardId stored by initData. An empty
        // cardId is sent if no fetch has stored one.
        HttpHelper.getInstance(mActivity)
            .setParams("empId", User.get().tenant.memberId)
                .setParams("cardId", mActivity.get("cardId",""))
            .executeData("sk/getdata/getNewToken", object : OnOkGo<Ason>() {
                override fun onSuccess(result: Ason) {
                    // A false result opens the binding screen. A true result stores msg in the
                    // activity and opens the payment screen.
                    if (!result.getBool("result")) {
                        toggleTo(CardSKBindFragment::class.java)
                    }else{
                        mActivity.put("msg",result.get("msg",""))
                        toggleTo(CardSKPaymentFragment::class.java)
                    }
                }

                override fun onError(error: String) {}
            })

    }
}
