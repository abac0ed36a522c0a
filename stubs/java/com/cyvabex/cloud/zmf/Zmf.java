// Stand-in for the meeting cloud's SDK (a plain stand-in that lets the project's code run),
// written from its callers in this project.
package com.cyvabex.cloud.zmf;

public final class Zmf {
    private Zmf() {
    }

    /** Version of this stand-in's media layer. */
    public static String getVersion() {
        return "zmf 1.0.0-standin";
    }
}
