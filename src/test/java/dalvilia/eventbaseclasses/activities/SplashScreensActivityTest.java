/*
 * Robolectric tests of the shared splash screen, run through SplashActivity. They cover its image,
 * page and badge, the delayed, paused and immediate opening of MainActivity, the ad buttons and
 * the link handling in its page. Time moves only when the main looper is idled for a given
 * duration, so delays are checked without waiting. installBadgeReceiver and badge are public
 * static helpers for launcher badge broadcasts.
 */
package dalvilia.eventbaseclasses.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.res.ResourcesCompat;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import dalvilia.eventbaseclasses.settings.FilesManager;

import event.app.imediasummit.R;
import event.app.imediasummit.activities.MainActivity;
import event.app.imediasummit.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashScreensActivityTest
{
    /**
     * Lets ShortcutBadger's default badger find a launcher receiver for its broadcast.
     */
    public static void installBadgeReceiver()
    {
        Context context = RuntimeEnvironment.getApplication();
        ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        ComponentName launcher = new ComponentName(context.getPackageName(), "BadgeReceiver");
        packageManager.addReceiverIfNotPresent(launcher);
        // The action registered here is the same one badge() searches for.
        packageManager.addIntentFilterForReceiver(launcher, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
    }

    /**
     * The count of the last badge broadcast, or null if none was sent.
     */
    public static Integer badge()
    {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Scans from the newest broadcast back, so the latest count wins; a badge intent without
        // the extra gives -1.
        for (int i = sent.size() - 1; i >= 0; i--)
        {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.get(i).getAction()))
                return sent.get(i).getIntExtra("badge_count", -1);
        }
        return null;
    }

    private static void assertOpensMain(SplashScreensActivity splash)
    {
        // getNextStartedActivity removes the intent it returns, so a later call sees only
        // activities started afterwards.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash must also finish, so it does not stay behind the main screen.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashShowsImagePageAndBadgeThenOpensMainAfterDelay()
    {
        Context context = RuntimeEnvironment.getApplication();
        installBadgeReceiver();
        // Two notifications and one notification check are stored; the expected badge of 2 shows
        // that the check adds nothing to the count.
        FilesManager.addNotification(context, "one", "n1");
        FilesManager.addNotification(context, "two", "n2");
        FilesManager.setNotificationCheck(context, "n3", "three");
        // Drops broadcasts from the setup calls, so badge() reads only what the splash sends.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();

        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        ImageView image = splash.findViewById(R.id.splash_image);
        assertEquals(R.drawable.splash, shadowOf(image.getDrawable()).getCreatedFromResId());
        WebView page = splash.findViewById(R.id.splash_webview);
        assertEquals("file:///android_asset/splash.html", shadowOf(page).getLastLoadedUrl());
        assertEquals(Integer.valueOf(2), badge());

        // Half the first delay opens nothing, and the second half opens the main screen; the two
        // halves add up to the full delay only when SPLASH_TIMES[0] is even.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashScreensActivity.SPLASH_TIMES[0] / 2));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashScreensActivity.SPLASH_TIMES[0] / 2));
        assertOpensMain(splash);
    }

    @Test
    public void pauseHoldsTheMainScreenUntilResumed()
    {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // Pausing 500 ms in and idling 10 s starts nothing, so the timer is held while paused;
        // after resume, the main screen opens within one more second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertOpensMain(controller.get());
    }

    @Test
    public void closeOpensMainAtOnceAndSkipTurnsAdsOff()
    {
        SplashActivity closed = Robolectric.setupActivity(SplashActivity.class);
        // assertSame needs the very Typeface object that ResourcesCompat returns for proxima_nova.
        assertSame(ResourcesCompat.getFont(closed, R.font.proxima_nova), ((Button) closed.findViewById(R.id.close_ad_button)).getTypeface());
        closed.findViewById(R.id.close_ad_button).performClick();
        assertOpensMain(closed);

        SplashActivity skipped = Robolectric.setupActivity(SplashActivity.class);
        skipped.findViewById(R.id.skip_ad_button).performClick();
        assertOpensMain(skipped);
        // With a default of true, the check fails unless skip wrote false to the "settings" file
        // and "display_ads" key that Settings.setDisplayAds uses.
        assertFalse(skipped.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("display_ads", true));
    }

    @Test
    public void splashPageKeepsAssetLinksAndOpensWebLinksOutside()
    {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        WebView page = splash.findViewById(R.id.splash_webview);
        // The cast fails the test if the page uses another client type.
        OpenUrlWebViewClient client = (OpenUrlWebViewClient) shadowOf(page).getWebViewClient();

        // False leaves asset pages to the WebView itself, and no activity starts.
        assertFalse(client.shouldOverrideUrlLoading(page, "file:///android_asset/offer.html"));
        assertNull(shadowOf(splash).getNextStartedActivity());

        // True means the client handled the link by starting an ACTION_VIEW intent for the same
        // Uri.
        assertTrue(client.shouldOverrideUrlLoading(page, "http://www.example.org/offer"));
        Intent browser = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://www.example.org/offer"), browser.getData());
    }
}
