/*
 * Shows stored notifications in a RecyclerView, each row marked read or unread, and keeps them in
 * step with storage through FilesManager. A tap saves the read state, redraws the row and opens
 * the text in a dialog, and removeItem deletes the notification from storage and from the list.
 * While attached, a background thread waits on FilesManager.NOTIFICATIONS_LOCK and reloads the
 * list on the UI thread after each wake-up; detaching clears the flag and wakes the thread so it
 * ends. A supplied TextView is shown whenever the list is empty.
 */
package dalvilia.eventbaseclasses.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dalvilia.eventbaseclasses.R;
import dalvilia.eventbaseclasses.data.Notification;
import dalvilia.eventbaseclasses.settings.FilesManager;

import java.util.List;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.ViewHolder> {

    private List<Notification> mData;
    private final Activity mActivity;
    /**
     * Empty-list message outside the RecyclerView; removeItem and refreshData show it at zero
     * items and hide it otherwise.
     */
    private final TextView mNotificationMessage;
    /**
     * volatile so the waiting thread sees the value set by onDetachedFromRecyclerView on the UI
     * thread.
     */
    private volatile boolean attachedToRecyclerView=false;

    public NotificationsAdapter(Activity activity, List<Notification> data, TextView notificationMessage) {
        mActivity = activity;
        mData = data;
        mNotificationMessage = notificationMessage;
    }

    @Override
    public NotificationsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notification_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final NotificationsAdapter.ViewHolder holder, final int position) {
        final Notification notification = mData.get(position);
        holder.text.setText(notification.getText());
        // Icon and content description change together so the read state is also exposed to
        // accessibility services.
        if (notification.isAlreadyRead()){
            holder.alreadyRead.setContentDescription(mActivity.getString(R.string.contentdescription_notification_state_read));
            holder.alreadyRead.setImageResource(R.drawable.checked_notification);
        }else{
            holder.alreadyRead.setContentDescription(mActivity.getString(R.string.contentdescription_notification_state_unread));
            holder.alreadyRead.setImageResource(R.drawable.unchecked_notification);
        }
        // Order per tap: save the read mark to storage, update the in-memory item, redraw its row,
        // then show the full text with an OK button.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilesManager.setNotificationCheck(mActivity, notification);
                notification.setAlreadyRead(true);
                notifyItemChanged(indexOf(notification));
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(mActivity)
                                .setMessage(notification.getText())
                                .setPositiveButton(android.R.string.ok, null)
                                .show();
                    }
                });
            }
        });
    }

    /**
     * Compares references, not equals, so only the exact object held in mData is found; any other
     * object gives -1.
     */
    private int indexOf(final Notification notification){
        int i = 0;
        for (Notification cur : mData ) {
            if (cur == notification) return i;
            i++;
        }
        return -1;
    }

    public void removeItem(int position) {
        // The stored copy is deleted before the list entry so the item is still readable at
        // position; position must be a valid index.
        FilesManager.deleteNotification(mActivity, mData.get(position));
        mData.remove(position);
        notifyItemRemoved(position);

        //check empty
        if (getItemCount() == 0){
            mNotificationMessage.setVisibility(View.VISIBLE);
        }else {
            mNotificationMessage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Guards against a second waiting thread if attach is reported again while already
        // attached.
        if (!attachedToRecyclerView) {
            attachedToRecyclerView = true;
            //Waits for changes to the stored notifications and reloads them
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The thread holds the lock only while awake; wait releases it so FilesManager
                    // and onDetachedFromRecyclerView can take it and notify.
                    synchronized (FilesManager.NOTIFICATIONS_LOCK) {
                        while (attachedToRecyclerView) {
                            try {
                                FilesManager.NOTIFICATIONS_LOCK.wait();
                            } catch (InterruptedException e) {
                                // An interrupt is only logged; the loop goes on and checks the
                                // flag again.
                                e.printStackTrace();
                            }
                            // Checked again after waking because the adapter may have been
                            // detached while waiting. A detach wakes the thread, which then exits.
                            if (attachedToRecyclerView) refreshData();
                        }
                    }
                }
            }).start();
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // The flag is cleared before notifyAll, so the woken thread skips the refresh and leaves
        // its loop.
        attachedToRecyclerView = false;
        synchronized (FilesManager.NOTIFICATIONS_LOCK) {
            FilesManager.NOTIFICATIONS_LOCK.notifyAll();
        }
    }

    /**
     * Called from the waiting thread; all list and view changes are posted to the UI thread, where
     * the RecyclerView and the message view must be touched.
     */
    private void refreshData(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Replaces the whole list with a fresh load from storage, so notifyDataSetChanged
                // is used rather than per-row notices.
                mData = FilesManager.getNotifications(mActivity);
                notifyDataSetChanged();
                //check empty
                if (getItemCount() == 0){
                    mNotificationMessage.setVisibility(View.VISIBLE);
                }else {
                    mNotificationMessage.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData==null? 0 : mData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView alreadyRead;
        private final TextView text;

        /**
         * Public so RecyclerItemTouchHelper can slide only the foreground during a swipe while the
         * background stays in place behind it.
         */
        public final View viewForeground;
        public final View viewBackGround;

        ViewHolder(View view) {
            super(view);
            viewForeground = view.findViewById(R.id.viewForeground);
            viewBackGround = view.findViewById(R.id.viewBackGround);

            alreadyRead = view.findViewById(R.id.alreadyRead);
            text = view.findViewById(R.id.text);
        }
    }
}
