/*
 * Plain data holder for one exchange coupon, filled through its setters. CouponListRes and
 * CouponLogRes carry lists of it, and SignInRes carries a single one. Nothing is validated, so any
 * field may be null and the status may hold any value.
 */
package com.example.xdemo.beans;

/**
 * Description    : 兑换券
 */
public class CouponInfo {
    // 券名
    private String couponName;

    // 券码
    private String couponCode;

    // 1 为已兑换
    private int useStatus;

    // 说明
    private String remark;

    public String getCouponName() {
        return this.couponName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public String getCouponCode() {
        return this.couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public int getUseStatus() {
        return this.useStatus;
    }

    public void setUseStatus(int useStatus) {
        this.useStatus = useStatus;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
