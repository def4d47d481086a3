/*
 * Handles location callbacks from the Baidu location SDK and publishes successful fixes to the
 * game as a delimited string. Each callback logs the address. Only GPS, network or offline fixes
 * overwrite AppActivity.baiduSDKLocationDescription; any other result type keeps the last stored
 * value.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;

public class MyLocationListener extends BDAbstractLocationListener {

    @Override
    public void onReceiveLocation(final BDLocation location) {
        //此处的BDLocation为定位结果信息类，通过它的各种get方法可获取定位相关的全部结果
        //以下只列举部分获取经纬度相关（常用）的结果信息
        //更多结果信息获取说明，请参照类参考中BDLocation类中的说明

        String addrStr = location.getAddrStr();
        String country = location.getCountry();
        String province = location.getProvince();
        String city = location.getCity();
        String district = location.getDistrict();
        String street = location.getStreet();
        int errorCode = location.getLocType();
        // Java string concatenation writes any missing field as "null"; this string is only
        // logged.
        String targetPositionAddress = addrStr + " " + country + " " + province + " " + city + " " + district + street;
        Log.d("wx", "errorCode: " + errorCode);
        Log.d("wx", "显示出了地址" + targetPositionAddress);
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
            }
        });

        if (errorCode != BDLocation.TypeGpsLocation && errorCode != BDLocation.TypeNetWorkLocation
                && errorCode != BDLocation.TypeOffLineLocation) {
            // 定位失败，保留上次的定位结果
            return;
        }

        //获取纬度信息
        double locationLat = location.getLatitude();
        //获取经度信息
        double locationLng = location.getLongitude();
        Log.d("wx", "latitude: " + locationLat);
        Log.d("wx", "longitude: " + locationLng);

        // Fields are joined with "&&" and end with a trailing separator. Latitude 39.9 and
        // longitude 116.4 give "39.9&&116.4&&" followed by country, province, city and district,
        // each ending in "&&".
        AppActivity.baiduSDKLocationDescription = locationLat + "&&" + locationLng + "&&" + country + "&&" + province + "&&" + city + "&&" + district + "&&";

    }


}
