package dalvilia.eventbaseclasses.application;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import dalvilia.eventbaseclasses.R;

/**
 * Application that holds the Google Analytics tracker shared by the whole app.
 */
public class AnalyticsApplication extends Application {
    private Tracker mTracker;

    /**
     * The tracker is made on first use.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = getDefaultTracker(this);
        }
        return mTracker;
    }

    /**
     * A new tracker, for an application that is not an AnalyticsApplication.
     */
    public static Tracker getDefaultTracker(Context context) {
        return GoogleAnalytics.getInstance(context).newTracker(context.getString(R.string.ga_trackingId));
    }
}
