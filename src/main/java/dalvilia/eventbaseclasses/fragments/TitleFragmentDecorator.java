/*
 * Holds a tab title with its fragment in final fields set once by the constructor; the two getters
 * only read them back.
 */
package dalvilia.eventbaseclasses.fragments;

import android.support.v4.app.Fragment;

/**
 * A page of a pager with its tab title.
 */
public class TitleFragmentDecorator {
    private final String title;
    private final Fragment fragment;

    public TitleFragmentDecorator(String title, Fragment fragment) {
        this.title = title;
        this.fragment = fragment;
    }

    public String getTitle() {
        return title;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
