/*
 * Starts AppActivity with a known last GPS fix and checks the static state it leaves. app must
 * point at the new activity and the WeChat API must exist. The location description must hold the
 * coordinates and null address parts, joined by &&.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startSetsAppCreatesWxApiAndReportsTheDeviceLocation() {
        Context context = RuntimeEnvironment.getApplication();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(31.2304);
        location.setLongitude(121.4737);
        ShadowLocationManager locationManager =
                shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        // LocationClient.start reads the last known GPS location synchronously inside onCreate, so
        // the fix must be set before the activity is created.
        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        AppActivity activity = Robolectric.setupActivity(AppActivity.class);

        assertSame(activity, AppActivity.app);
        assertNotNull(WXAdapter.wxApi);
        assertEquals("31.2304&&121.4737&&null&&null&&null&&null&&", AppActivity.baiduSDKLocationDescription);

        // a failed location keeps the last good one
        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        // This second activity receives a failed location, and the static description must still
        // hold the first result.
        Robolectric.setupActivity(AppActivity.class);
        assertEquals("31.2304&&121.4737&&null&&null&&null&&null&&", AppActivity.baiduSDKLocationDescription);
    }
}
