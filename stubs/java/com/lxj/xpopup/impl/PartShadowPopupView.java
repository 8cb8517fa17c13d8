// Stand-in for the unserved XPopup (com.lxj.xpopup): only the members this app calls.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lxj.xpopup.core.BasePopupView;

/**
 * A popup attached to a view (XPopup.Builder.atView): the shadow covers only the part of the screen on the
 * far side of that view, and the content lies against the view (above it when the view is in the lower
 * half of the screen, below it otherwise), full width.
 */
public class PartShadowPopupView extends BasePopupView {
    protected FrameLayout attachPopupContainer;

    public PartShadowPopupView(Context context) {
        super(context);
        attachPopupContainer = new FrameLayout(context);
        attachPopupContainer.setClickable(true);
        addView(attachPopupContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    @Override
    protected FrameLayout getPopupContentView() {
        return attachPopupContainer;
    }

    @Override
    protected FrameLayout.LayoutParams getPopupArea(ViewGroup decor) {
        View anchor = popupInfo.atView;
        FrameLayout.LayoutParams area = super.getPopupArea(decor);
        LayoutParams content = (LayoutParams) attachPopupContainer.getLayoutParams();
        // Without an atView, this stub puts the content at the top; XPopup throws for this popup
        // when atView was not set.
        if (anchor == null) {
            content.gravity = Gravity.TOP;
            return area;
        }
        int[] anchorAt = new int[2];
        int[] decorAt = new int[2];
        anchor.getLocationInWindow(anchorAt);
        decor.getLocationInWindow(decorAt);
        int top = anchorAt[1] - decorAt[1];
        int bottom = top + anchor.getHeight();
        if (top + anchor.getHeight() / 2 > decor.getHeight() / 2) {
            area.height = Math.max(0, top);
            content.gravity = Gravity.BOTTOM;
        } else {
            area.topMargin = bottom;
            area.height = Math.max(0, decor.getHeight() - bottom);
            content.gravity = Gravity.TOP;
        }
        attachPopupContainer.setLayoutParams(content);
        return area;
    }
}
