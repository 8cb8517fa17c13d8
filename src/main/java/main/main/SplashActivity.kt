/*
 * Runs the launch screen: it starts a version check, shows a cached ad image, and then routes the
 * user to the login or main screen. On first run, showWarn holds the flow on a consent panel until
 * the user agrees. Once the stored hasAgree flag is true, a task delayed by 1500 picks showAds
 * when a cached ad drawable exists, and into otherwise. showAds runs a five-step countdown under
 * the task tag skin, and each way off the ad screen clears that tag. Targets for WebActivity are
 * handed over through the XSPUtils keys web_name, web_url and web_back_to_main.
 */
package main.main

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import base.base.BaseActivity
import base.bean.main.User

import com.base.utils.XHandler
import com.base.utils.XSPUtils
import com.base.utils.XUtils
import com.base.utils.XAct
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.ruffian.library.widget.RTextView

import main.MainActivity
import main.MyApplication
import main.R
import main.tools.CheckVersionUtils
import main.tools.beans.Ads

class SplashActivity : BaseActivity() {
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        XSPUtils.put("isCheckVersion", false)
        CheckVersionUtils.checkVersion(mContext)
        // Read with an empty Ads as the default; the click listener below captures this same
        // value, so taps act on the ad that was loaded at creation.
        val ads = XSPUtils.get("ads_0", Ads())
        if (ads != null && "" != ads.getAdImage()) {
            // The fetched drawable is only stored under adImage_0 when onResourceReady fires, so
            // unless the load completes at once, the lookup just below finds what an earlier
            // launch cached rather than this download.
            Glide.with(getApplicationContext())
                .load(ads.getAdImage())
                .into(object : SimpleTarget<Drawable>() {
                    public override fun onResourceReady(
                        resource: Drawable,
                        transition: Transition<in Drawable>?
                    ) {
                        XSPUtils.getaCache().put("adImage_0", resource)
                    }
                })
        }
        // Whether this is null decides, in the delayed task below, between showing the ad screen
        // and going straight to into.
        val resource: Drawable? = XSPUtils.getaCache().getAsDrawable("adImage_0")
        if (resource != null) {
            (findViewById<View>(R.id.ads_image) as ImageView).setImageDrawable(resource)
        }
        (findViewById<View>(R.id.ads_image) as ImageView).setOnClickListener(object :
            View.OnClickListener {
            public override fun onClick(v: View) {
                // Only an ad with a URL reacts to taps; web_back_to_main makes WebActivity route
                // to login or main when it closes instead of returning here, and clearing skin
                // stops the countdown from calling into after the page opens.
                if (!TextUtils.isEmpty(ads.getAdUrl())) {
                    XSPUtils.put("web_name", "")
                    XSPUtils.put("web_url", ads.getAdUrl())
                    XSPUtils.put("web_back_to_main", true)
                    CheckVersionUtils.AdClick(mContext, ads.getAdId())
                    turnTo(WebActivity::class.java)
                    XHandler.get().clearTask("skin")
                }
            }
        })
        // Until the user accepts the terms, no delayed task is queued and leaving the screen
        // depends entirely on the consent buttons.
        if (!XSPUtils.get("hasAgree", false)) {
            showWarn()
        } else {
            XHandler.get().putTask(1500, object : XHandler.CallBack {
                public override fun onBack() {
                    if (resource != null) {
                        showAds()
                    } else {
                        into()
                    }
                }
            })
        }
    }

    /**
     * Refreshes the application-wide navigation bar flag on every focus change, whether focus is
     * gained or lost.
     */
    public override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        MyApplication.setIsNavigationBarExist(XUtils.isNavigationBarExist(mContext))
    }

    /************************************* 用户协议&隐私条款 */
    private fun showWarn() {
        (findViewById<View>(R.id.splash_warn_layout) as RelativeLayout).setVisibility(View.VISIBLE)
        // The text view gets LinkMovementMethod below, without which ClickableSpan taps are not
        // delivered, and a transparent highlight so a tapped link shows no background.
        val spannableStringBuilder: SpannableStringBuilder = SpannableStringBuilder()
        val text1: String =
            "     “示例应用”是一款向您提供琴房、实验室、宿舍、考勤、OA办公等相关服务的软件。\n\n   为了实现上述目的，我们在向您提供服务时需要收集您的相关信息及以下权限：昵称、头像、手机号码、账号信息、交易信息、设备型号、位置信息、人脸数据、相机、闪光灯、日历等。\n\n   我们承诺您的个人信息仅会用于我们所声明的目的。详情请查看《用户协议》和《隐私政策》的声明。"
        spannableStringBuilder.append(text1)
        // The first 《 and 》 pair bounds the agreement title and the last pair bounds the privacy
        // title; the +1 turns each closing bracket index into an exclusive end, so each span
        // covers both brackets and the title between them. With only one pair in the text, both
        // spans would cover the same range.
        val spanStart: Int = text1.indexOf("《", 0, false)
        val spanEnd: Int = text1.indexOf("》", 0, false) + 1
        val spanStart2: Int = text1.lastIndexOf("《")
        val spanEnd2: Int = text1.lastIndexOf("》") + 1
        spannableStringBuilder.setSpan(object : ClickableSpan() {
            public override fun onClick(widget: View) {
                XSPUtils.put("web_name", "注册协议")
                XSPUtils.put("web_url", "http://agreement-host.example/Agreement.html")
                turnTo(WebActivity::class.java)
            }

            // Overriding without calling super drops the default underline and link colour,
            // leaving the colour to the ForegroundColorSpan set on the same range.
            public override fun updateDrawState(ds: TextPaint) {
                ds.setUnderlineText(false)
            }
        }, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableStringBuilder.setSpan(
            ForegroundColorSpan(Color.parseColor("#1E92E7")),
            spanStart,
            spanEnd,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableStringBuilder.setSpan(object : ClickableSpan() {
            public override fun onClick(widget: View) {
                XSPUtils.put("web_name", "隐私条例")
                XSPUtils.put("web_url", "http://www.privacy-host.example/privacy.html")
                turnTo(WebActivity::class.java)
            }

            public override fun updateDrawState(ds: TextPaint) {
                ds.setUnderlineText(false)
            }
        }, spanStart2, spanEnd2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableStringBuilder.setSpan(
            ForegroundColorSpan(Color.parseColor("#1E92E7")),
            spanStart2,
            spanEnd2,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        (findViewById<View>(R.id.splash_warn_content) as TextView).setHighlightColor(
            Color.parseColor(
                "#00000000"
            )
        )
        (findViewById<View>(R.id.splash_warn_content) as TextView).setMovementMethod(
            LinkMovementMethod.getInstance()
        )
        (findViewById<View>(R.id.splash_warn_content) as TextView).setText(
            spannableStringBuilder
        )
        (findViewById<View>(R.id.splash_warn_cancel) as TextView)
            .setOnClickListener(View.OnClickListener { XAct.appExit() })
        (findViewById<View>(R.id.splash_warn_confirm) as TextView).setOnClickListener(object : View.OnClickListener {
            // Storing hasAgree makes later launches skip this panel; this first launch goes
            // straight to into without the ad countdown.
            public override fun onClick(v: View) {
                XSPUtils.put("hasAgree", true)
                into()
            }
        })
    }

    /************************************* 跳过按钮 */
    private fun showAds() {
        (findViewById<View>(R.id.splash_image) as ImageView).setVisibility(View.GONE)
        (findViewById<View>(R.id.ads_layout) as RelativeLayout).setVisibility(View.VISIBLE)
        // Holds the remaining seconds for the repeating callback; starting at 5, the label first
        // reads 5S, and the fifth callback brings it to 0, clears skin and calls into.
        val time: IntArray = intArrayOf(5)
        (findViewById<View>(R.id.ads_skin) as RTextView).setText("跳过 " + time.get(0) + "S")
        // Tagged skin so the skip button and the ad click can cancel it before it reaches zero.
        XHandler.get().putTask(1000, 1000, "skin", object : XHandler.CallBack {
            public override fun onBack() {
                time[0]--
                (findViewById<View>(R.id.ads_skin) as RTextView).setText("跳过 " + time[0] + "S")
                if (time.get(0) == 0) {
                    XHandler.get().clearTask("skin")
                    into()
                }
            }
        })
        (findViewById<View>(R.id.ads_skin) as RTextView).setOnClickListener(object :
            View.OnClickListener {
            public override fun onClick(v: View) {
                XHandler.get().clearTask("skin")
                into()
            }
        })
    }

    /************************************* 跳转 */
    private fun into() {
        (getApplication() as MyApplication).JPushInit()
        // An empty token sends the user to LoginActivity; any other token opens MainActivity.
        val user: User = User.get()
        if (TextUtils.isEmpty(user.getToken())) {
            turnTo(LoginActivity::class.java)
        } else {
            turnTo(MainActivity::class.java)
        }
    }

    /**
     * Swallows the back key, so neither the consent panel nor the countdown can be dismissed with
     * it.
     */
    public override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
