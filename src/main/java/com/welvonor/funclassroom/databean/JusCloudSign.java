/*
 * Parcelable holder for a cloud SDK sign: account type, app id, an expiry string, a sign value, an
 * identifier and a numeric expiry. It exposes getters only. The Parcel constructor, reached
 * through CREATOR, restores the six values in the same order writeToParcel writes them.
 */
package com.welvonor.funclassroom.databean;

import android.os.Parcel;
import android.os.Parcelable;

public class JusCloudSign implements Parcelable {
    /**
     * No field has a setter, so once the object is built, code outside the class can only read it.
     */
    private String account_type; //账户类型
    private String sdk_appid; //sdk appid
    /**
     * expire is kept as a string, while cyvabex_expire is a long; the two are separate values and
     * are not converted into each other.
     */
    private String expire; //过期时间
    private String cyvabex_tls; //sign
    private String cyvabex_identifier; //android接入账号的uid
    private long cyvabex_expire; //cyvabex cloud 过期时间

    public String getAccount_type() {
        return account_type;
    }

    public String getSdk_appid() {
        return sdk_appid;
    }

    public String getExpire() {
        return expire;
    }

    public String getCyvabex_tls() {
        return cyvabex_tls;
    }

    public String getCyvabex_identifier() {
        return cyvabex_identifier;
    }

    public long getCyvabex_expire() {
        return cyvabex_expire;
    }

    public JusCloudSign() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.account_type);
        dest.writeString(this.sdk_appid);
        dest.writeString(this.expire);
        dest.writeString(this.cyvabex_tls);
        dest.writeString(this.cyvabex_identifier);
        // Written last as a long; the constructor reads it with readLong at the same final
        // position, so the five strings before it must keep their order for it to line up.
        dest.writeLong(this.cyvabex_expire);
    }

    protected JusCloudSign(Parcel in) {
        this.account_type = in.readString();
        this.sdk_appid = in.readString();
        this.expire = in.readString();
        this.cyvabex_tls = in.readString();
        this.cyvabex_identifier = in.readString();
        this.cyvabex_expire = in.readLong();
    }

    public static final Creator<JusCloudSign> CREATOR = new Creator<JusCloudSign>() {
        @Override
        public JusCloudSign createFromParcel(Parcel source) {
            return new JusCloudSign(source);
        }

        @Override
        public JusCloudSign[] newArray(int size) {
            return new JusCloudSign[size];
        }
    };
}
