/*
 * Request body asking for the sign-in records of memberId's member.
 */
package com.example.xdemo.http.request;

/**
 * Description    : 会员签到列表
 */
public class SignListReq extends BaseVRequest {
    public int memberId;
}
