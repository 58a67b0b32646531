/*
 * Response that carries the member's coupons as a list in data.
 */
package com.example.xdemo.http.response;

import com.example.xdemo.beans.CouponInfo;

import java.util.List;

/**
 * Description    : 券包
 */
public class CouponListRes extends BaseVResponse {
    public List<CouponInfo> data;
}
