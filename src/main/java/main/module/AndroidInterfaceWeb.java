/*
 * Lets a web page shown in the AgentWeb view open a QR code scanner from JavaScript. startScan
 * asks for camera and storage permissions. When they are granted, it launches the scanner activity
 * for a result. When they are denied, it opens this app's system settings page and shows a toast.
 * The scan result reaches the host activity's onActivityResult, not the page.
 */
package main.module;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.JavascriptInterface;

import com.base.views.XToast;
import com.just.agentweb.AgentWeb;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import java.util.List;

/**
 * 网页与APP交互方法
 */
public class AndroidInterfaceWeb {
    private AgentWeb agentWeb;
    private Activity activity;
    private String callBack;//回调参数
    public AndroidInterfaceWeb(AgentWeb webView, Activity activity,String callBack) {
        this.agentWeb = webView;
        this.activity=activity;
        this.callBack=callBack;
    }

    /**
     * 启动二维码扫描
     */
    @JavascriptInterface
    public String startScan(){
        // The permission request runs asynchronously, so startScan returns before the user answers
        // and before any scan starts.
        AndPermission.with(activity)
                .permission(Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        Intent intent = new Intent(activity, CaptureActivity.class);
                        ZxingConfig config=new ZxingConfig();
                        config.setShowbottomLayout(true);
                        config.setShowFlashLight(true);
                        config.setFullScreenScan(true);
                        // The scanner reads its options from the "zxingConfig" extra: bottom bar
                        // shown, flashlight toggle shown, and full-screen scan area.
                        intent.putExtra("zxingConfig", config);
                        // The host activity must match request code 1001 in its onActivityResult
                        // to pick up the scanned text.
                        activity.startActivityForResult(intent, 1001);
                    }
                }).onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        Uri packageURI = Uri.parse("package:" + activity.getPackageName());
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                        XToast.normal("没有权限无法扫描");
                    }
                }).start();
        // The page always gets an empty string here, never the scan result.
        return "";
    }


}
