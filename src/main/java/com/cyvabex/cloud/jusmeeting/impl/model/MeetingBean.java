/*
 * Holds one meeting's details as plain fields with getters and setters, and flattens them into an
 * Android Parcel so the bean can be passed between components. writeToParcel writes every field in
 * a fixed order, and the Parcel constructor reads them back in that same order. CREATOR is what
 * the platform calls to rebuild an instance, and it simply hands the Parcel to that constructor.
 * Booleans travel as the int 1 or 0.
 */
package com.cyvabex.cloud.jusmeeting.impl.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MeetingBean implements Parcelable {
    private String displayName;
    private String participantsCount;
    private String duration;
    private int resolution;
    private String liveAddress;
    private String meetingUri;
    private int meetingNumber;
    private int handle;
    private String meetingTitle;
    private String screenUserUri;
    private boolean isVideo;
    private int capacity;
    private int viewMode;
    private int qualityGrade;
    private boolean isSquare;
    private String serverData;
    private String password;

    /**
     * Reads the fields in exactly the order writeToParcel writes them, because a Parcel carries no
     * field names. Inserting, removing or reordering a read here without the same change there
     * shifts every later value, for example reading a string slot as an int.
     */
    public MeetingBean(Parcel in) {
        displayName = in.readString();
        participantsCount = in.readString();
        duration = in.readString();
        resolution = in.readInt();
        liveAddress = in.readString();
        meetingUri = in.readString();
        meetingNumber = in.readInt();
        handle = in.readInt();
        meetingTitle = in.readString();
        screenUserUri = in.readString();
        // Any int other than 1 gives false, so a value written by writeToParcel round-trips: true
        // is written as 1, and 1 == 1 reads back as true.
        isVideo = in.readInt() == 1;
        capacity = in.readInt();
        viewMode = in.readInt();
        qualityGrade = in.readInt();
        isSquare = in.readInt() == 1;
        serverData = in.readString();
        password = in.readString();
    }

    /**
     * Leaves the strings null, the ints 0 and the booleans false until setters are called;
     * writeString accepts null, so a partly filled bean can still be parceled.
     */
    public MeetingBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(displayName);
        dest.writeString(participantsCount);
        dest.writeString(duration);
        dest.writeInt(resolution);
        dest.writeString(liveAddress);
        dest.writeString(meetingUri);
        dest.writeInt(meetingNumber);
        dest.writeInt(handle);
        dest.writeString(meetingTitle);
        dest.writeString(screenUserUri);
        dest.writeInt(isVideo ? 1 : 0);
        dest.writeInt(capacity);
        dest.writeInt(viewMode);
        dest.writeInt(qualityGrade);
        dest.writeInt(isSquare ? 1 : 0);
        dest.writeString(serverData);
        dest.writeString(password);
    }

    /**
     * Hook the platform uses to rebuild beans from a Parcel; newArray only allocates an array of
     * the requested size whose slots are all null.
     */
    public static final Creator<MeetingBean> CREATOR = new Creator<MeetingBean>() {
        @Override
        public MeetingBean createFromParcel(Parcel source) {
            return new MeetingBean(source);
        }

        @Override
        public MeetingBean[] newArray(int size) {
            return new MeetingBean[size];
        }
    };

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getParticipantsCount() {
        return participantsCount;
    }

    public void setParticipantsCount(String participantsCount) {
        this.participantsCount = participantsCount;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getResolution() {
        return resolution;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public String getLiveAddress() {
        return liveAddress;
    }

    public void setLiveAddress(String liveAddress) {
        this.liveAddress = liveAddress;
    }

    public String getMeetingUri() {
        return meetingUri;
    }

    public void setMeetingUri(String meetingUri) {
        this.meetingUri = meetingUri;
    }

    public int getMeetingNumber() {
        return meetingNumber;
    }

    public void setMeetingNumber(int meetingNumber) {
        this.meetingNumber = meetingNumber;
    }

    public int getHandle() {
        return handle;
    }

    public void setHandle(int handle) {
        this.handle = handle;
    }

    public String getMeetingTitle() {
        return meetingTitle;
    }

    public void setMeetingTitle(String meetingTitle) {
        this.meetingTitle = meetingTitle;
    }

    public String getScreenUserUri() {
        return screenUserUri;
    }

    public void setScreenUserUri(String screenUserUri) {
        this.screenUserUri = screenUserUri;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setIsVideo(boolean isVideo) {
        this.isVideo = isVideo;
    }

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public int getViewMode() {
        return viewMode;
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    public int getQualityGrade() {
        return qualityGrade;
    }

    public void setQualityGrade(int qualityGrade) {
        this.qualityGrade = qualityGrade;
    }

    public boolean isSquare() {
        return isSquare;
    }

    public void setIsSquare(boolean isSquare) {
        this.isSquare = isSquare;
    }

    public String getServerData() {
        return serverData;
    }

    public void setServerData(String serverData) {
        this.serverData = serverData;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
