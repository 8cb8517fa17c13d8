/*
 * Stateless helpers covering lenient conversion of any object to text and numbers, zero padding
 * and stripping for display, money formatting, and screen measurements. The measurements come from
 * the app context's resources or from an activity's window. The conversions return "" or 0 instead
 * of throwing on null or bad text.
 */
package com.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.base.XBase;

import java.lang.reflect.Method;
import java.text.DecimalFormat;

/**
 * 类型转换与屏幕相关工具
 */
public class XUtils {

    public static String convertToStr(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    public static int convertToInt(Object value) {
        if (value instanceof Number) return ((Number) value).intValue();
        // Non-numbers go through double, so "3.9" becomes 3 (truncated) and text that is not a
        // number becomes 0.
        return (int) convertToDouble(value);
    }

    public static float convertToFloat(Object value) {
        if (value instanceof Number) return ((Number) value).floatValue();
        return (float) convertToDouble(value);
    }

    public static double convertToDouble(Object value) {
        if (value instanceof Number) return ((Number) value).doubleValue();
        if (value == null) return 0;
        try {
            // Trimming first lets padded text such as " 12.5 " still parse.
            return Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 金额显示，两位小数 */
    public static String doubleToString(double value) {
        // Default HALF_EVEN rounding with no grouping, so 3 gives "3.00" and 1234.5 gives
        // "1234.50". The decimal mark follows the default locale.
        return new DecimalFormat("0.00").format(value);
    }

    public static String doubleToString(int value) {
        return doubleToString((double) value);
    }

    /** 补足两位：5 → "05" */
    public static String getZero(Object value) {
        String s = convertToStr(value);
        // Only single-character text is padded: 5 gives "05", while 12, "-5" and "" are returned
        // unchanged.
        return s.length() == 1 ? "0" + s : s;
    }

    /** 去掉前导 0："05" → "5" */
    public static String removeZero(String value) {
        if (value == null) return "";
        String s = value.replaceFirst("^0+", "");
        // All-zero input such as "000" becomes "0" instead of empty, and "" stays "".
        return s.isEmpty() && !value.isEmpty() ? "0" : s;
    }

    public static int value2dp(int value) {
        // Treats value as dp and rounds the pixel result to the nearest whole pixel. Example: 10
        // dp at density 2.75 is 27.5 px, and adding 0.5 gives 28.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, res().getDisplayMetrics()) + 0.5f);
    }

    public static int getWindowWidth() {
        return res().getDisplayMetrics().widthPixels;
    }

    public static String getVersionName() {
        Context context = XBase.getContext();
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getStatusBarHeight() {
        return systemDimen(res(), "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return systemDimen(context.getResources(), "navigation_bar_height");
    }

    /** 当前窗口是否显示了虚拟导航栏 */
    public static boolean isNavigationBarExist(Context context) {
        if (!(context instanceof Activity)) return false;
        // A missing, hidden or zero-height background view means no bar. Before the first layout
        // the height is still 0, so the result is false.
        View bar = ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.navigationBarBackground);
        return bar != null && bar.getVisibility() == View.VISIBLE && bar.getHeight() > 0;
    }

    public static boolean isMIUI() {
        try {
            // SystemProperties is reached by reflection, and any failure counts as false.
            Class<?> props = Class.forName("android.os.SystemProperties");
            Method get = props.getMethod("get", String.class);
            return !TextUtils.isEmpty((String) get.invoke(null, "ro.miui.ui.version.name"));
        } catch (Exception e) {
            return false;
        }
    }

    /** MIUI 全面屏手势时不显示导航栏 */
    public static boolean isMIUINavigationBarShow(Context context) {
        // Reads a global setting, where 0 (also the default when the setting is absent) means the
        // bar is shown.
        return Settings.Global.getInt(context.getContentResolver(), "force_fsg_nav_bar", 0) == 0;
    }

    public static void setMargins(View view, int left, int top, int right, int bottom) {
        // Views whose layout params carry no margins are left unchanged.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    private static Resources res() {
        return XBase.getContext().getResources();
    }

    private static int systemDimen(Resources resources, String name) {
        int id = resources.getIdentifier(name, "dimen", "android");
        // Identifier 0 means the system has no such dimension, giving 0 px.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
