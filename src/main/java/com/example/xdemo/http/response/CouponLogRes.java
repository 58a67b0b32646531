/*
 * Response that carries the exchanged coupons as a list in data.
 */
package com.example.xdemo.http.response;

import com.example.xdemo.beans.CouponInfo;

import java.util.List;

/**
 * Description    : 兑换记录
 */
public class CouponLogRes extends BaseVResponse {
    public List<CouponInfo> data;
}
