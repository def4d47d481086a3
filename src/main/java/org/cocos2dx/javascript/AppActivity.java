/*
 * Main game activity. On creation it stores itself in the static app field and creates the shared
 * WeChat API object, registered under WXAdapter's AppID. It then starts a location client, whose
 * registered listener is handed the device location.
 */
package org.cocos2dx.javascript;

import android.os.Bundle;

import com.baidu.location.LocationClient;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
    public static AppActivity app;
    // 定位结果，收到定位前为空
    public static String baiduSDKLocationDescription = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = this;

        WXAdapter.wxApi = WXAPIFactory.createWXAPI(this, WXAdapter.APP_ID, true);
        WXAdapter.wxApi.registerApp(WXAdapter.APP_ID);

        LocationClient locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(new MyLocationListener());
        locationClient.start();
    }
}
