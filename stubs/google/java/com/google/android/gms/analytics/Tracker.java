// Stand-in for Google Analytics' Tracker: keeps its fields in a map and logs each hit under tag "Tracker".
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {
    private static final String TAG = "Tracker";

    private final Map<String, String> fields = new LinkedHashMap<>();

    Tracker(String trackingId) {
        fields.put("trackingId", trackingId);
    }

    public void setScreenName(String screenName) {
        fields.put("screenName", screenName);
    }

    public void setAppId(String appId) {
        fields.put("appId", appId);
    }

    public void setAnonymizeIp(boolean anonymize) {
        fields.put("anonymizeIp", String.valueOf(anonymize));
    }

    public void setAppName(String appName) {
        fields.put("appName", appName);
    }

    public void setAppVersion(String appVersion) {
        fields.put("appVersion", appVersion);
    }

    public void setLanguage(String language) {
        fields.put("language", language);
    }

    public void setTitle(String title) {
        fields.put("title", title);
    }

    public void setPage(String page) {
        fields.put("page", page);
    }

    /**
     * Only logs the merged fields; the real Tracker queues the hit for sending to Google
     * Analytics.
     */
    public void send(Map<String, String> hit) {
        Map<String, String> merged = new LinkedHashMap<>(fields);
        merged.putAll(hit);
        Log.i(TAG, "hit type=" + merged.get("hitType")
                + " screenName=" + merged.get("screenName")
                + " page=" + merged.get("page")
                + " category=" + merged.get("category")
                + " label=" + merged.get("label")
                + " fields=" + merged);
    }
}
