/*
 * Request body asking for the coupons held by the member given by memberId.
 */
package com.example.xdemo.http.request;

/**
 * Description    : 会员券包
 */
public class CouponListReq extends BaseVRequest {
    public int memberId;
}
