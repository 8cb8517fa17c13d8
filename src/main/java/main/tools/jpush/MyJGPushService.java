/*
 * Runs the JPush push service as a foreground service on Android 8.0 and later. onCreate builds a
 * notification on its own channel and calls startForeground. onStartCommand repeats that call with
 * the same builder on every start. Below 8.0 the builder stays null, so neither call happens.
 * Binding is refused with an exception.
 */
package main.tools.jpush;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import cn.jpush.android.service.PushService;

public class MyJGPushService extends PushService {
    // 8.0及以上需要以前台服务运行推送服务
    NotificationCompat.Builder builder;
    @Override
    public void onCreate() {
        super.onCreate();
        setForeground();
    }
    private void setForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists does not add a second channel, so
            // repeated onCreate calls stay harmless.
            String channelId = "40";
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "App Service", NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(notificationChannel);
            builder = new NotificationCompat.Builder(this, channelId);
            // Notification id 2 is reused in onStartCommand, so the same foreground notification
            // is kept rather than a new one added.
            startForeground(2, builder.build());
        }
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (builder != null) {
            startForeground(2, builder.build());
        }
        return super.onStartCommand(intent, flags, startId);
    }
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
