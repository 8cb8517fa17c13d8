package com.base.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * 监听 contentView 所在窗口的软键盘弹出/收起
 */
public class KeyboardUtil {

    public interface KeyBoardListener {
        void onKeyboardChange(boolean isOpen);
    }

    private final View contentView;
    private final int screenHeight;
    private KeyBoardListener listener;
    private boolean open;

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            contentView.getWindowVisibleDisplayFrame(r);
            boolean nowOpen = screenHeight - r.bottom > screenHeight / 4;
            if (nowOpen != open) {
                open = nowOpen;
                if (listener != null) listener.onKeyboardChange(open);
            }
        }
    };

    public KeyboardUtil(Activity activity, View contentView) {
        this.contentView = contentView;
        this.screenHeight = activity.getWindow().getDecorView().getRootView().getHeight() > 0
                ? activity.getWindow().getDecorView().getRootView().getHeight()
                : activity.getResources().getDisplayMetrics().heightPixels;
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void setKeyBoardListener(KeyBoardListener listener) {
        this.listener = listener;
    }

    /** 收起软键盘 */
    public void hideInput() {
        InputMethodManager imm = (InputMethodManager) contentView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
    }

    public void destroy() {
        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }
}
