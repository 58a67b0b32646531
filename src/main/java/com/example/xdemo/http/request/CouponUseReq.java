/*
 * Request body to exchange the coupon named by couponCode for memberId's member.
 */
package com.example.xdemo.http.request;

/**
 * Description    : 兑换一张券
 */
public class CouponUseReq extends BaseVRequest {
    public int memberId;
    public String couponCode;
}
