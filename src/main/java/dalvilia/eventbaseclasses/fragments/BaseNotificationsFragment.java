/*
 * Shows the stored notifications in a list where a swipe deletes an item. onCreateView inflates
 * the layout and finds the list and the empty-state text. onActivityCreated then loads the
 * notifications from FilesManager, shows or hides that text, and wires an adapter, layout manager,
 * animator, divider and ItemTouchHelper onto the list. Swipes come back to this fragment as the
 * RecyclerItemTouchHelperListener and are passed on to the adapter's removeItem.
 */
package dalvilia.eventbaseclasses.fragments;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dalvilia.eventbaseclasses.R;
import dalvilia.eventbaseclasses.adapters.NotificationsAdapter;
import dalvilia.eventbaseclasses.adapters.RecyclerItemTouchHelper;
import dalvilia.eventbaseclasses.data.Notification;
import dalvilia.eventbaseclasses.settings.FilesManager;

import java.util.List;

public class BaseNotificationsFragment extends NativeFragment implements RecyclerItemTouchHelper.RecyclerItemTouchHelperListener {

    private RecyclerView mRecyclerView;

    /**
     * The empty-state message. It is shown only when the loaded list is empty, and it is also
     * handed to the adapter.
     */
    private TextView mNotificationsText;

    private NotificationsAdapter mAdapter;


    // === LIFECYCLE ===
    public static BaseNotificationsFragment getInstance() {
        return getInstance(new BaseNotificationsFragment());
    }

    public static BaseNotificationsFragment getInstance(int icon_menu_res, int text_menu_res) {
        return getInstance(new BaseNotificationsFragment(), icon_menu_res, text_menu_res);
    }

    // === FRAGMENT CALLBACKS ===

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.notifications_layout, container, false);

        mRecyclerView = mRootView.findViewById(R.id.notifications_recyclerview);
        mNotificationsText = mRootView.findViewById(R.id.notifications_text);

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so both views are already looked up when the list is wired.
        initNotifications();
    }

    // === NOTIFICATIONS ===

    private void initNotifications() {
        List<Notification> notifications = FilesManager.getNotifications(getActivity());

        // Worked example: zero loaded notifications make the text visible, while three loaded
        // notifications hide it.
        if (notifications.size() == 0)
            mNotificationsText.setVisibility(View.VISIBLE);
        else
            mNotificationsText.setVisibility(View.GONE);

        // Create the adapter for the list view.
        mAdapter = new NotificationsAdapter(getActivity(), notifications, mNotificationsText);

        // Connect the recycler to the adapter
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        // LinearLayoutManager built from a context lays its rows out vertically.
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // The divider takes the manager's orientation, so with the vertical default it draws a
        // line between consecutive rows.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(),
                manager.getOrientation());
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        mRecyclerView.setAdapter(mAdapter);

        // Use ItemTouchHelper to delete notifications when swiping left or right.
        RecyclerItemTouchHelper itemTouchHelperCallback = new RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, this);
        // The touch helper is attached after the adapter is set, so mAdapter already exists when
        // the first swipe reaches onSwiped.
        new ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(mRecyclerView);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
        // The holder's current adapter position picks the item to remove; the position argument is
        // not read.
        mAdapter.removeItem(viewHolder.getAdapterPosition());
    }
}
