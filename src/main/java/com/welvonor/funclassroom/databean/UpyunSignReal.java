/*
 * Parcelable upload-sign record with bucket, policy, sign and expiration. toString emits the
 * fields as comma-separated key=value pairs, and getInstanceFromString parses that form back
 * through the private setters. The two methods act as a string round trip alongside the Parcel
 * round trip.
 */
package com.welvonor.funclassroom.databean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class UpyunSignReal implements Parcelable {
    public static final String KEY_SAVE_PIC = "pic";

    private String bucket;
    private String policy;
    private String sign;
    private long expiration;

    /**
     * The setters are private, so values are set from inside the class, by parsing or by
     * parcelling.
     */
    private void setBucket(String bucket) {
        this.bucket = bucket;
    }

    private void setPolicy(String policy) {
        this.policy = policy;
    }

    private void setSign(String sign) {
        this.sign = sign;
    }

    private void setExpiration(long expiration) {
        this.expiration = expiration;
    }

    public String getBucket() {
        return bucket;
    }

    public String getPolicy() {
        return policy;
    }

    public String getSign() {
        return sign;
    }

    public long getExpiration() {
        return expiration;
    }

    public UpyunSignReal() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.bucket);
        dest.writeString(this.policy);
        dest.writeString(this.sign);
        dest.writeLong(this.expiration);
    }

    protected UpyunSignReal(Parcel in) {
        this.bucket = in.readString();
        this.policy = in.readString();
        this.sign = in.readString();
        this.expiration = in.readLong();
    }

    public static final Creator<UpyunSignReal> CREATOR = new Creator<UpyunSignReal>() {
        @Override
        public UpyunSignReal createFromParcel(Parcel source) {
            return new UpyunSignReal(source);
        }

        @Override
        public UpyunSignReal[] newArray(int size) {
            return new UpyunSignReal[size];
        }
    };

    @Override
    public String toString() {
        // A null field prints as the text "null", which getInstanceFromString reads back as that
        // four-letter string, not as null.
        return "bucket=" + bucket + ",policy=" + policy + ",sign=" + sign + ",expiration=" + expiration;
    }

    /**
     * Never returns null: null input gives an instance with null strings and expiration 0. For
     * example, "bucket=b,policy=p==,sign=s,expiration=12" yields bucket "b", policy "p==", sign
     * "s" and expiration 12.
     */
    public static UpyunSignReal getInstanceFromString(String upyunSignRealString) {
        UpyunSignReal upyunSignReal = new UpyunSignReal();
        if (upyunSignRealString != null) {
            // A comma inside any value splits it into separate entries, which cuts that value
            // short.
            String[] fields = upyunSignRealString.split(",");
            if (fields != null) {
                for (String s : fields) {
                    // split only at the first '=' so base64 padding in the value is kept
                    String[] keyValue = s.split("=", 2);
                    // An entry without '=' gives one part and is skipped, while "policy=" gives an
                    // empty value. Unknown keys fall through all branches, and a repeated key
                    // overwrites the earlier value.
                    if (keyValue != null && keyValue.length == 2) {
                        if (TextUtils.equals(keyValue[0], "bucket")) {
                            upyunSignReal.setBucket(keyValue[1]);
                        } else if (TextUtils.equals(keyValue[0], "policy")) {
                            upyunSignReal.setPolicy(keyValue[1]);
                        } else if (TextUtils.equals(keyValue[0], "sign")) {
                            upyunSignReal.setSign(keyValue[1]);
                        } else if (TextUtils.equals(keyValue[0], "expiration")) {
                            // A non-numeric value such as "12a" prints a stack trace and stores 0.
                            long expiration = 0;
                            try {
                                expiration = Long.parseLong(keyValue[1]);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            upyunSignReal.setExpiration(expiration);
                        }
                    }
                }
            }
        }
        return upyunSignReal;
    }
}
