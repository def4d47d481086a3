// Stand-in for the Baidu location SDK's location result, which no registry serves.
// Latitude and longitude come from an android.location.Location; there is no geocoding server
// here, so the address parts are null.
package com.baidu.location;

import android.location.Location;

public class BDLocation {
    // location types: the first three are results, the last a failure
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeCriteriaException = 62;

    private final Location location;
    private final int locType;

    BDLocation(Location location, int locType) {
        this.location = location;
        this.locType = locType;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public int getLocType() {
        return locType;
    }

    public String getAddrStr() {
        return null;
    }

    public String getCountry() {
        return null;
    }

    public String getProvince() {
        return null;
    }

    public String getCity() {
        return null;
    }

    public String getDistrict() {
        return null;
    }

    public String getStreet() {
        return null;
    }
}
