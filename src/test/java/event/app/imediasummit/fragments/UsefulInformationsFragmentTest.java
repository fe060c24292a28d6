package event.app.imediasummit.fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import dalvilia.eventbaseclasses.settings.Website;

import event.app.imediasummit.AppTestSupport;
import event.app.imediasummit.R;
import event.app.imediasummit.WebsiteRule;
import event.app.imediasummit.activities.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
            activity.removePreviousFragmentAndPush(UsefulInformationsFragment.getInstance());
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView vignettes = activity.findViewById(R.id.vignette_recyclerview);
            vignettes.findViewHolderForAdapterPosition(i).itemView.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            String url = AppTestSupport.loadedUrl(activity);
            assertTrue(url, url.startsWith(Website.getWebsiteUrl() + pages[i]));
        }
    }
}
