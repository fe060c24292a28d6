/*
 * Records a screen view for an activity with Firebase Analytics and with a Google Analytics
 * tracker, each gated by its own Settings flag. The Firebase instance and the tracker are cached
 * in static fields that the first call with a non-null activity fills. The sending itself runs in
 * a Runnable handed to the activity's UI thread. A null activity makes the call do nothing.
 */
package dalvilia.eventbaseclasses.utils;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import dalvilia.eventbaseclasses.R;
import dalvilia.eventbaseclasses.application.AnalyticsApplication;
import dalvilia.eventbaseclasses.settings.Settings;

public class AnalyticsUtils
{
    private static final String TAG = "AnalyticsUtils";

    /**
     * Tracker shared by every call; it stays null until a call with a non-null activity resolves
     * it, and it is not looked up again once set.
     */
    private static Tracker mTracker   = null;

    /**
     * Cached Firebase instance; it is also fetched again on each send while Firebase is enabled.
     */
    private static FirebaseAnalytics mFirebaseAnalytics = null;

    public static void sendGoogleAnalytics(final FragmentActivity activity, final String screenName)
    {
        if (activity != null)
        {
            if (mFirebaseAnalytics == null)
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);

            if (mTracker == null)
            {
                // Uses the application's own tracker when the app is an AnalyticsApplication,
                // otherwise asks the static lookup that takes the activity.
                if (activity.getApplication() != null && activity.getApplication() instanceof AnalyticsApplication)
                    mTracker = ((AnalyticsApplication) activity.getApplication()).getDefaultTracker();
                else
                    mTracker = AnalyticsApplication.getDefaultTracker(activity);
            }

            // runOnUiThread runs the block at once when already on the UI thread, otherwise queues
            // it, so the hits may be sent after this method returns.
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Log.d(TAG, "Sending : "+screenName);

                    // Enables collection, sets the current screen, then logs a SELECT_CONTENT
                    // event whose item id and item name are both the screen name.
                    if (Settings.useFirebaseAnalytics() == true)
                    {
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
                        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
                        mFirebaseAnalytics.setCurrentScreen(activity, screenName, null);

                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, screenName);
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, screenName);
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                    }

                    // The tracker can still be null if the lookup returned none; the guard then
                    // skips Google Analytics entirely.
                    if (mTracker != null && Settings.useGoogleAnalytics() == true)
                    {
                        mTracker.setScreenName(screenName);
                        mTracker.setAppId("dalvilia.eventbaseclasses");
                        mTracker.setAnonymizeIp(false);
                        mTracker.setAppName(activity.getString(R.string.app_name));
                        mTracker.setAppVersion("3.1");
                        mTracker.setLanguage(Settings.getLanguage());
                        mTracker.setTitle(screenName);
                        mTracker.setPage(screenName);
                        mTracker.setAppId("dalvilia.eventbaseclasses");
                        // First hit is a screen view built from the fields just set on the
                        // tracker.
                        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            
                        // The fields are set again before the second hit, which is an event with
                        // category "screen" labelled with the screen name.
                        mTracker.setScreenName(screenName);
                        mTracker.setAppId("dalvilia.eventbaseclasses");
                        mTracker.setAnonymizeIp(false);
                        mTracker.setAppName(activity.getString(R.string.app_name));
                        mTracker.setAppVersion("3.1");
                        mTracker.setLanguage(Settings.getLanguage());
                        mTracker.setTitle(screenName);
                        mTracker.setPage(screenName);
                        mTracker.setAppId("dalvilia.eventbaseclasses");
                        mTracker.send(new HitBuilders.EventBuilder().setCategory("screen").setLabel(screenName).build());
                    }
                }
            });
        }
    }
}
