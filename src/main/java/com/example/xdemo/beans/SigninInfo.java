/*
 * A single sign-in record from SignListRes, holding only the sign time as text.
 */
package com.example.xdemo.beans;

/**
 * Description    : 扫码签到记录
 */
public class SigninInfo {
    // 签到时间 yyyy-MM-dd HH:mm:ss
    private String signTime;

    public String getSignTime() {
        return this.signTime;
    }

    public void setSignTime(String signTime) {
        this.signTime = signTime;
    }
}
