/*
 * Acts as the Glide target for the top ad. Once the image loads, it is cached under adImage_1 and
 * shown in main_top_ads, and a click listener is attached. A click with a non-empty adUrl stores
 * it as web_url with an empty web_name, opens WebActivity and reports the click with the ad's
 * adId.
 */
package main.main

import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.widget.ImageView

import com.base.utils.XSPUtils
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

import main.R
import main.tools.CheckVersionUtils
import main.tools.beans.Ads

class FirstFragmentInitAdsClosure(private val owner: FirstFragment, private val ads:  Ads): SimpleTarget<Drawable>() {
    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?
    ) {
        XSPUtils.getaCache().put("adImage_1",  resource)
        owner.view!!.findViewById<ImageView>(R.id.main_top_ads).setImageDrawable(resource)
        owner.view!!.findViewById<ImageView>(R.id.main_top_ads).setOnClickListener {
            // A null or empty adUrl makes the click do nothing.
            if (!TextUtils.isEmpty(ads!!.adUrl)) {
                XSPUtils.put("web_name", "")
                XSPUtils.put("web_url", ads!!.adUrl)
                owner.mActivity.turnTo(WebActivity::class.java)
                CheckVersionUtils.AdClick(owner.mActivity, ads!!.adId)
            }
        }
    }
}
