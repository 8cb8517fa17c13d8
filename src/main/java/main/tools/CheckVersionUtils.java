/*
 * Checks the cloud service for a new app version, refreshes the stored tokens and caches the first
 * system ad, then shows update dialogs that send the user to an app market. checkVersion stores
 * the server's version text, link and notes in static fields and sets updateType. bigVersionUpdate
 * and smallVersionUpdate read the stored notes, so checkVersion's response must arrive before
 * either is shown. Both dialogs call turnToMarket, which picks an installed store app or falls
 * back to a web page. AdClick reports an ad click and ignores the reply.
 */
package main.tools;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import base.bean.main.User;
import base.http.Https;
import base.http.OnOkGo;

import com.afollestad.ason.Ason;
import com.base.utils.XSPUtils;
import com.base.utils.XUtils;
import com.base.utils.XViewHelper;
import com.base.views.XDialog;

import java.util.List;

import main.R;
import main.tools.beans.Ads;

public class CheckVersionUtils {

    /**
     * 检测版本,获取广告,检测token
     */
    private static String cloudVersion = "";
    private static String link = "";
    private static String content = "";
    /**
     * 2 means the major or minor version on the server is newer, 1 means only the patch version is
     * newer, and 0 means no update or the user dismissed the optional update.
     */
    public static int updateType;

    //检查新版本
    public static void checkVersion(final Activity activity) {
        // This returns at once whenever the stored flag reads true, which is also the default when
        // the flag was never stored.
        boolean isCheckVersion=XSPUtils.get("isCheckVersion",true);
        if(isCheckVersion){
            return;
        }

        Https.getInstance(activity)
                .setDefaultDialog(false)
                .setParams("ref_token", User.get().getRef_token())
                .executeCloud("index/10001", new OnOkGo<Ason>() {
                    @Override
                    public void onSuccess(Ason resData) {
                        // With no access token in the reply, the stored token is cleared.
                        // Otherwise the token is saved with a "Bearer" prefix, the refresh token
                        // is replaced, and the user is persisted.
                        if (TextUtils.isEmpty(resData.getString("access_token"))) {   //如果获取不到access_token
                            User.get().setToken("");
                            User.update();
                        } else {
                            User.get().setToken("Bearer" + resData.get("access_token"));
                            User.get().setRef_token(resData.getString("ref_token"));
                            User.update();
                        }

                        // Only the first system ad is kept. Its fields overwrite the ad already
                        // stored under "ads_0", or a new Ads object when none is stored.
                        if (resData.getJsonArray("systemAds").size() != 0) {  //广告
                            Ads nowAd=XSPUtils.get("ads_0",new Ads());
                            Ason adData = resData.getJsonArray("systemAds").getJsonObject(0);
                                if(adData != null) {
                                    nowAd.setAdUrl(adData.getString("adUrl"));
                                    nowAd.setAdImage(adData.getString("imgUrl"));
                                    nowAd.setAdText(adData.getString("adText"));
                                    nowAd.setAdColor(adData.getString("adColor"));
                                    nowAd.setAdId(adData.getInt("adId"));
                                    XSPUtils.put("ads_0",nowAd);
                                }
                        }

                        // Setting this flag makes later checkVersion calls return without
                        // contacting the server.
                        XSPUtils.put("isCheckVersion",true);

                        String version = XUtils.getVersionName();
                        // Missing keys fall back to "1.0.0" and empty strings.
                        cloudVersion = resData.get("andriodVersion", "1.0.0");
                        link = resData.get("androidDownloadUrl", "");
                        content = resData.get("andriodContent", "");
                        // Both version strings must have at least three dot-separated parts, or
                        // the index 2 lookup throws. Example: server "2.3.0" against local "2.2.9"
                        // gives 2 because the minor 3 is greater than 2. Server "2.2.10" against
                        // local "2.2.9" gives 1 because the parts are compared as integers.
                        String[] cloud = cloudVersion.split("\\.");
                        String[] mine = version.split("\\.");
                        if (XUtils.convertToInt(cloud[0]) > XUtils.convertToInt(mine[0])) {
                            updateType = 2;
                        } else if (XUtils.convertToInt(cloud[0]) == XUtils.convertToInt(mine[0]) && XUtils.convertToInt(cloud[1]) > XUtils.convertToInt(mine[1])) {
                            updateType = 2;
                        } else if (XUtils.convertToInt(cloud[0]) == XUtils.convertToInt(mine[0]) && XUtils.convertToInt(cloud[1]) == XUtils.convertToInt(mine[1]) && XUtils.convertToInt(cloud[2]) > XUtils.convertToInt(mine[2])) {
                            updateType = 1;
                        } else {
                            updateType = 0;
                        }
                    }

                    @Override
                    public void onError(String e) {
                    }
                });
    }

