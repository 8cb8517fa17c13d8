/*
 * checkDeviceHasNavigationBar answers from a system resource flag, which the qemu.hw.mainkeys
 * property overrides when it is set. assistActivity attaches a layout listener to a view, so the
 * height of the view's first child follows the bottom of the visible window frame.
 */
package base.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Method;

/**
 * 底部虚拟导航栏适配：判断设备是否有导航栏；让内容区的高度跟随可见区域，不被导航栏遮住
 */
public class AndroidWorkaround {
    private final View content;
    private int usableHeightPrevious;

    private AndroidWorkaround(View content) {
        this.content = content;
        // Nothing here removes the listener, so it runs on every global layout of the view's tree.
        content.getViewTreeObserver().addOnGlobalLayoutListener(this::possiblyResizeChildOfContent);
    }

    public static void assistActivity(View content) {
        if (content != null) new AndroidWorkaround(content);
    }

    public static boolean checkDeviceHasNavigationBar(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasNavigationBar = id > 0 && res.getBoolean(id);
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            String mainKeys = (String) get.invoke(null, "qemu.hw.mainkeys");
            // A value of "1" forces false and "0" forces true. Any other value, or a failed
            // reflective call, keeps the resource-based answer.
            if ("1".equals(mainKeys)) hasNavigationBar = false;
            else if ("0".equals(mainKeys)) hasNavigationBar = true;
        } catch (Exception ignored) {
        }
        return hasNavigationBar;
    }

    private void possiblyResizeChildOfContent() {
        View child = content instanceof ViewGroup && ((ViewGroup) content).getChildCount() > 0
                ? ((ViewGroup) content).getChildAt(0) : null;
        if (child == null) return;
        Rect r = new Rect();
        content.getWindowVisibleDisplayFrame(r);
        // Uses the bottom edge of the visible frame as the height; for example, a frame ending at
        // y=1800 sets the child to 1800 px.
        int usableHeight = r.bottom;
        // Acts only on a changed, positive height, since requestLayout triggers another global
        // layout and would otherwise repeat the work.
        if (usableHeight != usableHeightPrevious && usableHeight > 0) {
            ViewGroup.LayoutParams params = child.getLayoutParams();
            params.height = usableHeight;
            child.requestLayout();
            usableHeightPrevious = usableHeight;
        }
    }
}
