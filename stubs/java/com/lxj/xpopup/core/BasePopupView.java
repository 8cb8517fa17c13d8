// Stand-in for the unserved XPopup (com.lxj.xpopup): only the members this app calls.
package com.lxj.xpopup.core;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * A popup shown over the activity: a dimmed shadow with the popup's content in a container (placed by the
 * subclass). On its first show the layout of getImplLayoutId() is inflated into the container and onCreate,
 * initPopupContent are called once; onShow follows each show, onDismiss each dismiss. A tap on the shadow
 * or the back key dismisses it.
 */
public abstract class BasePopupView extends FrameLayout {
    public PopupInfo popupInfo = new PopupInfo();
    private final ColorDrawable shadow = new ColorDrawable(0x80000000);
    private boolean created;
    private boolean showing;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardWatcher;
    private ViewGroup watchedDecor;

    public BasePopupView(Context context) {
        super(context);
        setBackground(shadow);
        setFocusableInTouchMode(true);
    }

    /** The layout of the popup's content; 0 when the subclass builds it in onCreate. */
    protected int getImplLayoutId() {
        return 0;
    }

    /** The container the content goes into. */
    protected abstract FrameLayout getPopupContentView();

    protected void onCreate() {
    }

    protected void initPopupContent() {
    }

    protected void onShow() {
    }

    protected void onDismiss() {
    }

    /** Where the popup lies in the activity's decor view (all of it by default). */
    protected FrameLayout.LayoutParams getPopupArea(ViewGroup decor) {
        return new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        throw new IllegalStateException("A popup needs an Activity context");
    }

    public BasePopupView show() {
        if (showing) return this;
        ViewGroup decor = (ViewGroup) findActivity(getContext()).getWindow().getDecorView();
        FrameLayout content = getPopupContentView();
        if (!created) {
            created = true;
            if (getImplLayoutId() != 0) LayoutInflater.from(getContext()).inflate(getImplLayoutId(), content, true);
            onCreate();
            initPopupContent();
        }
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        decor.addView(this, getPopupArea(decor));
        showing = true;
        requestFocus();
        ObjectAnimator.ofInt(shadow, "alpha", 0, 255).setDuration(300).start();
        if (popupInfo.customAnimator != null) {
            popupInfo.customAnimator.targetView = content;
            popupInfo.customAnimator.initAnimator();
            popupInfo.customAnimator.animateShow();
        } else {
            animateShow(content);
        }
        if (popupInfo.moveUpToKeyboard) watchKeyboard(decor, content);
        post(() -> {
            if (!showing) return;
            onShow();
            if (popupInfo.autoOpenSoftInput) openSoftInput(content);
        });
        return this;
    }

    public void dismiss() {
        if (!showing) return;
        showing = false;
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(getWindowToken(), 0);
        stopWatchingKeyboard();
        ObjectAnimator.ofInt(shadow, "alpha", 255, 0).setDuration(300).start();
        long duration;
        if (popupInfo.customAnimator != null) {
            popupInfo.customAnimator.animateDismiss();
            duration = popupInfo.customAnimator.animationDuration;
        } else {
            duration = animateDismiss(getPopupContentView());
        }
        postDelayed(() -> {
            if (showing) return;
            if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
            onDismiss();
        }, duration);
    }

    /** Takes the popup away at once. */
    public void destroy() {
        boolean wasShowing = showing;
        showing = false;
        stopWatchingKeyboard();
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        if (wasShowing) onDismiss();
    }

    /** Default entrance of the content: fade and grow. */
    protected void animateShow(View content) {
        content.setAlpha(0f);
        content.setScaleX(0.9f);
        content.setScaleY(0.9f);
        content.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(300).start();
    }

    /** Default exit of the content; returns its duration in ms. */
    protected long animateDismiss(View content) {
        content.animate().alpha(0f).scaleX(0.9f).scaleY(0.9f).setDuration(250).start();
        return 250;
    }

    private void openSoftInput(View view) {
        EditText edit = findEditText(view);
        if (edit == null) return;
        edit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText && view.isShown()) return (EditText) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Lifts the content above the soft keyboard while it is open. */
    private void watchKeyboard(ViewGroup decor, View content) {
        stopWatchingKeyboard();
        keyboardWatcher = () -> {
            Rect visible = new Rect();
            decor.getWindowVisibleDisplayFrame(visible);
            int keyboard = decor.getHeight() - visible.bottom;
            content.setTranslationY(keyboard > decor.getHeight() / 5 ? -keyboard : 0);
        };
        watchedDecor = decor;
        decor.getViewTreeObserver().addOnGlobalLayoutListener(keyboardWatcher);
    }

    private void stopWatchingKeyboard() {
        if (keyboardWatcher == null) return;
        watchedDecor.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardWatcher);
        keyboardWatcher = null;
    }

    /** Touches that reach the popup itself are on the shadow, outside the content. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) dismiss();
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (showing && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) dismiss();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