    /**
     * Forced update dialog: it has only the update button wired and does not close on an outside
     * tap.
     */
    public static void bigVersionUpdate(final Activity mContext) {
        XViewHelper helper = new XViewHelper(mContext, R.layout.layout_version_update);
        helper.setText(R.id.tv_msg, Html.fromHtml(content));
        helper.getView(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnToMarket(mContext);
            }
        });
        XDialog.getInstance(mContext).setCustomView(helper.getConvertView()).setWidth(0.7f).setOutSideClickDismiss(false).show();


    }

    /**
     * Optional update dialog: cancel resets updateType to 0 so the prompt is treated as handled,
     * then closes the dialog.
     */
    public static void smallVersionUpdate(final Activity mContext) {
        XViewHelper helper = new XViewHelper(mContext, R.layout.layout_version_update);
        helper.setText(R.id.tv_msg, Html.fromHtml(content));
        helper.getView(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnToMarket(mContext);
            }
        });
        helper.getView(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateType = 0;
                XDialog.dismiss();
            }
        });

        XDialog.getInstance(mContext).setCustomView(helper.getConvertView()).setWidth(0.7f).setOutSideClickDismiss(false).show();
    }

    /**
     * Scans the installed market apps in query order and opens the first that matches either of
     * two package names. Example: with 3 markets and no match, the last pass (i equals 2) opens
     * the web page instead. With no market app installed, the web page opens directly.
     */
    private static void turnToMarket(Activity activity) {
        Intent marketIntent = new Intent();
        marketIntent.setAction(Intent.ACTION_MAIN);
        marketIntent.addCategory(Intent.CATEGORY_APP_MARKET);
        PackageManager packageManager = activity.getPackageManager();
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(marketIntent, 0); // 通过查询，获得所有ResolveInfo对象.
        int count = resolveInfoList.size();
        if (count != 0) {
            for (int i = 0; i < count; i++) {
                String pkgName = resolveInfoList.get(i).activityInfo.packageName;
                if (pkgName.equals("com.huawei.appmarket") || pkgName.equals("com.xiaomi.market")) {
                    startMarket(activity, pkgName);
                    return;
                }
                if (i == count - 1) {
                    startWebMarket(activity);
                    return;
                }
            }
        } else {
            startWebMarket(activity);
        }
    }

    /**
     * Opens this app's market details page, restricted to the given store when pkg is not empty. A
     * failure to start the activity is caught and only printed.
     */
    private static void startMarket(Activity activity, String pkg) {
        try {
            Uri uri = Uri.parse("market://details?id=com.seul8660.ysl");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(pkg))
                intent.setPackage(pkg);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a store web page in the browser when no matching market app is found.
     */
    private static void startWebMarket(Activity activity) {
        //没有合适的应用市场时，通过浏览器打开小米应用商店网页
        String url = "http://app.mi.com/details?id=com.seul8660.ysl&ref=search";
        Uri uri = Uri.parse(url);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
    }

    /**
     * Reports a click on the given ad ID without a progress dialog. Success and error are both
     * ignored.
     */
    public static void AdClick(Activity activity, int id) {
        Https.getInstance(activity)
                .setDefaultDialog(false).setDisDialog(false)
                .setParams("adId", id)
                .executeCloud("optdata/clicke/ad", new OnOkGo<String>() {
                    @Override
                    public void onSuccess(String resData) {
                    }

                    @Override
                    public void onError(String e) {

                    }
                });
    }

    public interface OnCheck {
        void success();

        void fail();
    }
}
