/*
 * Checks how the web page's client handles links tapped inside it. It covers inapp commands to
 * open a page anchor, go back, reconnect and log out, and mailto, tel and sms links that start
 * other apps. Each test opens the Program page, signed in or not, and hands the link straight to
 * shouldOverrideUrlLoading, which must claim it.
 */
package dalvilia.eventbaseclasses.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import dalvilia.eventbaseclasses.settings.User;
import dalvilia.eventbaseclasses.settings.Website;

import event.app.imediasummit.AppTestSupport;
import event.app.imediasummit.R;
import event.app.imediasummit.WebsiteRule;
import event.app.imediasummit.activities.MainActivity;
import event.app.imediasummit.fragments.HomeFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class BaseWebFragmentLinksTest
{
    @Rule
    public WebsiteRule website = new WebsiteRule();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Signs in first only when asked, then idles after the switch so the Program page exists and
     * has started loading.
     */
    private MainActivity startOnProgram(boolean signedIn)
    {
        if (signedIn)
        {
            AppTestSupport.signIn(context, "alice@example.org", "secret1", "1001", User.UserSubType.PARTICIPANT);
        }
        MainActivity activity = AppTestSupport.startMain();
        activity.switchTo("Program");
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static WebView front(MainActivity activity)
    {
        // Looks the page up again on each call, so after a page change it returns the new page's
        // WebView.
        return (WebView) AppTestSupport.page(activity).getView().findViewById(R.id.webView);
    }

    private static void tap(MainActivity activity, String url)
    {
        WebView webView = front(activity);
        // A true result means the client handled the link itself instead of letting the WebView
        // navigate to it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dinnerLinkOpensItsAnchorAndBackLinkReturns()
    {
        MainActivity activity = startOnProgram(false);
        String program = shadowOf(front(activity)).getLastLoadedUrl();

        tap(activity, "inapp://dinner-palais");
        String dinner = shadowOf(front(activity)).getLastLoadedUrl();
        // "dinner-palais" becomes the dinner page with the part after the dash as its "#palais"
        // anchor. The f_back parameter is empty, followed either by another parameter or by the
        // anchor.
        assertTrue(dinner, dinner.startsWith(Website.getWebsiteUrl() + "/dinner.aspx?") && dinner.endsWith("#palais"));
        assertTrue(dinner, dinner.contains("f_back=&") || dinner.endsWith("f_back=#palais"));

        // The back command reloads the page that was shown before the dinner link.
        tap(activity, "inapp://back");
        assertEquals(program, shadowOf(front(activity)).getLastLoadedUrl());
    }

    @Test
    public void reconnectSignsInSilentlyAgainAndReturnsHomeOrToTheGivenPage()
    {
        MainActivity activity = startOnProgram(true);

        // Reconnect first validates the stored credentials, sending login and password joined by a
        // bar as data. It then loads the silent-login address with the encoded user and the f_url
        // path as ReturnUrl.
        tap(activity, "inapp://reconnect?f_url=/msecured/mfeedback.aspx");
        AppTestSupport.until(() -> AppTestSupport.page(activity) instanceof BaseWebFragment
                && shadowOf(front(activity)).getLastLoadedUrl().contains("ReturnUrl=/msecured/mfeedback.aspx"));
        assertEquals(Website.getSilentLoginUrl() + "?lpec=" + User.getInformations(context).getUserEncoded() + "&ReturnUrl=/msecured/mfeedback.aspx",
                shadowOf(front(activity)).getLastLoadedUrl());
        assertEquals("alice@example.org|secret1", website.server.received("/ws/getisvalid").get(0).get("data"));

        // Without f_url a successful reconnect goes to the home page and keeps the user signed in.
        tap(activity, "inapp://reconnect");
        AppTestSupport.until(() -> AppTestSupport.page(activity) instanceof HomeFragment);
        assertTrue(User.isSignIn(context));
    }

    @Test
    public void reconnectOfflineSignsOutToTheLoginScreen()
    {
        MainActivity activity = startOnProgram(true);
        // Offline, reconnect sends no validity call, signs the user out and shows the login page
        // straight away.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        tap(activity, "inapp://reconnect");

        assertTrue(AppTestSupport.page(activity) instanceof BaseLoginFragment);
        assertFalse(User.isSignIn(context));
        assertTrue(website.server.received("/ws/getisvalid").isEmpty());
    }

    @Test
    public void logoutSignsOutButKeepsTheUsername()
    {
        MainActivity activity = startOnProgram(true);

        // Logout signs out, but the login field is refilled with the last username.
        tap(activity, "inapp://logout");

        assertTrue(AppTestSupport.page(activity) instanceof BaseLoginFragment);
        assertFalse(User.isSignIn(context));
        EditText login = (EditText) AppTestSupport.page(activity).getView().findViewById(R.id.login_field);
        assertEquals("alice@example.org", login.getText().toString());
    }

    @Test
    public void mailPhoneAndSmsLinksStartTheirApps()
    {
        MainActivity activity = startOnProgram(false);

        // mailto keeps its address under ACTION_SENDTO, tel opens the dialer with ACTION_DIAL, and
        // sms is rewritten to the smsto scheme under ACTION_SENDTO.
        tap(activity, "mailto:info@example.org");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:info@example.org", mail.getDataString());

        tap(activity, "tel:+33600000001");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+33600000001", dial.getDataString());

        tap(activity, "sms:+33600000001");
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:+33600000001", sms.getDataString());
    }
}
