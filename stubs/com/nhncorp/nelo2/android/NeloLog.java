/*
 * Stand-in for the NELO2 log client (not served by any registry): each record goes to the
 * device log; no log server is rebuilt.
 */
package com.nhncorp.nelo2.android;

import android.util.Log;

public class NeloLog {

    public static void info(String tag, String message, String appTag) {
        Log.i(appTag, "[NELO " + tag + "] " + message);
    }
}
