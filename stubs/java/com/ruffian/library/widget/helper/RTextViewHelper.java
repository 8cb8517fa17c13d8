// Stand-in for the unserved RWidgetHelper (com.ruffian.library.widget): only the members this app calls.
package com.ruffian.library.widget.helper;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.TextView;

/**
 * Keeps the state-dependent look of an RTextView (normal, pressed, disabled) and applies it on each change:
 * a rounded, bordered background, the text colours and one icon beside the text.
 * Icon directions: 1 left, 2 top, 3 right, 4 bottom.
 */
public class RTextViewHelper {
    private static final int[] PRESSED = {android.R.attr.state_pressed};
    private static final int[] DISABLED = {-android.R.attr.state_enabled};
    private static final int[] OTHER = {};

    private final TextView view;
    private Integer backgroundNormal, backgroundPressed;
    private Integer borderNormal, borderPressed, borderUnable;
    private float cornerRadius;
    private Integer textNormal, textPressed, textUnable;
    private boolean textColorVariable = true;
    private Drawable iconNormal, iconPressed;
    private int iconWidth, iconHeight;
    private int iconDirection = 1;

    /**
     * The helper starts with no colours, corners or icon because it reads no XML attributes;
     * RWidgetHelper builds its helper from the view's attributes, so values set in layout XML take
     * effect there but not here.
     */
    public RTextViewHelper(TextView view) {
        this.view = view;
    }

    public RTextViewHelper setBackgroundColorNormal(int color) {
        backgroundNormal = color;
        return applyBackground();
    }

    public RTextViewHelper setBackgroundColorPressed(int color) {
        backgroundPressed = color;
        return applyBackground();
    }

    public RTextViewHelper setBorderColorNormal(int color) {
        borderNormal = color;
        return applyBackground();
    }

    public RTextViewHelper setBorderColor(int normal, int pressed, int unable) {
        borderNormal = normal;
        borderPressed = pressed;
        borderUnable = unable;
        return applyBackground();
    }

    public RTextViewHelper setCornerRadius(float radius) {
        cornerRadius = radius;
        return applyBackground();
    }

    public RTextViewHelper setTextColorNormal(int color) {
        textNormal = color;
        return applyTextColor();
    }

    public RTextViewHelper setPressedTextColor(int color) {
        textPressed = color;
        return applyTextColor();
    }

    public RTextViewHelper setTextColor(int normal, int pressed, int unable) {
        textNormal = normal;
        textPressed = pressed;
        textUnable = unable;
        return applyTextColor();
    }

    /** false: the text keeps its normal colour whatever the state. */
    public RTextViewHelper setTextColorVariable(boolean variable) {
        textColorVariable = variable;
        return applyTextColor();
    }

    public RTextViewHelper setIconNormal(Drawable icon) {
        iconNormal = icon;
        return applyIcon();
    }

    public RTextViewHelper setIconPressed(Drawable icon) {
        iconPressed = icon;
        return applyIcon();
    }

    public RTextViewHelper setIconWidth(int width) {
        iconWidth = width;
        return applyIcon();
    }

    public RTextViewHelper setIconHeight(int height) {
        iconHeight = height;
        return applyIcon();
    }

    public RTextViewHelper setIconDirection(int direction) {
        iconDirection = direction;
        return applyIcon();
    }

    private static Integer or(Integer value, Integer fallback) {
        return value != null ? value : fallback;
    }

    private GradientDrawable shape(Integer fill, Integer border) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(cornerRadius);
        shape.setColor(fill != null ? fill : 0);
        if (border != null) {
            // A border is drawn whenever a border colour is set, and it is always about 1 dp wide;
            // RWidgetHelper takes the border width from its own border-width settings instead.
            shape.setStroke(Math.max(1, Math.round(view.getResources().getDisplayMetrics().density)), border);
        }
        return shape;
    }

    private RTextViewHelper applyBackground() {
        StateListDrawable states = new StateListDrawable();
        states.addState(PRESSED, shape(or(backgroundPressed, backgroundNormal), or(borderPressed, borderNormal)));
        states.addState(DISABLED, shape(backgroundNormal, or(borderUnable, borderNormal)));
        states.addState(OTHER, shape(backgroundNormal, borderNormal));
        view.setBackground(states);
        return this;
    }

    private RTextViewHelper applyTextColor() {
        if (textNormal == null) return this;
        int pressed = textColorVariable ? or(textPressed, textNormal) : textNormal;
        int unable = textColorVariable ? or(textUnable, textNormal) : textNormal;
        view.setTextColor(new ColorStateList(new int[][]{PRESSED, DISABLED, OTHER}, new int[]{pressed, unable, textNormal}));
        return this;
    }

    private RTextViewHelper applyIcon() {
        if (iconNormal == null) return this;
        StateListDrawable icon = new StateListDrawable();
        if (iconPressed != null) icon.addState(PRESSED, iconPressed);
        icon.addState(OTHER, iconNormal);
        int width = iconWidth > 0 ? iconWidth : iconNormal.getIntrinsicWidth();
        int height = iconHeight > 0 ? iconHeight : iconNormal.getIntrinsicHeight();
        icon.setBounds(0, 0, Math.max(0, width), Math.max(0, height));
        view.setCompoundDrawables(iconDirection == 1 ? icon : null, iconDirection == 2 ? icon : null,
                iconDirection == 3 ? icon : null, iconDirection == 4 ? icon : null);
        return this;
    }
}
