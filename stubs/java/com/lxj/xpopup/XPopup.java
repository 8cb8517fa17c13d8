// Stand-in for the unserved XPopup (com.lxj.xpopup): only the members this app calls.
package com.lxj.xpopup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.core.PopupInfo;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;

public class XPopup {

    /** Collects the options, then gives them to the popup it returns (call show() on that). */
    public static class Builder {
        private final Context context;
        private final PopupInfo info = new PopupInfo();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder autoOpenSoftInput(boolean open) {
            info.autoOpenSoftInput = open;
            return this;
        }

        public Builder moveUpToKeyboard(boolean move) {
            info.moveUpToKeyboard = move;
            return this;
        }

        public Builder atView(View view) {
            info.atView = view;
            return this;
        }

        public Builder customAnimator(PopupAnimator animator) {
            info.customAnimator = animator;
            return this;
        }

        public BasePopupView asCustom(BasePopupView popup) {
            popup.popupInfo = info;
            return popup;
        }

        /** A dialog with a title, a message and a text field holding inputContent; 确定 hands the text over. */
        public BasePopupView asInputConfirm(CharSequence title, CharSequence content, CharSequence inputContent,
                                            OnInputConfirmListener listener) {
            return asCustom(new InputConfirmPopup(context, title, content, inputContent, listener));
        }

        /** A list of choices along the bottom; a tap hands over the position and text chosen. */
        public BasePopupView asBottomList(CharSequence title, String[] data, OnSelectListener listener) {
            return asCustom(new BottomListPopup(context, title, data, listener));
        }
    }

    private static int dp(Context context, float value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    private static TextView text(Context context, CharSequence value, int sizeSp, int color) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextSize(sizeSp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private static GradientDrawable card(float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    private static final class InputConfirmPopup extends CenterPopupView {
        private final CharSequence title, content, inputContent;
        private final OnInputConfirmListener listener;

        InputConfirmPopup(Context context, CharSequence title, CharSequence content, CharSequence inputContent,
                          OnInputConfirmListener listener) {
            super(context);
            this.title = title;
            this.content = content;
            this.inputContent = inputContent;
            this.listener = listener;
        }

        @Override
        protected void onCreate() {
            Context context = getContext();
            int pad = dp(context, 16);
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setPadding(pad, pad, pad, dp(context, 8));
            box.setBackground(card(dp(context, 10)));
            box.setMinimumWidth(dp(context, 280));
            if (!TextUtils.isEmpty(title)) box.addView(text(context, title, 17, Color.parseColor("#222222")));
            if (!TextUtils.isEmpty(content)) box.addView(text(context, content, 14, Color.parseColor("#666666")));
            EditText edit = new EditText(context);
            edit.setText(inputContent);
            if (inputContent != null) edit.setSelection(inputContent.length());
            box.addView(edit, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            LinearLayout buttons = new LinearLayout(context);
            buttons.setGravity(Gravity.END);
            TextView cancel = text(context, "取消", 16, Color.parseColor("#666666"));
            TextView confirm = text(context, "确定", 16, Color.parseColor("#1788FF"));
            for (TextView button : new TextView[]{cancel, confirm}) {
                button.setPadding(pad, dp(context, 10), pad, dp(context, 10));
                buttons.addView(button);
            }
            box.addView(buttons);
            cancel.setOnClickListener(v -> dismiss());
            confirm.setOnClickListener(v -> {
                dismiss();
                if (listener != null) listener.onConfirm(edit.getText().toString());
            });
            centerPopupContainer.addView(box);
        }
    }

    private static final class BottomListPopup extends BottomPopupView {
        private final CharSequence title;
        private final String[] data;
        private final OnSelectListener listener;

        BottomListPopup(Context context, CharSequence title, String[] data, OnSelectListener listener) {
            super(context);
            this.title = title;
            this.data = data;
            this.listener = listener;
        }

        @Override
        protected void onCreate() {
            Context context = getContext();
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setBackground(card(0));
            int pad = dp(context, 14);
            if (!TextUtils.isEmpty(title)) {
                TextView head = text(context, title, 16, Color.parseColor("#999999"));
                head.setPadding(0, pad, 0, pad);
                box.addView(head);
            }
            for (int i = 0; i < data.length; i++) {
                final int position = i;
                TextView item = text(context, data[i], 16, Color.parseColor("#222222"));
                item.setPadding(0, pad, 0, pad);
                item.setOnClickListener(v -> {
                    dismiss();
                    if (listener != null) listener.onSelect(position, data[position]);
                });
                box.addView(item);
            }
            bottomPopupContainer.addView(box);
        }
    }
}
