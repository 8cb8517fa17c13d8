/*
 * Collects settings through fluent setters, then builds the view tree in code on the main thread
 * when show or showLoading runs. A static list records visible ordinary dialogs in the order they
 * opened, so the static dismiss closes the newest one. A static field holds the single loading
 * dialog, which each showLoading replaces or updates. Button clicks pass which = 0 for confirm and
 * 1 for cancel, after an optional close. Static state changes only inside runOnMain tasks, while
 * curDialog reads it from whatever thread calls it.
 */
package com.base.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zhl.cbdialog.CBDialogBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用对话框：提示框（setWarm）、自定义布局框（setCustomView）、加载框（showLoading）
 * 按钮回调 which：0 = 确定，1 = 取消
 */
public class XDialog {

    /**
     * Used by runOnMain to move work off background threads.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Visible ordinary dialogs, oldest first; loading dialogs are never added here.
     */
    private static final List<XDialog> showing = new ArrayList<>();
    private static XDialog loading;

    private final Context context;
    private Dialog dialog;
    private TextView messageView;
    private String title;
    private String warm;
    private String cancelText = "取消";
    private String confirmText = "确定";
    /**
     * Set by either button setter, and it forces the button bar even without a message or
     * listener.
     */
    private boolean btnSet;
    private View customView;
    /**
     * Fractions of the screen size; a height of 0 means wrap content.
     */
    private float width = 0.8f;
    private float height;
    private boolean outSideClickDismiss = true;
    private boolean btnClickDismiss = true;
    private CBDialogBuilder.onDialogbtnClickListener onBtnClick;

    private XDialog(Context context) {
        this.context = context;
    }

    public static XDialog getInstance(Context context) {
        // Each call makes a new instance, and builders share nothing except the static tracking.
        return new XDialog(context);
    }

    public XDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public XDialog setWarm(String warm) {
        this.warm = warm;
        return this;
    }

    /** 传 "" 隐藏取消按钮 */
    public XDialog setCancelBtn(String text) {
        this.cancelText = text;
        this.btnSet = true;
        return this;
    }

    /** 传 "" 隐藏确定按钮 */
    public XDialog setConfirmBtn(String text) {
        this.confirmText = text;
        this.btnSet = true;
        return this;
    }

    public XDialog setCustomView(View view) {
        this.customView = view;
        return this;
    }

    public XDialog setView(View view) {
        return setCustomView(view);
    }

    /** 屏幕宽度的比例 */
    public XDialog setWidth(float width) {
        this.width = width;
        return this;
    }

    /** 屏幕高度的比例 */
    public XDialog setHeight(float height) {
        this.height = height;
        return this;
    }

    public XDialog setOutSideClickDismiss(boolean dismiss) {
        this.outSideClickDismiss = dismiss;
        return this;
    }

    public XDialog setBtnClickDismiss(boolean dismiss) {
        this.btnClickDismiss = dismiss;
        return this;
    }

    public XDialog setOnBtnClick(CBDialogBuilder.onDialogbtnClickListener listener) {
        this.onBtnClick = listener;
        return this;
    }

    /** 修改提示文字（加载框为加载文字） */
    public XDialog setText(final String text) {
        warm = text;
        // Before the dialog is shown, the text is only stored in warm. Afterwards the visible
        // label updates and hides itself when the text is empty.
        if (messageView != null) runOnMain(() -> {
            messageView.setText(text);
            messageView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        });
        return this;
    }

    public XDialog show() {
        runOnMain(() -> {
            // A null context or a finishing or destroyed activity skips showing without any error.
            if (!usable()) return;
            dialog = newDialog();
            // setCancelable(false) also blocks the back key, not only outside touches.
            dialog.setCancelable(outSideClickDismiss);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            // The button bar appears when a listener, a message or a button label was given. A
            // custom view alone shows no buttons.
            boolean buttons = onBtnClick != null || warm != null || btnSet;
            // A white rounded card is used unless the dialog is only a custom view, which then
            // keeps its own background over the transparent window.
            if (buttons || title != null || customView == null) root.setBackground(round(Color.WHITE));
            if (!TextUtils.isEmpty(title)) {
                TextView t = text(title, 17, Color.parseColor("#333333"));
                t.setPadding(dp(16), dp(16), dp(16), 0);
                root.addView(t);
            }
            if (warm != null) {
                messageView = text(warm, 15, Color.parseColor("#666666"));
                messageView.setPadding(dp(20), dp(24), dp(20), dp(24));
                root.addView(messageView);
            }
            if (customView != null) {
                // A view reused from an earlier dialog is detached first, because addView rejects
                // a child that already has a parent.
                if (customView.getParent() instanceof ViewGroup) ((ViewGroup) customView.getParent()).removeView(customView);
                // With a height fraction the custom view gets weight 1 and fills the space left by
                // the title and buttons; otherwise it wraps its content. -1 and -2 are
                // MATCH_PARENT and WRAP_CONTENT.
                root.addView(customView, new LinearLayout.LayoutParams(-1, height > 0 ? 0 : -2, height > 0 ? 1 : 0));
            }
            if (buttons) addButtons(root);
            dialog.setContentView(root);
            // Dismissal by any path, whether button, back key or outside touch, removes this
            // dialog from the list.
            dialog.setOnDismissListener(d -> showing.remove(XDialog.this));
            dialog.show();
            showing.add(this);
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Example: width 0.8 on a screen 1080 px wide gives 864 px.
            dialog.getWindow().setLayout((int) (dm.widthPixels * width),
                    height > 0 ? (int) (dm.heightPixels * height) : ViewGroup.LayoutParams.WRAP_CONTENT);
        });
        return this;
    }

