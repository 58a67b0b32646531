/*
 * Wraps an AMap location client for one owner, which must be both a Context and an
 * OnLocationListener. Each fix reported by the client is turned into a LocationInfo and handed to
 * the owner. startLocation and stopLocation pass straight to the client, and onPause simply stops
 * it.
 */
package com.example.xdemo.location;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.example.xdemo.beans.LocationInfo;

/**
 * Description    : 高德定位，结果转成 LocationInfo 交给 OnLocationListener
 */
public class AmapLocationTool implements AMapLocationListener {
    private final AMapLocationClient locationClient;
    private final OnLocationListener listener;

    public interface OnLocationListener {
        void onLocation(LocationInfo locationInfo);
    }

    /**
     * The intersection bound lets one object act as both context and callback; the client itself
     * gets the application context.
     */
    public <T extends Context & OnLocationListener> AmapLocationTool(T owner) {
        this.listener = owner;
        this.locationClient = new AMapLocationClient(owner.getApplicationContext());
        this.locationClient.setLocationListener(this);
    }

    public void startLocation() {
        locationClient.startLocation();
    }

    public void stopLocation() {
        locationClient.stopLocation();
    }

    /**
     * 页面不可见时停止定位
     */
    public void onPause() {
        stopLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location != null) {
            // Coordinates become strings through String.valueOf, so 112.50604 becomes "112.50604".
            // The error code is passed through unchanged, so failed fixes also reach the listener.
            listener.onLocation(new LocationInfo(location.getErrorCode(),
                    String.valueOf(location.getLongitude()), String.valueOf(location.getLatitude())));
        }
    }
}
