/*
 * Holds one meeting participant: the URI and the identity derived from it, a display name, and int
 * fields that pack media and permission state as bits. setUserUri is the one place where the type,
 * id and self flag are derived, so they stay in step with the URI. The accessors read single bits
 * of states. Two actors are equal when their URIs match, ignoring case.
 */
package com.cyvabex.cloud.jusmeeting;

import android.text.TextUtils;

import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.cloud.lemon.MtcUser;

/**
 * 会议人员
 * 
 * @see MeetingService
 */
public class MeetingActor {

    protected String userUri;
    protected boolean isSelf;
    protected String name;
    protected int userType;
    protected String userId;
    /**
     * This is a bit set. 8 and 4 are the audio and video media bits, 2 and 1 the audio and video
     * permit bits, and 0x10 is read by isWorking.
     */
    protected int states;
    protected int roles;
    protected boolean isScreenSharing;
    protected boolean isFocus;

    protected int renderState;


    public boolean isFocus() {
        return isFocus;
    }

    public void setIsFocus(boolean focus) {
        isFocus = focus;
    }

    public void setIsScreenSharing(boolean isScreenSharing) {
        this.isScreenSharing = isScreenSharing;
    }

    public int getRenderState() {
        return renderState;
    }

    public void setRenderState(int renderState) {
        this.renderState = renderState;
    }

    public boolean isScreenSharing() {
        return isScreenSharing;
    }

    public boolean isSelf() {
        return isSelf;
    }

    public void setRoles(int roles) {
        this.roles = roles;
    }
    /**
     * 会议人员身份
     */
    public int getRoles() {
        return roles;
    }

    /**
     * 媒体状态
     */
    public int getStates() {
        return states;
    }

    public void setStates(int states) {
        this.states = states;
    }

    public String getUserId() {
        // A null id or URI comes back as an empty string, so callers can compare without null
        // checks.
        return userId == null ? "" : userId;
    }

    /**
     * 用户类型
     */
    public int getUserType() {
        return userType;
    }

    public String getUserUri() {
        return userUri == null ? "" : userUri;
    }

    public void setUserUri(String uri) {
        // A null or empty URI resets the identity fields: type 1, empty id, not self.
        if (uri == null || uri.isEmpty()) {
            this.userUri = "";
            this.userType = 1;
            this.userId = "";
            this.isSelf = false;
        } else {
            this.userUri = uri;
            this.userType = MtcUser.Mtc_UserGetIdType(uri);
            this.userId = MtcUser.Mtc_UserGetId(uri);
            // The actor is marked as self only when the local account id matches the URI exactly,
            // case included.
            String selfUri = MtcUeDb.Mtc_UeDbGetAccountId();
            this.isSelf = selfUri != null && selfUri.equals(uri);
        }
    }

    public String getDisplayName() {
        return name;
    }

    public void setDisplayName(String name) {
        this.name = name;
    }

    public boolean isEmptyUser() {
        return this.userUri == null || this.userUri.isEmpty();
    }

    // type: bit 1 音频, bit 2 视频；states 中 2 为音频许可位, 1 为视频许可位
    private boolean isPermit(int type) {
        int status = 0;
        if ((type & 1) != 0) {
            status |= 2;
        }
        if ((type & 2) != 0) {
            status |= 1;
        }
        // Example: with states 0x0A (8 | 2), isPermitAudio is true and isPermitVideo is false.
        return (states & status) != 0;
    }

    // type: bit 1 音频, bit 2 视频；states 中 8 为音频媒体位, 4 为视频媒体位
    private boolean hasMedia(int type) {
        int status = 0;
        if ((type & 1) != 0) {
            status |= 8;
        }
        if ((type & 2) != 0) {
            status |= 4;
        }
        // Example: hasVideo passes 2, which maps to mask 4, so states 0x0A gives false while
        // hasAudio (mask 8) gives true.
        return (states & status) != 0;
    }

    public boolean hasAudio() {
        return hasMedia(1);
    }

    public boolean hasVideo() {
        return hasMedia(2);
    }

    public boolean isPermitAudio() {
        return isPermit(1);
    }

    public boolean isPermitVideo() {
        return isPermit(2);
    }

    public boolean isOwner() {
        // A null URI also counts as owner. An empty URI does not.
        return userUri == null || userUri.startsWith("[username:tch_");
    }

    public boolean isDelivery() {
        if(!TextUtils.isEmpty(userUri)) {
            // Only the text from the last "@" onward is searched, so "delivery" earlier in the URI
            // does not count.
            int index = userUri.lastIndexOf("@");
            if (index < 0) {
                return false;
            }
            return userUri.substring(index).contains("delivery");
        }else{
            return false;
        }
    }

    public boolean isWorking() {
        return (states & 0x10) != 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MeetingActor) {
            MeetingActor mtcMeetingActor = (MeetingActor) obj;
            // The other actor's URI is null-safe through getUserUri. This actor's own URI is
            // compared as stored, so a null URI here never equals anything.
            return mtcMeetingActor.getUserUri().equalsIgnoreCase(userUri);
        }
        return false;
    }

    @Override
    public String toString() {
        return "MeetingActor{" + "isSelf=" + isSelf + ", userUri='" + userUri + '\''
                + ", userType=" + userType + ", userId='" + userId + '\'' + ", states=" + states
                + ", roles=" + roles + '}';
    }
}
