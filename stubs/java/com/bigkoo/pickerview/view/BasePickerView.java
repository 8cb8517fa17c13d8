// Stand-in for the unserved Android-PickerView (com.bigkoo.pickerview): only the members this app calls.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.List;

/** A dialog with a title bar (cancel, title, submit) above a row of wheels. */
public abstract class BasePickerView {
    protected final PickerOptions options;
    protected final LinearLayout wheels;
    private final LinearLayout container;
    private final Dialog dialog;

    protected BasePickerView(PickerOptions options) {
        this.options = options;
        android.content.Context context = options.context;
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xFFF5F5F5);
        TextView cancel = button(options.cancelText, options.cancelColor);
        TextView title = new TextView(context);
        title.setText(options.titleText);
        title.setTextSize(options.titleSize);
        title.setTextColor(0xFF000000);
        title.setGravity(Gravity.CENTER);
        title.setSingleLine();
        TextView submit = button(options.submitText, options.submitColor);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        container.addView(bar, new LinearLayout.LayoutParams(-1, dp(44)));
        container.addView(wheels, new LinearLayout.LayoutParams(-1, -2));

        FrameLayout outer = new FrameLayout(context);
        outer.addView(container, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        // A Dialog is built in every case, so getDialog never returns null here.
        // Android-PickerView creates its dialog only in dialog mode.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(outer);
        if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        cancel.setOnClickListener(v -> {
            dialog.dismiss();
            if (options.btnClickListener != null) options.btnClickListener.onClick(true);
        });
        submit.setOnClickListener(v -> {
            dialog.dismiss();
            returnData(v);
            if (options.btnClickListener != null) options.btnClickListener.onClick(false);
        });
    }

    private TextView button(String text, int color) {
        TextView button = new TextView(options.context);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(options.subCalSize);
        button.setGravity(Gravity.CENTER);
        button.setPadding(dp(16), 0, dp(16), 0);
        button.setLayoutParams(new LinearLayout.LayoutParams(-2, -1));
        return button;
    }

    protected int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, options.context.getResources().getDisplayMetrics());
    }

    /** Adds a wheel (and its label, if any) to the row; its rows are spaced by the line spacing multiplier. */
    protected NumberPicker addWheel(String label) {
        // The wheels here are platform NumberPicker widgets, while Android-PickerView draws its
        // own WheelView. Line spacing therefore only sets the wheel's height: with the default
        // 1.6, the height is dp(3 * 16 * 2.6) = dp(124.8).
        NumberPicker wheel = new NumberPicker(options.context);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheels.addView(wheel, new LinearLayout.LayoutParams(0, dp(3 * 16 * (1 + options.lineSpacingMultiplier)), 1));
        if (label != null && !label.isEmpty()) {
            TextView text = new TextView(options.context);
            text.setText(label);
            text.setTextColor(0xFF333333);
            wheels.addView(text);
        }
        return wheel;
    }

    protected static void setItems(NumberPicker wheel, List<String> items) {
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(0, items.size() - 1));
        wheel.setDisplayedValues(items.isEmpty() ? new String[]{""} : items.toArray(new String[0]));
        wheel.setWrapSelectorWheel(false);
    }

    /** The submit button was pressed: hand the chosen values to the listener. */
    protected abstract void returnData(View submit);

    public Dialog getDialog() {
        return dialog;
    }

    public ViewGroup getDialogContainerLayout() {
        return container;
    }

    public void show(boolean withAnim) {
        if (withAnim) {
            Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
            in.setDuration(250);
            container.startAnimation(in);
        }
        dialog.show();
    }
}
