// Stand-in for the unserved JPush SDK (cn.jpush.android): the push service. Init and alias calls are accepted; nothing is pushed.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

    private static String alias;

    public static void setDebugMode(boolean debug) {
    }

    /**
     * Empty here, while the JPush SDK starts its push service in init.
     */
    public static void init(Context context) {
    }

    /** Keeps the alias this device would be registered under; no push server is reached. */
    public static void setAlias(Context context, int sequence, String newAlias) {
        alias = newAlias;
    }

    public static String getAlias() {
        return alias;
    }
}
