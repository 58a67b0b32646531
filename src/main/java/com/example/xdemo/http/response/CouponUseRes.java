package com.example.xdemo.http.response;

/**
 * Description    : 兑换结果
 */
public class CouponUseRes extends BaseVResponse {
}
