/*
 * Holds one chat message: the sender uri, text, timestamp, avatar and display name. All are fixed
 * at construction except the display name, which has a setter.
 */
package com.cyvabex.cloud.jusmeeting.impl.model;

public class MessageBean {
    private String userUri;
    private String text;
    private long time;
    private String avatar;
    private String displayName;

    public MessageBean(String userUri, String text, long time, String avatar, String displayName) {
        this.userUri = userUri;
        this.text = text;
        this.time = time;
        this.avatar = avatar;
        this.displayName = displayName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getUserUri() {
        return userUri;
    }

    public String getText() {
        return text;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public long getTime() {
        return time;
    }

    /**
     * True only when userUri begins with the literal prefix "[username:tch_", so "[username:tch_a"
     * matches and "[username:a" does not; a null userUri throws NullPointerException.
     */
    public boolean isTeacher() {
        return userUri.startsWith("[username:tch_");
    }

    @Override
    public String toString() {
        return "MessageBean{" +
                "userUri='" + userUri + '\'' +
                ", text='" + text + '\'' +
                ", time=" + time +
                '}';
    }
}
