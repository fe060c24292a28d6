/*
 * Shows the agenda as a swipeable set of day pages, with a plain layout or one headed by an image.
 * A subclass fills agendaPages and may set agendaPageImage before the view is built. onCreateView
 * picks the layout and finds the pager and tabs. onActivityCreated then makes one
 * BaseAgendaPageFragment per AgendaPage. The page last selected is kept in the default
 * SharedPreferences, so the agenda reopens on it.
 */
package dalvilia.eventbaseclasses.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import dalvilia.eventbaseclasses.R;
import dalvilia.eventbaseclasses.adapters.BasePagerAdapter;
import dalvilia.eventbaseclasses.data.AgendaPage;

import java.util.List;

/**
 * Base Agenda pages fragment with different layouts (empty, image).
 */
public class BaseAgendaFragment extends NativeFragment {
    private static final String TAG = "BaseAgendaFragment";
    /**
     * Fixed preference key, so every instance of this fragment shares one saved page index.
     */
    private static final String CURRENT_AGENDA_PAGE_KEY = "current_agenda_page";

    /**
     * Must be set before onActivityCreated runs; while null, no adapter is built and the pager
     * stays empty.
     */
    protected List<AgendaPage> agendaPages;
    private BasePagerAdapter mPagerAdapter;

    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    /**
     * Mirrors the pager position: it is restored from preferences, reset to 0 when out of range,
     * and updated on each swipe.
     */
    private int mCurrentPage;

    /**
     * A drawable resource id; 0 means no image and selects the plain agenda layout.
     */
    protected int agendaPageImage = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-zero image id switches to the layout that has an agenda_image view, which then
        // shows the drawable.
        if(agendaPageImage == 0) {
            mRootView = inflater.inflate(R.layout.agenda_layout, container, false);
        } else {
            mRootView = inflater.inflate(R.layout.agenda_layout_image, container, false);
            ImageView agendaImage = mRootView.findViewById(R.id.agenda_image);
            agendaImage.setImageResource(agendaPageImage);
        }

        mViewPager = mRootView.findViewById(R.id.agenda_viewpager);
        // May be null if the layout has no tab layout; onActivityCreated checks for that before
        // linking it.
        mTabLayout = mRootView.findViewById(R.id.agenda_tablayout);

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final FragmentActivity activity = getActivity();
        // Returns before any adapter or listener exists if the view, the page data or the activity
        // is missing.
        if(mViewPager == null || agendaPages == null || activity == null)
            return;

        // Set up adapter
        mPagerAdapter = new BasePagerAdapter(getChildFragmentManager());

        // Add pages
        for(AgendaPage page : agendaPages) {
            // Adding a new fragment to the ViewPager
            mPagerAdapter.addPage(BaseAgendaPageFragment.getInstance(page.
                            getAgendaItems()),
                    page.getDay());
        }

        // Set adapter to the viewpager
        final SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(activity);
        // Defaults to page 0 on first launch, when nothing has been stored yet.
        mCurrentPage = sharedPreferences.getInt(CURRENT_AGENDA_PAGE_KEY, 0);
        // The adapter is set before setCurrentItem, because the pager can only move to an item its
        // adapter already holds.
        mViewPager.setAdapter(mPagerAdapter);

        // A stale index from a shorter agenda is dropped: with 3 pages and a saved 5, the count 3
        // is not greater than 5, so mCurrentPage becomes 0 and the pager stays on its first item;
        // a saved 2 would select the third page.
        if(mPagerAdapter.getCount() > mCurrentPage) {
            mViewPager.setCurrentItem(mCurrentPage);
        } else {
            mCurrentPage = 0;
        }

        // Register change listener
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                mCurrentPage = position;
                // apply() writes in the background, so a swipe does not block the UI thread.
                sharedPreferences.edit().putInt(CURRENT_AGENDA_PAGE_KEY, position).apply();
            }
        });

        // If there is a tablayout, links it with viewpager.
        // Delete the tablayout in layout to remove it completely.
        if(mTabLayout != null) {
            //Setup tablayout with pager
            mTabLayout.setupWithViewPager(mViewPager);
        }
    }

    public static BaseAgendaFragment getInstance() {
        return getInstance(new BaseAgendaFragment());
    }

    public static BaseAgendaFragment getInstance(int icon_menu_res, int text_menu_res) {
        return getInstance(new BaseAgendaFragment(), icon_menu_res, text_menu_res);
    }
}
