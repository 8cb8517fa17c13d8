/*
 * Sends WeChat payment requests. createApi registers the app ID on an API bound to the application
 * context. weixinPay copies six order fields into a PayReq and sends it. The payment result comes
 * back through WXPayEntryActivity, not here.
 */
package com.seul8660.ysl.wxapi;

import android.content.Context;

import com.afollestad.ason.Ason;
import com.base.views.XToast;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付：把服务端统一下单(getdata/M1001)返回的订单交给微信，结果回到 WXPayEntryActivity。
 */
public class WXPayTool {
    /** 微信开放平台的 AppID（代码里没有，需填入本应用的 AppID） */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    public static IWXAPI createApi(Context context) {
        // The application context is used, so the API does not keep a reference to the calling
        // activity.
        IWXAPI api = WXAPIFactory.createWXAPI(context.getApplicationContext(), APP_ID, true);
        api.registerApp(APP_ID);
        return api;
    }

    /**
     * @param order 统一下单的结果：partnerid, prepayid, package, noncestr, timestamp, sign
     */
    public static void weixinPay(Context context, Ason order) {
        IWXAPI api = createApi(context);
        // Without WeChat installed, a toast is shown and no request is built.
        if (!api.isWXAppInstalled()) {
            XToast.normal("请先安装微信");
            return;
        }
        PayReq req = new PayReq();
        req.appId = APP_ID;
        req.partnerId = value(order, "partnerid");
        req.prepayId = value(order, "prepayid");
        req.packageValue = value(order, "package");
        req.nonceStr = value(order, "noncestr");
        req.timeStamp = value(order, "timestamp");
        req.sign = value(order, "sign");
        // A false return from sendReq is shown as a toast; a true return carries no payment
        // outcome.
        if (!api.sendReq(req)) {
            XToast.normal("调起微信支付失败");
        }
    }

    /**
     * A missing key gives an empty string, and any other value goes through String.valueOf; for
     * example, the number 123 becomes "123".
     */
    private static String value(Ason order, String key) {
        Object value = order.get(key);
        return value == null ? "" : String.valueOf(value);
    }
}
