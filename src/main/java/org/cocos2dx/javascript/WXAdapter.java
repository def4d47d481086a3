/*
 * Static state shared with the game: the WeChat AppID, the API object created at startup, and the
 * login and pay results.
 */
package org.cocos2dx.javascript;

import com.tencent.mm.opensdk.openapi.IWXAPI;

public class WXAdapter {
    // 游戏在微信开放平台申请的 AppID，发布前换成自己的
    public static final String APP_ID = "wx0000000000000000";

    public static IWXAPI wxApi;
    // 登录与支付的结果，游戏脚本从这里读取；收到结果前为空
    public static String WXLoginAuthCode = "";
    public static String WXPayProgress = "";
}
