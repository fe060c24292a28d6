/*
 * Robolectric tests of the home screen tiles, for a signed-in participant and for a partner. tap
 * pushes a new HomeFragment, clicks a tile and returns the page then shown. urlOf reads that
 * page's front web view. assertOpens checks that the URL is a silent login carrying the user and
 * the expected ReturnUrl path.
 */
package event.app.imediasummit.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.TextView;

import dalvilia.eventbaseclasses.fragments.BaseNotificationsFragment;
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

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest
{
    @Rule
    public WebsiteRule website = new WebsiteRule();

    private MainActivity activity;

    private Fragment tap(int tile)
    {
        // A new HomeFragment is pushed before each tap because the previous tap replaced the home
        // page.
        activity.removePreviousFragmentAndPush(HomeFragment.getInstance());
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(tile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return AppTestSupport.page(activity);
    }

    private String urlOf(int tile)
    {
        WebView webView = tap(tile).getView().findViewById(R.id.webView);
        return shadowOf(webView).getLastLoadedUrl();
    }

    private void assertOpens(int tile, String path)
    {
        String url = urlOf(tile);
        // Only the prefix and the ReturnUrl part are checked, so the lpec value and anything after
        // the path may vary.
        assertTrue(url, url.startsWith(Website.getSilentLoginUrl() + "?lpec="));
        assertTrue(url, url.contains("&ReturnUrl=" + path));
    }

    @Test
    public void eachTileOpensItsPage()
    {
        AppTestSupport.signIn(RuntimeEnvironment.getApplication(), "alice@example.org", "secret1", "1001", User.UserSubType.PARTICIPANT);
        activity = AppTestSupport.startMain();
        assertTrue(AppTestSupport.page(activity) instanceof HomeFragment);

        // The tiles can be checked in any order, since each tap starts from a new home page.
        assertOpens(R.id.home_agenda, "/msecured/mapassport.aspx");
        assertOpens(R.id.home_map, "/map2.aspx");
        assertOpens(R.id.home_reservation, "/msecured/meticket.aspx");
        assertOpens(R.id.home_chat, "/msecured/mmessengercontact.aspx");
        assertOpens(R.id.home_book_onetoone, "/msecured/mameetingreq.aspx");
        assertOpens(R.id.home_book_atelier, "/msecured/mawsreg.aspx");
        // The settings tile goes through the profile silent-login address rather than the plain
        // one.
        String settings = urlOf(R.id.home_reglages);
        assertTrue(settings, settings.startsWith(Website.getSilentLoginProfileUrl() + "?lpec="));
        assertTrue(settings, settings.contains("&ReturnUrl=/msecured/maccount.aspx"));
        // These two tiles open app screens instead of web pages.
        assertTrue(tap(R.id.home_infos_utiles) instanceof UsefulInformationsFragment);
        assertTrue(tap(R.id.home_notifications) instanceof BaseNotificationsFragment);
    }

    @Test
    public void partnerSeesHisWorkshopsTile()
    {
        // For a partner, the workshop tile is relabelled with my_workshop and leads to myws.aspx
        // instead of the booking page mawsreg.aspx.
        AppTestSupport.signIn(RuntimeEnvironment.getApplication(), "bruno@example.org", "secret2", "1002", User.UserSubType.PARTNER);
        activity = AppTestSupport.startMain();

        TextView workshop = activity.findViewById(R.id.home_book_atelier_text);
        assertEquals(activity.getString(R.string.my_workshop), workshop.getText().toString());
        assertOpens(R.id.home_book_atelier, "/msecured/myws.aspx");
    }
}
