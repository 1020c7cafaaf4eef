package com.jalnerex.readtxt.user;

public class UserInfoBean {
    private String sex;     //String 性别
    private String phone;   //String 手机号
    private String uid;    //String 用户id
    private String iconurl; //String 头像地址

    private String username;//String 用户昵称
}
