/*
 * Builds the intent a WeChat reply delivers to an entry activity. It first starts AppActivity, so
 * the WeChat API object exists. It then has the SDK's MMessageActV2 send the reply bundle to the
 * app's package and entry class. Robolectric captures the resulting intent instead of starting the
 * activity.
 */
package com.evdavex.MTBook1ForC.wxapi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.WXAdapter;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** WeChat's reply to the game, sent as WeChat sends it, after the game has started. */
final class WXReply {
    private static final String TOKEN = "com.tencent.mm.openapi.token";

    static Intent to(Class<? extends Activity> entry, BaseResp resp) {
        Robolectric.setupActivity(AppActivity.class);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = "com.evdavex.MTBook1ForC";
        args.targetClassName = entry.getName();
        args.content = "weixin://sendresp?appid=" + WXAdapter.APP_ID;
        args.token = TOKEN;
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent.putExtra("wx_token_key", TOKEN);
    }

    static <T extends Activity> T launch(Class<T> entry, BaseResp resp) {
        // setup runs the activity through its start-up callbacks, so the reply has been handled
        // when the activity is returned.
        return Robolectric.buildActivity(entry, to(entry, resp)).setup().get();
    }
}
