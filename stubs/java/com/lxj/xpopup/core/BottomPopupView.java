// Stand-in for the unserved XPopup (com.lxj.xpopup): only the members this app calls.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/** A popup whose content lies along the bottom of the screen, full width, and slides up. */
public class BottomPopupView extends BasePopupView {
    protected FrameLayout bottomPopupContainer;

    /**
     * This popup cannot be dragged down to dismiss it, unlike XPopup's bottom popup, which allows
     * that by default.
     */
    public BottomPopupView(Context context) {
        super(context);
        bottomPopupContainer = new FrameLayout(context);
        bottomPopupContainer.setClickable(true);
        addView(bottomPopupContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    @Override
    protected FrameLayout getPopupContentView() {
        return bottomPopupContainer;
    }

    @Override
    protected void animateShow(View content) {
        content.setTranslationY(getResources().getDisplayMetrics().heightPixels);
        content.animate().translationY(0f).setDuration(300).start();
    }

    @Override
    protected long animateDismiss(View content) {
        float height = content.getHeight() > 0 ? content.getHeight() : getResources().getDisplayMetrics().heightPixels;
        content.animate().translationY(height).setDuration(250).start();
        return 250;
    }
}
