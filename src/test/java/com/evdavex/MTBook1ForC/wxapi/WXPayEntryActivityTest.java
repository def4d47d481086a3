/*
 * Launches WXPayEntryActivity with a PayResp through WXReply. It checks that errCode 0 puts the
 * success text into WXAdapter.WXPayProgress and -2 puts the failure text there. The activity must
 * finish both times.
 */
package com.evdavex.MTBook1ForC.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.mm.opensdk.modelpay.PayResp;

import org.cocos2dx.javascript.WXAdapter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

    private static String pay(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        assertTrue(WXReply.launch(WXPayEntryActivity.class, resp).isFinishing());
        return WXAdapter.WXPayProgress;
    }

    @Test
    public void payResultReachesTheGame() {
        assertEquals("支付成功", pay(0));
        assertEquals("支付失败", pay(-2));
    }
}
