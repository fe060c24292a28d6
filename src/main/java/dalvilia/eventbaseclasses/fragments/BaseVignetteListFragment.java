/*
 * Lists the vignettes held in vignetteList in a vertical RecyclerView. This class never assigns
 * the list, so a subclass or caller must fill it before onCreateView. onCreateView then passes the
 * list to a new VignettesAdapter each time the view is created.
 */
package dalvilia.eventbaseclasses.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dalvilia.eventbaseclasses.R;
import dalvilia.eventbaseclasses.adapters.VignettesAdapter;
import dalvilia.eventbaseclasses.data.Vignette;

import java.util.List;

public class BaseVignetteListFragment extends NativeFragment {

    private static final String TAG = "BaseVignetteListFragm";

    // === PROVIDED INFORMATIONS ===

    protected List<Vignette> vignetteList;


    // === INTERNAL INFORMATIONS ===
    private RecyclerView mRecyclerView;

    /**
     * Rebuilt on every view creation from whatever vignetteList holds at that moment.
     */
    private RecyclerView.Adapter mAdapter;

    // === FRAGMENT CALLBACKS ===

    public static BaseVignetteListFragment getInstance() {
        return getInstance(new BaseVignetteListFragment());
    }

    public static BaseVignetteListFragment getInstance(int icon_menu_res, int text_menu_res) {
        return getInstance(new BaseVignetteListFragment(), icon_menu_res, text_menu_res);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.vignettelist_layout, container, false);

        mRecyclerView = mRootView.findViewById(R.id.vignette_recyclerview);

        // The adapter receives the list itself, so changes made to vignetteList after this point
        // reach the adapter too.
        mAdapter = new VignettesAdapter(vignetteList);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // LinearLayoutManager built from a context stacks the vignettes vertically, one per row.
        mRecyclerView.setLayoutManager(layoutManager);

        mRecyclerView.setAdapter(mAdapter);

        return mRootView;
    }
}
