// Stand-in for the Baidu location SDK's client, which no registry serves.
// start() reports the device's last known GPS location to the registered listeners, or, when there is none,
// a failed location (TypeCriteriaException, coordinates 0).
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        BDLocation location = last == null
                ? new BDLocation(new Location(LocationManager.GPS_PROVIDER), BDLocation.TypeCriteriaException)
                : new BDLocation(last, BDLocation.TypeGpsLocation);
        for (BDAbstractLocationListener listener : listeners) {
            listener.onReceiveLocation(location);
        }
    }
}
