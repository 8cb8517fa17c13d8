/*
 * Loads a drawable resource through the app context, mutates it so the tint stays off other users
 * of that resource, and applies the colour.
 */
package com.base.utils;

import android.graphics.drawable.Drawable;

import com.base.XBase;

/**
 * 图标着色
 */
public class XColorUtils {

    /** 返回按 color 着色的图标副本，原资源不受影响 */
    public static Drawable setImageColor(int drawableId, int color) {
        Drawable drawable = XBase.getContext().getResources().getDrawable(drawableId, null).mutate();
        drawable.setTint(color);
        return drawable;
    }
}
