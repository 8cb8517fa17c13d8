/*
 * Click handler that opens the image viewer on a log entry's pictures, starting at the clicked
 * one.
 */
package oa.fragment.follow

import android.view.View

import base.views.ImageScanActivity

import com.base.utils.XAct
import com.base.utils.XSPUtils

import oa.bean.FollowAdvice

/**
 * Opens the image viewer for a log entry, starting at the clicked image.
 */
internal class OaFollowLogFragmentAdapterConvertClosure2x1x1(private val item: FollowAdvice,private val position: Int): View.OnClickListener {
    /**
     * Rotates the entry's URLs so the viewer starts at `position`, skipping "0": [a,b,c] clicked
     * at 2 gives [c,a,b]. The list is then passed through the "images" preference key.
     */
    override fun onClick(v: View?) {
        val images = mutableListOf<String>()
        val cImages = mutableListOf<String>()
        for ((index, value) in item.urls.withIndex()) {
            if (value != "0") {
                if (index < position) {
                    cImages.add(value)
                } else {
                    images.add(value)
                }
            }
        }
        images.addAll(cImages)
        XSPUtils.put("images", images)
        XAct.turnTo(ImageScanActivity::class.java)
    }

}
