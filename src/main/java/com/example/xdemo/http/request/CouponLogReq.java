/*
 * Request body asking for the coupon exchange history of memberId's member.
 */
package com.example.xdemo.http.request;

/**
 * Description    : 兑换记录
 */
public class CouponLogReq extends BaseVRequest {
    public int memberId;
}
