package oa.fragment.buyer

import com.lxj.xpopup.animator.PopupAnimator

/** The purchase list rises from the bottom bar when shown and sinks back when dismissed. */
class OaBuyerPopupAnimator : PopupAnimator() {

    override fun initAnimator() {
        // Kept invisible until animateShow, so the popup does not flash at its final place.
        targetView.alpha = 0f
    }

    override fun animateShow() {
        // The height is 0 before layout. Posting waits for it, so the start offset is the real
        // height.
        targetView.post {
            targetView.translationY = targetView.height.toFloat()
            targetView.animate().translationY(0f).alpha(1f).setDuration(animationDuration.toLong()).start()
        }
    }

    override fun animateDismiss() {
        targetView.animate().translationY(targetView.height.toFloat()).alpha(0f).setDuration(animationDuration.toLong()).start()
    }
}
