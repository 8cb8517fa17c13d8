/*
 * Click handler that opens a bottom picker with image-text and video choices. Choosing position 0
 * stores interactSubmitType 1 and position 1 stores 2, then InteractionSubmitActivity opens. A new
 * picker is built on every click and kept on the activity so the item callback can dismiss it.
 */
package main.interaction

import android.view.View

import base.views.BottomPopupSelectView

import com.base.utils.XSPUtils
import com.lxj.xpopup.XPopup

class InteractionActivityOnCreateClosure2 : View.OnClickListener {
    private val activity: InteractionActivity

    constructor(activity: InteractionActivity) {
        this.activity = activity
    }

    override fun onClick(v: View) {
        activity.bottomPopupSelectView = BottomPopupSelectView(activity.mContext)
        activity.bottomPopupSelectView?.setValue("", arrayOf("图文", "视频"))
        activity.bottomPopupSelectView?.setItemClick_(object : BottomPopupSelectView.OnItemClick_ {

            override fun onClick(v: View, position: Int, item: String?) {
                activity.bottomPopupSelectView?.dismiss()
                // Positions other than 0 and 1 only dismiss the picker.
                when (position) {
                    0 -> {
                        // The type is stored before turnTo, so it is already set when the submit
                        // screen opens.
                        XSPUtils.put("interactSubmitType", 1)
                        activity.turnTo(InteractionSubmitActivity::class.java)
                    }
                    1 -> {
                        XSPUtils.put("interactSubmitType", 2)
                        activity.turnTo(InteractionSubmitActivity::class.java)
                    }
                }
            }
        })
        XPopup.Builder(activity.mContext).asCustom(activity.bottomPopupSelectView).show()
    }
}
