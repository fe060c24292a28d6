// Stand-in for Firebase's FirebaseAnalytics: logs screens and events under tag "FirebaseAnalytics".
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private volatile boolean collectionEnabled = true;

    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String CONTENT_TYPE = "content_type";
    }

    public static class Event {
        public static final String SELECT_CONTENT = "select_content";
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    /**
     * Only logs the screen; Firebase records it as a screen view.
     */
    public void setCurrentScreen(Activity activity, String screenName, String classOverride) {
        if (collectionEnabled) {
            String screenClass = classOverride != null ? classOverride
                    : (activity != null ? activity.getClass().getSimpleName() : null);
            Log.i(TAG, "screen name=" + screenName + " class=" + screenClass);
        }
    }

    /**
     * Only writes the event to the log; Firebase records it for upload.
     */
    @SuppressWarnings("deprecation")
    public void logEvent(String name, Bundle params) {
        if (collectionEnabled) {
            StringBuilder sb = new StringBuilder("{");
            if (params != null) {
                for (String key : params.keySet()) {
                    if (sb.length() > 1) {
                        sb.append(", ");
                    }
                    sb.append(key).append('=').append(params.get(key));
                }
            }
            sb.append('}');
            Log.i(TAG, "event name=" + name + " params=" + sb);
        }
    }
}
