/*
 * Singleton that reads the account id and user name from MtcUeDb on every call and keeps no state
 * of its own.
 */
package com.cyvabex.cloud.jusmeeting.impl;

import com.cyvabex.cloud.lemon.MtcUeDb;

/**
 * Profile Manager
 */

public class ProfileManager {

    private static ProfileManager ourInstance = new ProfileManager();

    public static ProfileManager getInstance() {
        return ourInstance;
    }

    private ProfileManager() {

    }

    public String getUserUri() {
        return MtcUeDb.Mtc_UeDbGetAccountId();
    }

    public String getUserName() {
        return MtcUeDb.Mtc_UeDbGetUserName();
    }
}
