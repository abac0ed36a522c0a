/*
 * Stores login and profile data in one private SharedPreferences file, through a lazily created
 * singleton that uses the application object as its context. Token, expiry, avatar and nickname
 * entries are keyed per user by appending the login uid to the base key. For that reason, the uid
 * must be saved with saveLoginUID before a new user's values are written. The push register id and
 * the generic key methods are shared across users. Every write uses commit, which blocks until the
 * file is written.
 */
package com.welvonor.funclassroom.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvonor.funclassroom.FunClassRoomApplication;

public class PrefsUtils {

    public static final String PREFERENCE_FILE_STRING = "funclass_config";

    public static final String LOGIN_ACCOUNT = "login_account"; //登录账号

    public static final String UID = "uid";

    public static final String LOGIN_ENCRYPT_PASSWORD = "login_encrypt_password"; //登录密码

    public static final String ACCESS_TOKEN = "access_token";
    public static final String ACCESS_TOKEN_EXPIRE = "access_token_expire";
    public static final String REFRESH_TOKEN = "refresh_token";
    public static final String REFRESH_TOKEN_EXPIRE = "refresh_token_expire";

    public static final String AVATAR = "avatar";

    public static final String NICKNAME = "nickname";

    public static final String REGISTERID = "registerid";

    private Context mContext;
    private SharedPreferences preference;
    private static PrefsUtils mPrefsUtils;
    /**
     * Cached login uid used as the suffix of per-user keys. A value of 0 means not yet loaded, so
     * a stored uid of 0 is re-read on each access.
     */
    private int mUid;


    /**
     * Creates the instance on the first call; every later call returns the same object.
     */
    public static PrefsUtils getInstance(){
        if(mPrefsUtils == null)
           mPrefsUtils = new PrefsUtils();
        return mPrefsUtils;
    }

    private PrefsUtils(){
        mContext = FunClassRoomApplication.getInstance();
        preference = mContext.getSharedPreferences(PREFERENCE_FILE_STRING, Context.MODE_PRIVATE);
    }

    public void saveLoginAccount(String loginAccount){
        SharedPreferences.Editor edit = preference.edit();
        edit.putString(LOGIN_ACCOUNT,loginAccount);
        edit.commit();
    }

    public String getLoginAccount(){
        return preference.getString(LOGIN_ACCOUNT,"");
    }

    /**
     * Updates the cache as well as storage, so later per-user keys switch to the new uid at once.
     * The other methods never reload a nonzero cache.
     */
    public void saveLoginUID(int uid) {
        mUid = uid;
        SharedPreferences.Editor edit = preference.edit();
        edit.putInt(UID,uid);
        edit.commit();
    }

    /**
     * Reads storage directly rather than the cache, and gives 0 when no uid was saved.
     */
    public int getLoginUID()
    {
        return preference.getInt(UID, 0);
    }


    public void saveAccessToken(String access_token){
        if(mUid == 0)
            mUid = getLoginUID();

        SharedPreferences.Editor edit = preference.edit();
        // The key is the base name followed by the uid; for example, uid 42 gives
        // "access_token42".
        edit.putString(ACCESS_TOKEN + mUid,access_token);
        edit.commit();
    }

    public String getAccessToken(){
        if(mUid == 0)
            mUid = getLoginUID();

        // Returns an empty string when nothing was saved under this uid's key.
        return preference.getString(ACCESS_TOKEN + mUid,"");
    }

    public void saveAccessTokenExpire(long expire){
        if(mUid == 0)
            mUid = getLoginUID();
        SharedPreferences.Editor edit = preference.edit();
        edit.putLong(ACCESS_TOKEN_EXPIRE + mUid,expire);
        edit.commit();
    }

    public void saveRefreshToken(String refreshToken){
        if(mUid == 0)
            mUid = getLoginUID();

        SharedPreferences.Editor edit = preference.edit();
        edit.putString(REFRESH_TOKEN + mUid,refreshToken);
        edit.commit();
    }

    public String getRefreshToken(){
        if(mUid == 0)
            mUid = getLoginUID();

        return preference.getString(REFRESH_TOKEN + mUid,"");
    }

    public void saveAvatar(String avatar){
        if(mUid == 0)
            mUid = getLoginUID();

        SharedPreferences.Editor edit = preference.edit();
        edit.putString(AVATAR + mUid, avatar);
        edit.commit();
    }

    public String getAvatar() {
        if(mUid == 0)
            mUid = getLoginUID();

        return preference.getString(AVATAR + mUid,"");
    }

    public void saveNickname(String nickname) {
        if(mUid == 0)
            mUid = getLoginUID();

        SharedPreferences.Editor edit = preference.edit();
        edit.putString(NICKNAME + mUid, nickname);
        edit.commit();
    }

    public String getNickname(){
        if(mUid == 0)
            mUid = getLoginUID();

        return preference.getString(NICKNAME + mUid,"");
    }

    public void saveRefreshTokenExpire(long refreshTokenExpire){
        if(mUid == 0)
            mUid = getLoginUID();

        SharedPreferences.Editor edit = preference.edit();
        edit.putLong(REFRESH_TOKEN_EXPIRE + mUid,refreshTokenExpire);
        edit.commit();

    }

    /**
     * Stored under a fixed key with no uid suffix, so it stays the same when users switch.
     */
    public void saveJPushRegisterId(String rid)
    {
        SharedPreferences.Editor edit = preference.edit();
        edit.putString(REGISTERID, rid);
        edit.commit();
    }

    public String getJPushRegisterId()
    {
        return preference.getString(REGISTERID,"");
    }

    /**
     * Free-form key access; a key equal to one of the constants above reads or overwrites that
     * same entry.
     */
    public void saveStringByKey(String tag, String data) {
        SharedPreferences.Editor edit = preference.edit();
        edit.putString(tag, data);
        edit.commit();
    }

    public String getStringByKey(String tag) {
        return preference.getString(tag, "");
    }
}
