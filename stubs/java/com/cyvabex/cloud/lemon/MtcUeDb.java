// Stand-in for the meeting cloud's SDK (a plain stand-in that lets the project's code run),
// written from its callers in this project.
package com.cyvabex.cloud.lemon;

/** The local user database: the account signed in through LoginDelegate.login. */
public final class MtcUeDb {
    private MtcUeDb() {
    }

    /** The signed-in account's uri, "[username:std_12@cyvabex.cloud]"; "" before any login. */
    public static String Mtc_UeDbGetAccountId() {
        return StandIn.accountUri(StandIn.user());
    }

    /** The signed-in account's user name, e.g. "std_12"; "" before any login. */
    public static String Mtc_UeDbGetUserName() {
        return StandIn.user();
    }
}
