/*
 * Robolectric tests of web pages opened from the drawer and from the search bar. The helpers sign
 * in a participant before start, select drawer items through onNavigationItemSelected, type a
 * keyword and fire the search action, and build the silent-login URL expected for a path from the
 * stored encoded user. The tests cover the front and back web views, back navigation after a
 * search, and what a signed-out user gets.
 */
package event.app.imediasummit.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import dalvilia.eventbaseclasses.fragments.BaseLoginFragment;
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

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest
{
    @Rule
    public WebsiteRule website = new WebsiteRule();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Language of the default locale, which the pages receive as f_lang.
     */
    private final String lang = Locale.getDefault().getLanguage();

    private MainActivity startSignedIn()
    {
        AppTestSupport.signIn(context, "alice@example.org", "secret1", "1001", User.UserSubType.PARTICIPANT);
        return AppTestSupport.startMain();
    }

    private static void drawer(MainActivity activity, int item)
    {
        // Calls the activity's listener directly with the drawer's menu item instead of clicking
        // in the drawer.
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void search(MainActivity activity, String keyword)
    {
        EditText searchBar = (EditText) activity.findViewById(R.id.search_bar);
        searchBar.setText(keyword);
        // Triggering IME_ACTION_SEARCH acts as pressing search on the keyboard.
        searchBar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String url(MainActivity activity, int webView)
    {
        return shadowOf((WebView) AppTestSupport.page(activity).getView().findViewById(webView)).getLastLoadedUrl();
    }

    private String silentLogin(String path)
    {
        // Expected URL for path: the silent-login address, then lpec with the stored encoded user,
        // then ReturnUrl with the path unescaped.
        return Website.getSilentLoginUrl() + "?lpec=" + User.getInformations(context).getUserEncoded() + "&ReturnUrl=" + path;
    }

    @Test
    public void drawerItemOpensItsPageWithTheSilentLogin()
    {
        MainActivity activity = startSignedIn();

        drawer(activity, R.id.nav_speakers);

        assertTrue(AppTestSupport.page(activity) instanceof WebFragment);
        assertEquals(silentLogin("/mspeakers.aspx?f_lang=" + lang), url(activity, R.id.webView));
        // After a drawer item is opened, the back web view must hold the same page as the front
        // one.
        assertEquals(silentLogin("/mspeakers.aspx?f_lang=" + lang), url(activity, R.id.backWebView));
    }

    @Test
    public void searchBarOnHomeOpensTheSearchPageAndBackReturnsHome()
    {
        MainActivity activity = startSignedIn();

        search(activity, "robot");

        String searchUrl = url(activity, R.id.webView);
        assertTrue(searchUrl, searchUrl.startsWith(silentLogin("/msearch.aspx?")));
        assertTrue(searchUrl, searchUrl.contains("f_keyword=robot"));
        assertTrue(searchUrl, searchUrl.contains("f_lang=" + lang));

        // A search from home opened a new page, so back must return to HomeFragment.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppTestSupport.page(activity) instanceof HomeFragment);
    }

    @Test
    public void searchBarOnAWebPageSearchesInPlaceAndBackShowsThePageAgain()
    {
        MainActivity activity = startSignedIn();
        drawer(activity, R.id.nav_program);

        search(activity, "jazz");
        assertTrue(url(activity, R.id.webView).contains("f_keyword=jazz"));

        // Here the search ran inside the program page, so back shows program.aspx again, loaded
        // without the silent-login prefix.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Website.getWebsiteUrl() + "/program.aspx?f_lang=" + lang, url(activity, R.id.webView));
    }

    @Test
    public void signedOutDrawerOpensPublicPagesBareAndOthersAtLogin()
    {
        MainActivity activity = AppTestSupport.startMain();

        drawer(activity, R.id.nav_speakers);
        // Signed out, the speakers page is public and loads without a silent login.
        assertEquals(Website.getWebsiteUrl() + "/mspeakers.aspx?f_lang=" + lang, url(activity, R.id.webView));

        // Chat needs a signed-in user, so the login screen opens instead.
        drawer(activity, R.id.nav_chat);
        assertTrue(AppTestSupport.page(activity) instanceof BaseLoginFragment);
    }
}
