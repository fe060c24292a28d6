/*
 * Robolectric tests of the agenda screen: the day tabs and rows built from the server's agenda
 * data, what tapping a row or a location opens, and whether the day page is kept when the screen
 * is pushed again. openAgenda reuses one activity within a test, and row reads a laid-out row from
 * the page the pager shows. The last test drives ComplexAgendaAdapter on its own, with a single
 * view holder bound to different items in turn.
 */
package event.app.imediasummit.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import dalvilia.eventbaseclasses.adapters.ComplexAgendaAdapter;
import dalvilia.eventbaseclasses.data.ComplexAgendaItem;
import dalvilia.eventbaseclasses.data.Location;

import event.app.imediasummit.AppTestSupport;
import event.app.imediasummit.R;
import event.app.imediasummit.WebsiteRule;
import event.app.imediasummit.activities.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AgendaFragmentTest
{
    @Rule
    public WebsiteRule website = new WebsiteRule();

    private MainActivity activity;

    private ViewPager openAgenda()
    {
        // The activity is started only once, so a second call in the same test pushes a new
        // AgendaFragment into the same activity.
        if (activity == null)
            activity = AppTestSupport.startMain();
        activity.removePreviousFragmentAndPush(AgendaFragment.getInstance());
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.agenda_viewpager);
    }

    private View row(ViewPager pager, int position)
    {
        // Relies on getItem returning the fragment already attached for the current page, since a
        // newly built fragment would have no view yet.
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so position
        // must be a row on screen.
        return ((RecyclerView) page.findViewById(R.id.agenda_recyclerView)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id)
    {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void dayPagesShowRowsThatOpenTheirPage()
    {
        ViewPager pager = openAgenda();
        TabLayout tabs = activity.findViewById(R.id.agenda_tablayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("27/05", tabs.getTabAt(0).getText());
        assertEquals("29/05", tabs.getTabAt(2).getText());

        View row = row(pager, 1);
        assertEquals("Item2", text(row, R.id.agenda_item_title));
        assertEquals("13:30 - 14:30", text(row, R.id.agenda_item_date));
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppTestSupport.page(activity) instanceof WebFragment);
        assertEquals("about:blank", AppTestSupport.loadedUrl(activity));
    }

    @Test
    public void complexRowsShowLocationsAndLastPageIsRemembered()
    {
        ViewPager pager = openAgenda();
        // Passing false turns off smooth scrolling, so the page changes at once; idle then lets
        // the third day's rows lay out.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();

        View room = row(pager, 0);
        assertEquals("FORUM 1", text(room, R.id.agenda_item_location));
        assertEquals(View.VISIBLE, room.findViewById(R.id.agenda_item_location).getVisibility());
        assertEquals(View.GONE, room.findViewById(R.id.agenda_item_escalator).getVisibility());
        View escalator = row(pager, 1);
        assertEquals("F0", text(escalator, R.id.agenda_item_escalator_location));
        assertEquals(View.VISIBLE, escalator.findViewById(R.id.agenda_item_escalator).getVisibility());
        assertEquals(View.GONE, escalator.findViewById(R.id.agenda_item_location).getVisibility());

        // A second openAgenda pushes a new AgendaFragment, which must come back on day page 2
        // rather than 0.
        assertEquals(2, openAgenda().getCurrentItem());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void recycledRowOpensOnlyItsOwnLocationLink()
    {
        activity = AppTestSupport.startMain();
        Fragment shown = AppTestSupport.page(activity);
        RecyclerView.Adapter rows = new ComplexAgendaAdapter(activity, Arrays.asList(
                new ComplexAgendaItem("Plénière", "09:00", "10:30", "", ComplexAgendaItem.ComplexAgendaItemType.DEFAULT, new Location("Grand auditorium", "#1E88E5", "/map2.aspx#auditorium")),
                new ComplexAgendaItem("Pause", "10:30", "11:00", "", ComplexAgendaItem.ComplexAgendaItemType.DEFAULT, new Location("Foyer", "#43A047", ""))));
        // One view holder, bound to item 0, then item 1, then item 0 again, acts as a recycled
        // row.
        RecyclerView.ViewHolder holder = rows.createViewHolder(new FrameLayout(activity), 0);
        View location = holder.itemView.findViewById(R.id.agenda_item_location);

        rows.bindViewHolder(holder, 0);
        rows.bindViewHolder(holder, 1);
        // The holder is now bound to item 1, whose location link is empty. A click must not reuse
        // item 0's link, so the shown page must stay the same.
        location.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(shown, AppTestSupport.page(activity));

        rows.bindViewHolder(holder, 0);
        // Bound back to item 0, whose link is /map2.aspx#auditorium, the same click now opens a
        // WebFragment.
        location.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppTestSupport.page(activity) instanceof WebFragment);
    }
}
