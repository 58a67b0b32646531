/*
 * Immutable location result built by AmapLocationTool. Longitude and latitude are kept as strings,
 * and only getters exist, so errorCode, lng and lat are the properties a JSON writer sees.
 */
package com.example.xdemo.beans;

/**
 * Description    : 定位结果，以 JSON 交给 H5 的 setLocation
 */
public class LocationInfo {
    // 0 为定位成功
    private int errorCode;

    // 经度
    private String lng;

    // 纬度
    private String lat;

    public LocationInfo(int errorCode, String lng, String lat) {
        this.errorCode = errorCode;
        this.lng = lng;
        this.lat = lat;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public String getLng() {
        return this.lng;
    }

    public String getLat() {
        return this.lat;
    }
}
