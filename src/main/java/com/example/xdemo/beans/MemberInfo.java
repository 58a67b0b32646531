/*
 * Stored member record for ORMLite. The phone number is the identifier column, so saving the same
 * number again refers to the same row, and the token is stored alongside it.
 */
package com.example.xdemo.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Description    : 会员信息，本地保存为 AppToken，数据库表 MemberInfo
 */
@DatabaseTable(tableName = "MemberInfo")
public class MemberInfo {
    // 手机号码
    @DatabaseField(id = true)
    private String username;

    // 请求头 Authorization 的值
    @DatabaseField
    private String token;

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
