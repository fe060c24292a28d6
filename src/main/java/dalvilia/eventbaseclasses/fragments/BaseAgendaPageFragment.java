/*
 * Shows one agenda day as a vertical list with dividers between items. getInstance(list) files the
 * items in the arguments bundle under one of three keys, chosen by the type of the first item.
 * onCreateView reads back whichever key is present into the matching list field. onActivityCreated
 * then gives the RecyclerView the adapter that belongs to that list. A null or empty list yields
 * no arguments, and the list gets no adapter.
 */
package dalvilia.eventbaseclasses.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dalvilia.eventbaseclasses.R;
import dalvilia.eventbaseclasses.adapters.AgendaAdapter;
import dalvilia.eventbaseclasses.adapters.BasicAgendaAdapter;
import dalvilia.eventbaseclasses.adapters.ComplexAgendaAdapter;
import dalvilia.eventbaseclasses.data.AgendaItem;
import dalvilia.eventbaseclasses.data.BasicAgendaItem;
import dalvilia.eventbaseclasses.data.ComplexAgendaItem;

import java.io.Serializable;
import java.util.List;

/**
 * Base Single Agenda page fragment (containing recycler view).
 * For basic and complex agenda items.
 */

public class BaseAgendaPageFragment extends NativeFragment {
    private static final String BASIC_AGENDA_ITEMS_KEY = "basic_agenda_items";
    private static final String COMPLEX_AGENDA_ITEMS_KEY = "complex_agenda_items";
    /**
     * Key for items that are neither BasicAgendaItem nor ComplexAgendaItem, shown through the
     * generic AgendaAdapter.
     */
    private static final String DEFAULT_AGENDA_ITEMS_KEY = "default_agenda_items";

    protected View mRootView;
    protected RecyclerView mRecyclerView;

    /**
     * At most one of these three lists is non-null, because onCreateView fills only the first key
     * it finds.
     */
    protected List<BasicAgendaItem> mBasicAgendaItems;
    protected List<ComplexAgendaItem> mComplexAgendaItems;
    protected List<? extends AgendaItem> mAgendaItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.agenda_single_page_layout, container, false);
        mRecyclerView = mRootView.findViewById(R.id.agenda_recyclerView);

        // Obtain arguments for fragment
        if(getArguments() != null) {
            // The keys are checked in a fixed order: basic, then complex, then default. Only one
            // branch runs, even if a bundle held several keys.
            if(getArguments().getSerializable(BASIC_AGENDA_ITEMS_KEY) != null) {
                // The cast is unchecked; through erasure the list type is trusted from the key,
                // and elements are not checked here.
                mBasicAgendaItems = (List<BasicAgendaItem>) getArguments().
                        getSerializable(BASIC_AGENDA_ITEMS_KEY);
            } else if(getArguments().getSerializable(COMPLEX_AGENDA_ITEMS_KEY) != null) {
                mComplexAgendaItems = (List<ComplexAgendaItem>) getArguments().
                        getSerializable(COMPLEX_AGENDA_ITEMS_KEY);
            } else if(getArguments().getSerializable(DEFAULT_AGENDA_ITEMS_KEY) != null) {
                mAgendaItems = (List<? extends AgendaItem>) getArguments().
                        getSerializable(DEFAULT_AGENDA_ITEMS_KEY);
            }
        }

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final FragmentActivity activity = getActivity();
        // Without an attached activity neither the layout manager nor the adapter can be built, so
        // the list is left unset.
        if(activity == null)
            return;

        // Set up recycler view layout manager
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        // The divider below is given the same VERTICAL orientation so that its lines fall between
        // stacked rows.
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);

        // Set horizontal line as divider
        DividerItemDecoration horizontalDecoration =
                new DividerItemDecoration(
                        activity,
                        DividerItemDecoration.VERTICAL);
        mRecyclerView.addItemDecoration(horizontalDecoration);

        // Set recyclerView adapter
        if(mBasicAgendaItems != null) {
            // The three null checks pick the adapter that matches the list onCreateView filled;
            // with no arguments none is set.
            mRecyclerView.setAdapter(new BasicAgendaAdapter(activity, mBasicAgendaItems));
        }

        if(mComplexAgendaItems != null) {
            mRecyclerView.setAdapter(new ComplexAgendaAdapter(activity, mComplexAgendaItems));
        }

        if(mAgendaItems != null) {
            mRecyclerView.setAdapter(new AgendaAdapter(activity, mAgendaItems));
        }
    }

    public static BaseAgendaPageFragment getInstance() {
        return getInstance(new BaseAgendaPageFragment());
    }

    /**
     * The key depends only on the first element. A list whose first item is a BasicAgendaItem is
     * stored wholly as basic items, so all items are expected to share its type.
     */
    public static BaseAgendaPageFragment getInstance(List<? extends AgendaItem> agendaItems) {
        Bundle fragmentBundle = new Bundle();
        BaseAgendaPageFragment fragment = getInstance();

        // Returns a fragment with no arguments for null or empty input; onCreateView then skips
        // the bundle and the page shows an empty list.
        if(agendaItems == null ||
                agendaItems.isEmpty())
            return fragment;

        if(agendaItems.get(0) instanceof BasicAgendaItem) {
            // The list itself must be Serializable, for example an ArrayList; a list that is not
            // fails this cast with a ClassCastException.
            fragmentBundle.putSerializable(BASIC_AGENDA_ITEMS_KEY, (Serializable) agendaItems);
        } else if(agendaItems.get(0) instanceof ComplexAgendaItem) {
            fragmentBundle.putSerializable(COMPLEX_AGENDA_ITEMS_KEY, (Serializable) agendaItems);
        } else {
            fragmentBundle.putSerializable(DEFAULT_AGENDA_ITEMS_KEY, (Serializable) agendaItems);

        }

        // Arguments are attached only on the non-empty path, after the key has been chosen.
        fragment.setArguments(fragmentBundle);

        return fragment;
    }
}
