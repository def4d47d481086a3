/*
 * Receives WeChat Pay results from the SDK and records success or failure in the static
 * WXAdapter.WXPayProgress for the game to read. onCreate and onNewIntent feed the intent to
 * WXAdapter.wxApi.handleIntent, which calls back onResp.
 */
package com.evdavex.MTBook1ForC.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.cocos2dx.javascript.WXAdapter;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAdapter.wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d("coyc", "onPayFinish, errCode = " + resp.errCode);
        // Only pay responses set the progress text and close the activity; other response types
        // leave it open.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                //支付成功
                WXAdapter.WXPayProgress = "支付成功";
            } else {
                //支付失败
                WXAdapter.WXPayProgress = "支付失败";
            }

            finish();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        WXAdapter.wxApi.handleIntent(intent, this);

    }

    @Override
    public void onReq(BaseReq req) {
    }
}
