// Stand-in for the meeting cloud's SDK (a plain stand-in that lets the project's code run),
// written from its callers in this project.
package com.cyvabex.cloud.lemon;

/** Reads user uris of the form "[type:id@domain]", e.g. "[username:std_12@cyvabex.cloud]". */
public final class MtcUser {
    private MtcUser() {
    }

    /** 1 username, 2 phone, 3 email, 0 anything else (including null or empty). */
    public static int Mtc_UserGetIdType(String uri) {
        String body = body(uri);
        int colon = body.indexOf(':');
        String type = colon < 0 ? "" : body.substring(0, colon);
        if (type.equals("username")) {
            return 1;
        } else if (type.equals("phone")) {
            return 2;
        } else if (type.equals("email")) {
            return 3;
        }
        return 0;
    }

    /** The id between "type:" and "@domain": "std_12" for "[username:std_12@cyvabex.cloud]". */
    public static String Mtc_UserGetId(String uri) {
        String body = body(uri);
        int colon = body.indexOf(':');
        if (colon >= 0) {
            body = body.substring(colon + 1);
        }
        int at = body.lastIndexOf('@');
        return at < 0 ? body : body.substring(0, at);
    }

    private static String body(String uri) {
        if (uri == null) {
            return "";
        }
        String body = uri.trim();
        if (body.startsWith("[") && body.endsWith("]")) {
            body = body.substring(1, body.length() - 1);
        }
        return body;
    }
}
