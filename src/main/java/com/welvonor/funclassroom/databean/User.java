/*
 * Read-only user record with a mobile number, an integer uid, a nickname, an avatar and two
 * tokens. The uid, nickname, avatar and auth token match the fields FunClassRoomApplication keeps
 * in memory.
 */
package com.welvonor.funclassroom.databean;

/**
 * 用户信息
 */
public class User {
    private String mobile;
    private int uid;
    private String nickname;
    private String avatar;
    private String auth_token;
    private String refresh_token;

    public String getMobile() {
        return mobile;
    }

    public int getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAuth_token() {
        return auth_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }
}
