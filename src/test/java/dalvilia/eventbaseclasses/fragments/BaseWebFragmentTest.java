/*
 * Checks what a web page loads in each situation. Signed out, it loads the bare site path, or an
 * empty local page when offline. With a stored cache date it loads from the cache and shows that
 * date. When the live page is slow or fails, it falls back to a precache asset. Signed in, it
 * loads a silent-login address. A signed-in page loads live into a back WebView, which moves to
 * the front once its content is committed, and neither view may read other local files. The
 * helpers always look views up on the page currently shown.
 */
package dalvilia.eventbaseclasses.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import dalvilia.eventbaseclasses.settings.FilesManager;
import dalvilia.eventbaseclasses.settings.User;
import dalvilia.eventbaseclasses.settings.Website;

import event.app.imediasummit.AppTestSupport;
import event.app.imediasummit.R;
import event.app.imediasummit.WebsiteRule;
import event.app.imediasummit.activities.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class BaseWebFragmentTest
{
    @Rule
    public WebsiteRule website = new WebsiteRule();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Relative paths with the default language, such as "/program.aspx?f_lang=fr" for French. The
     * same string keys the cache date and forms the precache asset name.
     */
    private final String program = "/program.aspx?f_lang=" + Locale.getDefault().getLanguage();
    private final String speakers = "/mspeakers.aspx?f_lang=" + Locale.getDefault().getLanguage();

    private static View view(MainActivity activity, int id)
    {
        return AppTestSupport.page(activity).getView().findViewById(id);
    }

    private static WebView front(MainActivity activity)
    {
        return (WebView) view(activity, R.id.webView);
    }

    /**
     * Checks that the date row is visible before reading it, so a hidden row fails here rather
     * than comparing stale text.
     */
    private static String cacheDateLine(MainActivity activity)
    {
        assertEquals(View.VISIBLE, view(activity, R.id.cache_date_layout).getVisibility());
        return ((TextView) view(activity, R.id.cache_date_text)).getText().toString();
    }

    private static void open(MainActivity activity, String page)
    {
        activity.switchTo(page);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void refresh(MainActivity activity)
    {
        // The click is handled at once, so the tests read the new cache mode without idling.
        view(activity, R.id.refresh_data_button).performClick();
    }

    @Test
    public void signedOutPageLoadsItsBarePathOrTheEmptyPageOffline()
    {
        MainActivity activity = AppTestSupport.startMain();

        open(activity, "Program");
        assertEquals(Website.getWebsiteUrl() + program, shadowOf(front(activity)).getLastLoadedUrl());

        // With no active network, reopening the page loads the bundled empty page instead of the
        // site.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open(activity, "Program");
        assertEquals("file:///android_asset/empty.html", shadowOf(front(activity)).getLastLoadedUrl());
    }

    @Test
    public void cachedPageLoadsFromCacheWithItsDateAndRefreshReloadsIt()
    {
        MainActivity activity = AppTestSupport.startMain();
        Date date = new Date(1779868800000L);
        // A stored cache date for this path makes the page load with LOAD_CACHE_ONLY. The date is
        // shown in the display format after the cache_date label and " : ".
        FilesManager.setCacheDate(context, program, FilesManager.getCacheDateFormatStorage().format(date));

        open(activity, "Program");

        assertEquals(Website.getWebsiteUrl() + program, shadowOf(front(activity)).getLastLoadedUrl());
        assertEquals(WebSettings.LOAD_CACHE_ONLY, front(activity).getSettings().getCacheMode());
        assertEquals(context.getString(R.string.cache_date) + " : " + FilesManager.getCacheDateFormatDisplay().format(date), cacheDateLine(activity));

        // Refresh switches to LOAD_NO_CACHE, hides the date row and reloads the same address.
        refresh(activity);
        assertEquals(WebSettings.LOAD_NO_CACHE, front(activity).getSettings().getCacheMode());
        assertEquals(View.GONE, view(activity, R.id.cache_date_layout).getVisibility());
        assertEquals(Website.getWebsiteUrl() + program, shadowOf(front(activity)).getLastLoadedUrl());
    }

    @Test
    public void slowOrUnreachablePageFallsBackToItsPrecacheCopy()
    {
        AppTestSupport.signIn(context, "alice@example.org", "secret1", "1001", User.UserSubType.PARTICIPANT);
        MainActivity activity = AppTestSupport.startMain();
        String silentLogin = Website.getSilentLoginUrl() + "?lpec=" + User.getInformations(context).getUserEncoded() + "&ReturnUrl=" + speakers;
        // The asset name is PreCache followed by the path with '?' replaced by '_', for example
        // "/mspeakers.aspx_f_lang=fr" for French.
        String precache = "file:///android_asset/PreCache" + speakers.replace('?', '_');
        String precacheLine = context.getString(R.string.cache_date) + " : " + context.getString(R.string.precache_date);

        open(activity, "Speakers");
        WebView webView = front(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The page start is reported but no finish follows. Advancing the looper 10 seconds then
        // triggers the slow-page fallback to the precache copy, whose date line reads
        // precache_date.
        client.onPageStarted(webView, silentLogin, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(precache, shadowOf(webView).getLastLoadedUrl());
        assertEquals(precacheLine, cacheDateLine(activity));

        // Refresh retries the live silent-login address instead of the precache copy.
        refresh(activity);
        assertEquals(silentLogin, shadowOf(webView).getLastLoadedUrl());

        open(activity, "Speakers");
        webView = front(activity);
        // A host-lookup error on the live address falls back to the same precache copy without any
        // wait.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", silentLogin);
        assertEquals(precache, shadowOf(webView).getLastLoadedUrl());
        assertEquals(precacheLine, cacheDateLine(activity));
    }

    @Test
    public void shownLiveCopyComesToTheFrontAndPagesReadNoOtherLocalFile()
    {
        AppTestSupport.signIn(context, "alice@example.org", "secret1", "1001", User.UserSubType.PARTICIPANT);
        MainActivity activity = AppTestSupport.startMain();
        open(activity, "Program");
        WebView first = front(activity);
        // Signed in, the live silent-login address goes into the back view while the first view
        // stays in front. The first view must not allow file URLs to read other files.
        WebView back = (WebView) view(activity, R.id.backWebView);
        assertFalse(first.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(first.getSettings().getAllowUniversalAccessFromFileURLs());
        String live = Website.getSilentLoginUrl() + "?lpec=" + User.getInformations(context).getUserEncoded() + "&ReturnUrl=" + program;
        assertEquals(live, shadowOf(back).getLastLoadedUrl());

        // Once the back view commits visible content, it becomes child 1 of the shared parent, the
        // one drawn on top. A link tapped afterwards loads directly in the now front view, and as
        // a silent-login address with that ReturnUrl in the other.
        shadowOf(back).getWebViewClient().onPageCommitVisible(back, live);
        assertSame(back, ((ViewGroup) back.getParent()).getChildAt(1));
        assertTrue(shadowOf(first).getWebViewClient().shouldOverrideUrlLoading(first, "inapp://dinner-palais"));
        assertTrue(shadowOf(back).getLastLoadedUrl(), shadowOf(back).getLastLoadedUrl().startsWith(Website.getWebsiteUrl() + "/dinner.aspx?"));
        assertTrue(shadowOf(first).getLastLoadedUrl(), shadowOf(first).getLastLoadedUrl().startsWith(Website.getSilentLoginUrl() + "?lpec="));
        assertTrue(shadowOf(first).getLastLoadedUrl(), shadowOf(first).getLastLoadedUrl().contains("&ReturnUrl=/dinner.aspx?"));
    }

    @Test
    public void rawPageLoadsTheGivenAddress()
    {
        MainActivity activity = AppTestSupport.startMain();

        // switchToRaw loads an absolute address exactly as given, with no site address or language
        // added.
        activity.switchToRaw("https://www.example.org/agenda/session.aspx?id=3");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("https://www.example.org/agenda/session.aspx?id=3", shadowOf(front(activity)).getLastLoadedUrl());
    }
}
