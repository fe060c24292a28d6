/*
 * Base fragment that, once its options menu is built, copies icon and title resource ids from its
 * arguments onto the host NavigationActivity's navigation menu item and, for the title, the
 * activity too. The static getInstance helpers are where those ids are placed into the arguments.
 * The switchTo methods show another fragment: a NavigationActivity host handles the swap itself,
 * while any other host has its frame_layout emptied and the new fragment added.
 */
package dalvilia.eventbaseclasses.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import dalvilia.eventbaseclasses.R;
import dalvilia.eventbaseclasses.activities.NavigationActivity;
import dalvilia.eventbaseclasses.settings.Classes;
import dalvilia.eventbaseclasses.utils.ClassUtils;

@SuppressWarnings("unused")
public abstract class NativeFragment extends Fragment{

    private static final String TAG = "NativeFragment";

    protected View mRootView;
    private static final String ICONMENUID_FIELD = "icon_menu_id";
    private static final String TEXTMENUID_FIELD = "text_menu_id";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu is never called, so the navigation item would keep
        // its previous icon and title.
        setHasOptionsMenu(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        final FragmentActivity fAct = getActivity();

        if (fAct == null)
            return;

        MenuItem navigationMenuBtn;
        
        // Only a NavigationActivity host has a navigation menu item.
        navigationMenuBtn = fAct instanceof NavigationActivity ? ((NavigationActivity) fAct).getNavigationMenuItem() : null;

        // Arguments exist only when the three-argument getInstance was used; getInt returns 0 for
        // an absent key, and 0 is never a valid resource id, so 0 means "leave unchanged".
        if (getArguments() != null && navigationMenuBtn != null) {
            int icon_menu_id = getArguments().getInt(ICONMENUID_FIELD, 0);
            int text_menu_id = getArguments().getInt(TEXTMENUID_FIELD, 0);
            if (icon_menu_id != 0) {
                navigationMenuBtn.setIcon(icon_menu_id);
            }
            if (text_menu_id != 0) {
                navigationMenuBtn.setTitle(text_menu_id);
                // The same string resource names both the menu item and the activity's title bar.
                fAct.setTitle(text_menu_id);
            }
        }
    }

    /**
     * Attaches no arguments, so onCreateOptionsMenu leaves the navigation item as it is.
     */
    protected static <T extends NativeFragment> T getInstance(T obj) {
        return obj;
    }

    /**
     * Stores the navigation menu icon and title resources as the fragment's arguments.
     */
    protected static <T extends NativeFragment> T getInstance(T obj, int icon_menu_res, int text_menu_res) {
        Bundle args = new Bundle();
        args.putInt(ICONMENUID_FIELD, icon_menu_res);
        args.putInt(TEXTMENUID_FIELD, text_menu_res);
        obj.setArguments(args);

        return obj;
    }

    protected void switchTo(String url) {
        // Reflectively calls the static getInstance(String) of the configured web fragment class;
        // the cast throws ClassCastException if that class's result is not a BaseWebFragment, and
        // a null result makes switchTo(frag) return without doing anything.
        final BaseWebFragment frag = (BaseWebFragment) ClassUtils.launchMethod(Classes.getWebFragmentClass(), "getInstance", url);

        switchTo(frag);
    }

    protected void switchTo(Fragment frag) {
        final FragmentActivity fAct = getActivity();

        // A detached fragment or a null target leaves the screen unchanged.
        if (fAct == null || frag == null) return;

        if (fAct instanceof NavigationActivity) {
            ((NavigationActivity) fAct).removePreviousFragmentAndPush(frag);
            return;
        }

        FragmentManager fm;

        // Remove every fragment currently in the frame before adding the new one.
        do {
            fm = fAct.getSupportFragmentManager();
            // The loop stops once the frame holds no fragment; several fragments may have been
            // stacked in it.
            if (fm.findFragmentById(R.id.frame_layout) == null) break;
            fAct.getSupportFragmentManager().beginTransaction().remove(fAct.getSupportFragmentManager().findFragmentById(R.id.frame_layout)).commitAllowingStateLoss();
            // Commits are asynchronous, so without running them here the next findFragmentById
            // would return the same fragment again and the loop would never end.
            fAct.getSupportFragmentManager().executePendingTransactions();
        } while(true);

        // commitAllowingStateLoss lets this run after the activity has saved its state, but the
        // change is then lost if that state is restored.
        fAct.getSupportFragmentManager().beginTransaction().add(R.id.frame_layout, frag).commitAllowingStateLoss();
        fAct.getSupportFragmentManager().executePendingTransactions();
    }
}
