// Stand-in for the not-served library com.google.android.gms:play-services-analytics (Tracker): sends
// hits (a map of parameters) for one tracking id. No analytics service is reachable here: hits are
// only written to the debug log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private static final String TAG = "GAv4";

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        Log.d(TAG, "Hit for " + trackingId + " not sent (no analytics service): " + params);
    }
}
