/*
 * Exposes methods to JavaScript running in an AgentWeb page so the page can drive the hosting
 * Activity: start a QR scan after a permission check, read the tenant as JSON, open the
 * NetDevMainActivity screen with credentials, leave the module or go to the login class, and
 * recolour the status bar. Bridge methods are called off the UI thread, which is why setStatusBar
 * posts its work with runOnUiThread.
 */
package platform;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.webkit.JavascriptInterface;

import base.BaseConfig;
import base.base.BaseActivity;
import base.bean.main.User;

import com.afollestad.ason.Ason;
import com.base.XActivity;
import com.base.utils.XAct;
import com.base.views.XToast;
import com.jaeger.library.StatusBarUtil;
import com.just.agentweb.AgentWeb;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import java.util.List;

import netdev.NetDevMainActivity;

public class PlatformInterfaceWeb {
    /**
     * Set and cleared only by the page through inHome and outHome; other code can read it to learn
     * whether the page reports being on its home view.
     */
    public boolean hasHome = false;

    private String callBack;
    private AgentWeb agentWeb;
    private Activity activity;

    public PlatformInterfaceWeb(AgentWeb agentWeb, Activity activity, String callBack) {
        this.agentWeb = agentWeb;
        this.activity = activity;
        this.callBack = callBack;

    }

    /**
     * Returns an empty string at once; the scan result is delivered later to the Activity's
     * onActivityResult with request code 1001.
     */
    @JavascriptInterface
    public String startScan() {
        AndPermission.with(activity)
                .permission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        Intent intent = new Intent(activity, CaptureActivity.class);
                        ZxingConfig config = new ZxingConfig();
                        config.setShowbottomLayout(true);
                        config.setShowFlashLight(true);
                        config.setFullScreenScan(true);
                        intent.putExtra("zxingConfig", config);
                        activity.startActivityForResult(intent, 1001);
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // If either permission is denied, opens this app's system settings page
                        // and shows a toast.
                        Uri packageURI = Uri.parse("package:" + activity.getPackageName());
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                        XToast.normal("没有权限无法扫描");
                    }
                }).start();
        return "";
    }

    @JavascriptInterface
    public String getUserInfo() {
        // Serializes the current user's tenant with Ason and returns the JSON text to the page.
        String res = Ason.serialize(User.get().getTenant()).toString();
        Log.d("TEST", res);
        return res;
    }

    @JavascriptInterface
    public void inHome() {
        hasHome = true;
    }

    @JavascriptInterface
    public void outHome() {
        hasHome = false;
    }

    @JavascriptInterface
    public void openMonitor(String userName, String psw, String ip, String port) {
        // Checks ip first, so a null ip throws before the other fields are checked; an empty field
        // only shows a toast and returns.
        if (ip.equals("") || userName.equals("") || psw.equals("") || port.equals("")) {
            XToast.normal("指定凭证不能为空");
            return;
        }
        Intent intent = new Intent(activity, NetDevMainActivity.class);
        intent.putExtra("strUserName", userName);
        intent.putExtra("strPassword", psw);
        intent.putExtra("strDevIP", ip);
        // A non-numeric port makes Integer.parseInt throw NumberFormatException before the screen
        // opens.
        intent.putExtra("strPort", Integer.parseInt(port));
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void openMonitor(String userName, String psw, String ip) {
        if (ip.equals("") || userName.equals("") || psw.equals("")) {
            XToast.normal("指定凭证不能为空");
            return;
        }
        Intent intent = new Intent(activity, NetDevMainActivity.class);
        intent.putExtra("strUserName", userName);
        intent.putExtra("strPassword", psw);
        intent.putExtra("strDevIP", ip);
        // This overload passes a fixed port of 80 where the four-argument form parses the page's
        // value.
        intent.putExtra("strPort", 80);
        activity.startActivity(intent);
    }

    /**
     * Requires the host Activity to be an XActivity, otherwise the cast throws ClassCastException.
     */
    @JavascriptInterface
    public void finishModule() {
        ((XActivity) activity).backTo();
    }

    @JavascriptInterface
    public void exitToLogin() {
        XAct.turnTo(BaseConfig.exitClass);
    }

    @JavascriptInterface
    public void setStatusBar(String bColor, String tColor) {
        Log.d("TEST", bColor + "," + tColor);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Color.parseColor throws IllegalArgumentException for strings it cannot parse;
                // the text flag is true only when tColor is exactly "#000000", so "#000" or
                // lower-case variants give false.
                StatusBarUtil.setColor(activity, Color.parseColor(bColor), 0);
                ((BaseActivity) activity).statusBarTextImgColor(tColor.equals("#000000"));
            }
        });
    }
}
