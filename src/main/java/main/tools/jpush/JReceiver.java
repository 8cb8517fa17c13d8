/*
 * Receives callbacks from the JPush SDK. Every callback only writes a log line, except a tap on a
 * notification. A tap copies the notification's extras into shared preferences and starts
 * SplashActivity, passing the title and alert text in its bundle. Two things decide whether that
 * launch gets FLAG_ACTIVITY_NEW_TASK: the foreground check below and MainActivity's static
 * isShowFirstFragment flag.
 */
package main.tools.jpush;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.base.utils.XSPUtils;

import java.util.List;

import main.MainActivity;
import main.MyApplication;
import main.main.SplashActivity;

import org.json.JSONObject;

public class JReceiver extends JPushMessageReceiver {
    /**
     * Empty tag, used by every log call except the one in onNotifyMessageOpened.
     */
    private String TAG = "";


    /**
     * 自定义消息
     */
    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        Log.d(TAG, "onMessage customMessage=" + customMessage.toString());
    }

    /**
     * 收到通知
     */
    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
        Log.d(TAG, "onNotifyMessageArrived notificationMessage=" + notificationMessage);
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage notificationMessage) {
        Log.d(TAG, "onNotifyMessageDismiss notificationMessage=" + notificationMessage);
    }

    /**
     * 注册成功
     */
    @Override
    public void onRegister(Context context, String registrationId) {
        Log.d(TAG, "onRegister registrationId=" + registrationId);
    }

    /**
     * 连接
     */
    @Override
    public void onConnected(Context context, boolean isConnected) {
        Log.d(TAG, "onConnected isConnected=" + isConnected);
    }

    /**
     * 通知打开
     */
    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {// 通知栏点击事件
        super.onNotifyMessageOpened(context, notificationMessage);
        Log.e("==JStartReceiver==", "=onNotifyMessageOpened==");
        try {
            Intent i = new Intent(context, SplashActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(JPushInterface.EXTRA_NOTIFICATION_TITLE, notificationMessage.notificationTitle);
            bundle.putString(JPushInterface.EXTRA_ALERT, notificationMessage.notificationContent);
            // The extras string is parsed as JSON. If it is not valid JSON, or lacks any of the
            // three specify_* keys, the JSON parse or a getString call throws. The catch below
            // swallows the error and no activity is started. Any keys already saved before the
            // failing one stay in preferences.
            JSONObject jsonObject = new JSONObject(notificationMessage.notificationExtras);
            XSPUtils.put("specify_typeId", jsonObject.getString("specify_typeId"));
            XSPUtils.put("specify_sysId", jsonObject.getString("specify_sysId"));
            XSPUtils.put("specify_menu", jsonObject.getString("specify_menu"));
            i.putExtras(bundle);
            // The start goes without the new-task flag only when the app is in the foreground and
            // MainActivity is showing its first fragment. Being in the background, or on any other
            // fragment, adds the flag.
            if (!isAppOnForeground() || !MainActivity.isShowFirstFragment) {
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断App是否位于前台
     * @return true:位于前台、false:位于后台
     */
    public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) MyApplication.mMyApplication
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = MyApplication.mMyApplication.getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // A null process list counts as background.
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
