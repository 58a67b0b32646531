/*
 * Response for the sign-in list; data wraps both the required sign-in count and the list of
 * sign-in records.
 */
package com.example.xdemo.http.response;

import com.example.xdemo.beans.SigninInfo;

import java.util.List;

/**
 * Description    : 签到列表，count 为兑一张券所需的签到次数
 */
public class SignListRes extends BaseVResponse {
    public SignListData data;

    public static class SignListData {
        public int count;
        public List<SigninInfo> signList;
    }
}
