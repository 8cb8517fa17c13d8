/*
 * Opens the image viewer on the item's head image by storing a one-element list under "images" and
 * starting ImageScanActivity through the outer activity.
 */
package main.interaction

import android.view.View

import base.bean.main.Interaction
import base.views.ImageScanActivity

import com.base.utils.XSPUtils

internal class InteractionActivityInitViewConvertClosure5x1(private val outer: InteractionActivityInitViewClosure5, private val item: Interaction) : View.OnClickListener {

    override fun onClick(view: View) {
        val list = ArrayList<String?>()
        list.add(item.headImage)
        XSPUtils.put("images", list)
        outer.activity.turnTo(ImageScanActivity::class.java)
    }
}
