package dalvilia.eventbaseclasses.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dalvilia.eventbaseclasses.R;

/**
 * Base Homepage fragment with different layouts.
 */

public class BaseHomeFragment extends NativeFragment {

    /**
     * Inflates home_layout only; this class holds no logic of its own.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.home_layout, container, false);

        return mRootView;
    }

    public static BaseHomeFragment getInstance() {
        return getInstance(new BaseHomeFragment());
    }

    /**
     * The menu icon and title are passed on to the shared NativeFragment factory.
     */
    public static BaseHomeFragment getInstance(int icon_menu_res, int text_menu_res) {
        return getInstance(new BaseHomeFragment(), icon_menu_res, text_menu_res);
    }
}