    /** 加载框，同时只有一个 */
    public XDialog showLoading(final String msg) {
        runOnMain(() -> {
            // For the same context while the dialog is still showing, the existing loading dialog
            // is reused and only its text changes.
            if (loading != null && loading.dialog != null && loading.dialog.isShowing() && loading.context == context) {
                loading.setText(msg);
                return;
            }
            // Otherwise any earlier loading dialog, even one from another screen, is closed. This
            // runs at once because the code is already on the main thread, so the old dialog is
            // gone before this one is assigned.
            disLoading();
            if (!usable()) return;
            warm = msg;
            dialog = newDialog();
            // Outside touches are ignored, but the back key still cancels the dialog.
            dialog.setCanceledOnTouchOutside(false);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setGravity(Gravity.CENTER);
            root.setPadding(dp(24), dp(20), dp(24), dp(20));
            root.setMinimumWidth(dp(110));
            root.setBackground(round(Color.parseColor("#CC000000")));
            root.addView(new ProgressBar(context), new LinearLayout.LayoutParams(dp(40), dp(40)));
            messageView = text(msg, 14, Color.WHITE);
            messageView.setPadding(0, dp(10), 0, 0);
            messageView.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
            root.addView(messageView);
            dialog.setContentView(root);
            // Turns the dim set by newDialog down to zero, so nothing behind the loading card is
            // darkened.
            dialog.getWindow().setDimAmount(0f);
            dialog.setOnDismissListener(d -> {
                // Clears the field only if it still points here, so a newer loading dialog is not
                // lost when this one goes.
                if (loading == XDialog.this) loading = null;
            });
            loading = this;
            dialog.show();
        });
        return this;
    }

    /** 关闭最上面的对话框 */
    public static void dismiss() {
        runOnMain(() -> {
            if (showing.isEmpty()) return;
            // Removed from the list first, so the remove inside close finds nothing left to do.
            XDialog top = showing.remove(showing.size() - 1);
            top.close();
        });
    }

    /** 关闭加载框 */
    public static void disLoading() {
        runOnMain(() -> {
            XDialog cur = loading;
            // Cleared before close, so the dismiss listener's check finds the field already null.
            loading = null;
            if (cur != null) cur.close();
        });
    }

    /** 当前加载框，没有时为最上面的对话框 */
    public static XDialog curDialog() {
        // With nothing shown it returns a detached instance with a null context, whose show and
        // showLoading do nothing and whose setText only stores the text.
        if (loading != null) return loading;
        if (!showing.isEmpty()) return showing.get(showing.size() - 1);
        return new XDialog(null);
    }

    private void addButtons(LinearLayout root) {
        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#E5E5E5"));
        root.addView(line, new LinearLayout.LayoutParams(-1, 1));
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        // Cancel goes on the left with which 1 and confirm on the right with which 0. An empty
        // label drops that button, and the divider appears only between two buttons.
        if (!TextUtils.isEmpty(cancelText)) bar.addView(button(cancelText, Color.parseColor("#999999"), 1), new LinearLayout.LayoutParams(0, dp(48), 1));
        if (!TextUtils.isEmpty(cancelText) && !TextUtils.isEmpty(confirmText)) {
            View divider = new View(context);
            divider.setBackgroundColor(Color.parseColor("#E5E5E5"));
            bar.addView(divider, new LinearLayout.LayoutParams(1, -1));
        }
        if (!TextUtils.isEmpty(confirmText)) bar.addView(button(confirmText, Color.parseColor("#29ACFE"), 0), new LinearLayout.LayoutParams(0, dp(48), 1));
        root.addView(bar, new LinearLayout.LayoutParams(-1, -2));
    }

    private TextView button(String text, int color, final int which) {
        TextView btn = text(text, 16, color);
        btn.setOnClickListener(v -> {
            // Closing happens before the callback, so the listener gets a dialog that is already
            // dismissed unless btnClickDismiss is false.
            if (btnClickDismiss) close();
            if (onBtnClick != null) onBtnClick.onDialogbtnClick(context, dialog, which);
        });
        return btn;
    }

    private TextView text(String text, int sp, int color) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    private Dialog newDialog() {
        Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = d.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return d;
    }

    private GradientDrawable round(int color) {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(color);
        bg.setCornerRadius(dp(8));
        return bg;
    }

    private boolean usable() {
        if (context == null) return false;
        // Non-activity contexts always count as usable.
        return !(context instanceof Activity) || !(((Activity) context).isFinishing() || ((Activity) context).isDestroyed());
    }

    private void close() {
        showing.remove(this);
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException ignored) {
                // 窗口已随 Activity 销毁
            }
        }
    }

    private int dp(float value) {
        // No rounding here, unlike XUtils.value2dp: 1 dp at density 2.75 gives 2 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    private static void runOnMain(Runnable task) {
        // On the main thread the task runs immediately, so its effects are visible when the caller
        // returns; on other threads it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) task.run();
        else MAIN.post(task);
    }
}
