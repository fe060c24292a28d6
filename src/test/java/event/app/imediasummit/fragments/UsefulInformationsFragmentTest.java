/*
 * Tests of the useful-informations screen. Inside MainActivity, its first three vignettes open the
 * shuttles, location and dinner pages. Hosted in a bare FragmentActivity, its list still shows
 * after the options menu is built.
 */
package event.app.imediasummit.fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Window;

import dalvilia.eventbaseclasses.settings.Website;

import event.app.imediasummit.AppTestSupport;
import event.app.imediasummit.R;
import event.app.imediasummit.WebsiteRule;
import event.app.imediasummit.activities.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class UsefulInformationsFragmentTest
{
    @Rule
    public WebsiteRule website = new WebsiteRule();

    @Test
    public void vignettesOpenShuttlesLocationsAndDinners()
    {
        MainActivity activity = AppTestSupport.startMain();
        String[] pages = {"/shuttles.aspx?", "/location.aspx?", "/dinner.aspx?"};
        for (int i = 0; i < pages.length; i++)
        {
            // The screen is pushed again on each pass because the previous click replaced it.
            // Vignettes are read from the list itself, so positions 0 to 2 must be laid out.
            activity.removePreviousFragmentAndPush(UsefulInformationsFragment.getInstance());
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView vignettes = activity.findViewById(R.id.vignette_recyclerview);
            vignettes.findViewHolderForAdapterPosition(i).itemView.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            String url = AppTestSupport.loadedUrl(activity);
            // Only the start of the URL is checked, so the query parameters after ? may vary.
            assertTrue(url, url.startsWith(Website.getWebsiteUrl() + pages[i]));
        }
    }

    @Test
    public void screenInAPlainActivityBuildsItsMenu()
    {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        // commitNow attaches the fragment at once, so the menu built next includes the fragment's
        // options menu.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, UsefulInformationsFragment.getInstance()).commitNow();

        // RoboMenu gives a real menu to build into; the test passes only if this succeeds outside
        // MainActivity and the list stays shown.
        host.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, new RoboMenu(host));
        assertTrue(host.findViewById(R.id.vignette_recyclerview).isShown());
    }
}
