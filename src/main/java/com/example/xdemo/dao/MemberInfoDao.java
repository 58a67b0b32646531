package com.example.xdemo.dao;

/**
 * Description    : 会员信息数据访问层
 */

public class MemberInfoDao  {
}
