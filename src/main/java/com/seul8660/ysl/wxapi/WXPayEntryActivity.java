/*
 * Receives WeChat payment results. On creation and on each new intent, the intent goes to the
 * API's handleIntent, which reports back through onResp. The activity finishes when handleIntent
 * returns false and after every response. A successful payment shows a toast and posts MessageWrap
 * "0" on the default EventBus; a cancel or any other error code only shows a toast.
 */
package com.seul8660.ysl.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import base.eventbus.MessageWrap;

import com.base.views.XToast;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付结果回调：支付成功时发出 MessageWrap("0")（BalanceRechargeFragment 等待它）。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API is built and registered the same way as in WXPayTool.createApi.
        api = WXPayTool.createApi(this);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent, not the one that first started the
        // activity.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of other types show no toast, but the activity still finishes.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                XToast.normal("支付成功");
                EventBus.getDefault().post(MessageWrap.getInstance("0"));
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                XToast.normal("支付已取消");
            } else {
                XToast.normal("支付失败");
            }
        }
        finish();
    }
}
