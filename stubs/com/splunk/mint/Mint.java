// Stand-in for the not-served library com.splunk.mint:mint (Mint): crash and event reporting to the
// Splunk MINT service, which is not reachable here. The session is only noted locally and exceptions
// and log lines go to the Android log (when logging is enabled).
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

public class Mint {

    private static final String TAG = "Mint";

    private static boolean sessionStarted;
    private static boolean loggingEnabled;
    private static int logLines;
    private static String logFilter;

    public static void initAndStartSession(Context context, String apiKey) {
        sessionStarted = true;
        if (loggingEnabled) Log.i(TAG, "Session started (no MINT service reachable)");
    }

    public static void enableLogging(boolean enable) {
        loggingEnabled = enable;
    }

    /** Sets how many log lines (and which logcat filter) a crash report would carry. */
    public static void setLogging(int lines, String filter) {
        logLines = lines;
        logFilter = filter;
    }

    /**
     * Only writes the exception to the Android log, whatever enableLogging says, while MINT itself
     * would send it to its service.
     */
    public static void logException(Exception exception) {
        Log.w(TAG, "Exception" + (sessionStarted ? "" : " (no session)") + ", log " + logLines + " lines "
                + logFilter, exception);
    }
}
