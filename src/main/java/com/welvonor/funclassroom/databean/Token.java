/*
 * Read-only token holder with an auth token, a refresh token and an end_time kept as a long. There
 * are no setters.
 */
package com.welvonor.funclassroom.databean;

/**
 * 访问令牌
 */
public class Token {
    private String auth_token;
    private String refresh_token;
    private long end_time;

    public String getAuth_token() {
        return auth_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public long getEnd_time() {
        return end_time;
    }
}
