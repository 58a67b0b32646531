package com.example.xdemo.http.response;

import com.example.xdemo.beans.CouponInfo;

/**
 * Description    : 签到结果，本次签到获得兑换券时 data 为该券，否则为空
 */
public class SignInRes extends BaseVResponse {
    /**
     * Check data for null; when no coupon was earned, there is no coupon here.
     */
    public CouponInfo data;
}
