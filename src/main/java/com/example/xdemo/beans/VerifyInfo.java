/*
 * Mutable bean for one SMS verification-code record: when it was created, the mobile number, two
 * identifiers, a numeric type and the code text itself. Every field has a plain getter and setter
 * with no validation or conversion, so instances are filled and read field by field, typically by
 * JSON mapping or by hand. The int fields default to 0 and the String fields to null until they
 * are set.
 */
package com.example.xdemo.beans;

/**
 * Description    : 验证码实体
 */

public class VerifyInfo {
    // 验证码创建时间
    private String createTime;

    // 手机号码
    private String mobile;

    // ID
    private String smsId;

    // 验证码类型
    private int smsType;

    // 验证码
    private String smsVerify;

    // 验证码ID
    private int smsVerifyId;

    /**
     * The creation time is held as a raw String and is never parsed, so its format is whatever the
     * producer supplied.
     */
    public String getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile() {
        return this.mobile;
    }

    public void setSmsId(String smsId) {
        this.smsId = smsId;
    }

    public String getSmsId() {
        return this.smsId;
    }

    public void setSmsType(int smsType) {
        this.smsType = smsType;
    }

    public int getSmsType() {
        return this.smsType;
    }

    public void setSmsVerify(String smsVerify) {
        this.smsVerify = smsVerify;
    }

    public String getSmsVerify() {
        return this.smsVerify;
    }

    public void setSmsVerifyId(int smsVerifyId) {
        this.smsVerifyId = smsVerifyId;
    }

    public int getSmsVerifyId() {
        return this.smsVerifyId;
    }
}
