/*
 * Feeds WXEntryActivity replies built by WXReply and reads the static WXAdapter.WXLoginAuthCode
 * afterwards. An ERR_OK auth reply stores its code, while a cancelled or denied one stores the
 * failure text. A share reply leaves the field alone. The activity must finish after every reply.
 */
package com.evdavex.MTBook1ForC.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.cocos2dx.javascript.WXAdapter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    private static SendAuth.Resp auth(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        return resp;
    }

    /**
     * Used for any reply type, not only login. The field it returns is static and keeps its value
     * across calls and tests.
     */
    private static String login(BaseResp resp) {
        assertTrue(WXReply.launch(WXEntryActivity.class, resp).isFinishing());
        return WXAdapter.WXLoginAuthCode;
    }

    @Test
    public void loginResultReachesTheGame() {
        assertEquals("code-1", login(auth(BaseResp.ErrCode.ERR_OK, "code-1")));
        assertEquals("登录失败", login(auth(BaseResp.ErrCode.ERR_USER_CANCEL, null)));
        // Cleared so the denied case shows that the failure text is written afresh, not left over
        // from the cancel case.
        WXAdapter.WXLoginAuthCode = "";
        assertEquals("登录失败", login(auth(BaseResp.ErrCode.ERR_AUTH_DENIED, null)));
    }

    @Test
    public void shareResultOnlyFinishes() {
        WXAdapter.WXLoginAuthCode = "untouched";
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        assertEquals("untouched", login(resp));
    }

    @Test
    public void loginAgainOnTheRunningActivity() {
        // The second reply reaches the already-created activity through a new intent, so handling
        // cannot depend on onCreate alone.
        ActivityController<WXEntryActivity> controller = Robolectric.buildActivity(
                WXEntryActivity.class, WXReply.to(WXEntryActivity.class, auth(BaseResp.ErrCode.ERR_OK, "first"))).setup();
        controller.newIntent(WXReply.to(WXEntryActivity.class, auth(BaseResp.ErrCode.ERR_OK, "second")));
        assertEquals("second", WXAdapter.WXLoginAuthCode);
        assertTrue(controller.get().isFinishing());
    }
}
