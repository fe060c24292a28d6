/*
 * Opens the reserve-activity screen from the drawer once for each vignette, binds a view holder to
 * that vignette and clicks it. It then checks that the loaded page is the track page with the
 * expected track id, or with no track id for the last vignette.
 */
package event.app.imediasummit.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;

import dalvilia.eventbaseclasses.settings.User;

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
public class ReserveActivityFragmentTest
{
    @Rule
    public WebsiteRule website = new WebsiteRule();

    @Test
    public void eachVignetteOpensItsActivityPage()
    {
        AppTestSupport.signIn(RuntimeEnvironment.getApplication(), "alice@example.org", "secret1", "1001", User.UserSubType.PARTICIPANT);
        MainActivity activity = AppTestSupport.startMain();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // Expected f_id_track values for the seven vignettes in adapter order; null means the page
        // opens with no track filter.
        String[] tracks = { "2", "9", "10", "11", "12", "13", null };

        for (int i = 0; i < tracks.length; i++)
        {
            // The screen is reopened on each pass because the previous click replaced it with a
            // web page.
            drawer.getMenu().performIdentifierAction(R.id.nav_reserve_activity, 0);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView list = AppTestSupport.page(activity).getView().findViewById(R.id.vignette_recyclerview);
            assertEquals(7, list.getAdapter().getItemCount());

            // The holder is built and bound by hand for position i, so vignettes below the visible
            // rows can be tested too.
            RecyclerView.ViewHolder vignette = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(vignette, i);
            vignette.itemView.performClick();
            shadowOf(Looper.getMainLooper()).idle();

            String url = AppTestSupport.loadedUrl(activity);
            assertTrue(url, url.contains("&ReturnUrl=/msecured/mawstrack.aspx?"));
            // The pattern ends the id at & or at the end of the URL, so, for example, an expected
            // track 1 cannot match f_id_track=10.
            if (tracks[i] == null)
                assertFalse(url, url.contains("f_id_track"));
            else
                assertTrue(url, url.matches(".*[?&]f_id_track=" + tracks[i] + "(&.*)?"));
        }
    }
}
