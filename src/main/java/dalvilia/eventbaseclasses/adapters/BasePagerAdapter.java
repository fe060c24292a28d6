/*
 * Feeds a ViewPager with fragments and tab titles kept in two parallel lists that addPage fills
 * together, so index i in each belongs to the same page.
 */
package dalvilia.eventbaseclasses.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class BasePagerAdapter extends FragmentPagerAdapter{

    private List<Fragment> mPages;
    private List<String> mTitles;

    public BasePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addPage(Fragment page, String title){
        // Both lists are created on the first addPage, so getCount is zero before any page is
        // added, and getItem or getPageTitle must not be called until then.
        if (mPages==null){
            mPages = new ArrayList<>();
            mTitles = new ArrayList<>();
        }
        mPages.add(page);
        mTitles.add(title);
    }

    @Override
    public int getCount() {
        return mPages==null? 0 : mPages.size();
    }

    @Override
    public Fragment getItem(int position) {
        return mPages.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
