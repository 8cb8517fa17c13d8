// Stand-in for the unserved XPopup (com.lxj.xpopup): only the members this app calls.
package com.lxj.xpopup.animator;

import android.view.View;

/**
 * A popup's own show/dismiss animation (XPopup.Builder.customAnimator). Before showing, the popup sets
 * targetView to its content and calls initAnimator, then animateShow; on dismiss it calls animateDismiss and
 * takes the popup away after animationDuration ms.
 */
public abstract class PopupAnimator {
    public View targetView;
    public int animationDuration = 300;

    public PopupAnimator() {
    }

    public PopupAnimator(View target, int animationDuration) {
        this.targetView = target;
        this.animationDuration = animationDuration;
    }

    public abstract void initAnimator();

    public abstract void animateShow();

    public abstract void animateDismiss();
}
