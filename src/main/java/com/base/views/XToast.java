/*
 * Shows one short toast at a time using the context stored by XBase, and can be called from any
 * thread.
 */
package com.base.views;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.base.XBase;

/**
 * 全局 Toast（使用 XBase.init 时保存的 Application Context）
 */
public class XToast {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Toast toast;

    public static void normal(final String text) {
        // Empty text, or no stored context yet, shows nothing.
        if (TextUtils.isEmpty(text) || XBase.getContext() == null) return;
        // Calls from other threads are posted to the main looper and re-enter this method, so the
        // checks run again there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN.post(() -> normal(text));
            return;
        }
        // Cancelling the previous toast makes quick calls replace one another instead of queueing.
        if (toast != null) toast.cancel();
        toast = Toast.makeText(XBase.getContext(), text, Toast.LENGTH_SHORT);
        toast.show();
    }
}
