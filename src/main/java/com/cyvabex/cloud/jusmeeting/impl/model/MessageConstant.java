/*
 * Groups string constants: three message type names, and four key names for the user uri,
 * nickname, avatar and content.
 */
package com.cyvabex.cloud.jusmeeting.impl.model;

public class MessageConstant {
    public static final String TYPE_HANDUP = "HandUp";
    public static final String TYPE_DOCUMENT = "DocumentSharing";
    public static final String TYPE_VIDEO = "VideoSelect";

    public static final String KEY_USER_URI = "userUri";
    public static final String KEY_NICKNAME = "nickname";
    public static final String KEY_AVATAR = "avatar";
    public static final String KEY_CONTENT = "content";
}
