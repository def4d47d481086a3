/*
 * Uses Robolectric's package manager to check the app manifest. The JPush user service action must
 * resolve to PushService, and the service must be creatable. The app's JPUSH_MESSAGE permission
 * must be signature-protected, so only apps signed with the same key can hold it.
 */
package com.evdavex.MTBook1ForC.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;

import com.evdavex.MTBook1ForC.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    @Test
    public void jpushFindsPushServiceAndTheMessagePermission() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent intent = new Intent("cn.jiguang.user.service.action").setPackage("com.evdavex.MTBook1ForC");
        // resolveService gives null when nothing matches, and the next line would then fail with a
        // NullPointerException.
        ResolveInfo found = pm.resolveService(intent, 0);
        assertEquals(PushService.class.getName(), found.serviceInfo.name);
        assertNotNull(Robolectric.setupService(PushService.class));

        PermissionInfo permission = pm.getPermissionInfo(Manifest.permission.JPUSH_MESSAGE, 0);
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE, permission.getProtection());
    }
}
