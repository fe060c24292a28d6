/*
 * Verifies that each page shown in MainActivity is reported both to Firebase Analytics and to the
 * Tracker, by searching Robolectric's captured log. Opening the app reports the Login screen.
 * Choosing Speakers in the drawer reports a screen view to both, plus an item_name event to
 * Firebase and an event hit with category "screen" to the Tracker.
 */
package dalvilia.eventbaseclasses.utils;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.NavigationView;

import event.app.imediasummit.AppTestSupport;
import event.app.imediasummit.R;
import event.app.imediasummit.WebsiteRule;
import event.app.imediasummit.activities.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsUtilsTest
{
    @Rule
    public WebsiteRule website = new WebsiteRule();

    /**
     * Scans the captured log entries for the tag and returns true at the first message containing
     * the text, false if none does.
     */
    private static boolean logged(String tag, String text)
    {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
        {
            if (item.msg.contains(text))
            {
                return true;
            }
        }
        return false;
    }

    @Test
    public void eachPageVisitIsReportedToBothServices()
    {
        MainActivity activity = AppTestSupport.startMain();
        // The trailing space keeps a longer screen name that merely starts with "Login" from
        // matching.
        assertTrue(logged("FirebaseAnalytics", "screen name=Login "));
        assertTrue(logged("Tracker", "screenName=Login "));

        // Calls the selection handler directly with the drawer's Speakers item instead of clicking
        // it; the idle lets the page switch and the reporting run.
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_speakers));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(logged("FirebaseAnalytics", "screen name=Speakers "));
        assertTrue(logged("FirebaseAnalytics", "item_name=Speakers"));
        assertTrue(logged("Tracker", "hit type=screenview screenName=Speakers "));
        assertTrue(logged("Tracker", "hit type=event screenName=Speakers page=Speakers category=screen label=Speakers "));
    }
}
