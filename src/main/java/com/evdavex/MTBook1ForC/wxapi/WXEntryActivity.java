/*
 * Receives WeChat SDK callbacks for login and message sharing, and turns login results into a
 * value the game reads. Both onCreate and onNewIntent pass the incoming intent to the shared
 * WXAdapter.wxApi, which calls back onResp. onResp stores the outcome in the static
 * WXAdapter.WXLoginAuthCode and closes the activity.
 */
package com.evdavex.MTBook1ForC.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.WXAdapter;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // IWXAPI 是第三方app和微信通信的openapi接口
        //handleIntent方法处理intent，处理结果会被微信发到的WXEntryActivity中去，并回调
        //onReq和onResp方法。
        WXAdapter.wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent() in step with the intent just handled when
        // the activity is reused.
        setIntent(intent);
        WXAdapter.wxApi.handleIntent(intent, this);
    }

    @Override
    public void onResp(BaseResp resp) {
        System.out.println("登录请求发送后的回调");
        System.out.println(resp.getType());
        // Share responses only close the activity and leave WXLoginAuthCode untouched.
        if ( resp.getType()==ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            finish();
        }
        if (resp.getType()==ConstantsAPI.COMMAND_SENDAUTH){
            //登陆回调
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    //用户取消登录授权
                    System.out.println("登录请求发送后的回调BaseResp.ErrCode.ERR_USER_CANCEL");
                    // Each failure branch stores the same failure text in place of an auth code.
                    WXAdapter.WXLoginAuthCode = "登录失败";
                    System.out.println("登录请求发送后的回调BaseResp.ErrCode.ERR_AUTH_DENIED");
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    //用户拒绝登录授权
                    System.out.println("登录请求发送后的回调BaseResp.ErrCode.ERR_AUTH_DENIED");
                    WXAdapter.WXLoginAuthCode = "登录失败";
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    // The cast relies on this branch being reached only for COMMAND_SENDAUTH
                    // responses, which are SendAuth.Resp.
                    String code = ((SendAuth.Resp) resp).code;
                    Log.d("wx", "wxLiginBackCode: " + code);
                    System.out.println("登录请求发送后的回调BaseResp.ErrCode.ERR_OK");
                    System.out.println(code);
                    // The success code is assigned on the Cocos GL thread, while the failure
                    // branches assign it directly here. The success value therefore appears only
                    // after the GL thread runs this task.
                    AppActivity.app.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            System.out.println("进入登录返回的CODE回调方法");
                            WXAdapter.WXLoginAuthCode = code;
                        }
                    });
                    break;
                default:
                    WXAdapter.WXLoginAuthCode = "登录失败";
                    break;
            }
            // Login responses of any result close the activity once the code or failure text has
            // been handled.
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {

    }

}
