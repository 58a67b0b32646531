/*
 * Sign-in request body that pairs memberId's member with the scanned vehicle code.
 */
package com.example.xdemo.http.request;

/**
 * Description    : 扫码签到，busId 为扫到的车辆码
 */
public class SignInReq extends BaseVRequest {
    public int memberId;
    public String busId;
}
