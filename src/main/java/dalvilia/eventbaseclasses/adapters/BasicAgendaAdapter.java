/*
 * Lists BasicAgendaItem entries in a RecyclerView, showing each entry's title and its date or date
 * range in a row built from the agenda_item layout. onCreateViewHolder inflates the row and caches
 * its text views, and onBindViewHolder fills them and makes a tap pass the entry's URL to the host
 * NavigationActivity. The adapter reads and removes from the very list handed to its constructor.
 */
package dalvilia.eventbaseclasses.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dalvilia.eventbaseclasses.R;
import dalvilia.eventbaseclasses.activities.NavigationActivity;
import dalvilia.eventbaseclasses.data.BasicAgendaItem;

import java.util.List;

public class BasicAgendaAdapter extends RecyclerView.Adapter<BasicAgendaAdapter.ViewHolder> {

    /**
     * Held by reference, not copied; null is shown as an empty list.
     */
    private List<BasicAgendaItem> mData;
    private final Activity mActivity;
    private boolean attachedToRecyclerView=false;

    public BasicAgendaAdapter(Activity activity, List<BasicAgendaItem> data) {
        mActivity = activity;
        mData = data;
    }

    @Override
    public BasicAgendaAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.agenda_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final BasicAgendaAdapter.ViewHolder holder, final int position) {
        // equals is called on the start date, so it must not be null. A single day shows one value
        // such as "A"; a span shows "A - B" through the format string.
        final BasicAgendaItem basicAgendaItem = mData.get(position);
        holder.title.setText(basicAgendaItem.getTitle());
        if (basicAgendaItem.getDate_start().equals(basicAgendaItem.getDate_end())){
            holder.date.setText(basicAgendaItem.getDate_start());
        }else {
            holder.date.setText(String.format("%s - %s", basicAgendaItem.getDate_start(), basicAgendaItem.getDate_end()));
        }
        // Set again on each bind since a recycled holder still carries the previous entry's
        // listener. The switch to the entry's URL is posted through runOnUiThread and only happens
        // when the activity is a NavigationActivity.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivity instanceof NavigationActivity) mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((NavigationActivity)mActivity).switchToRaw(basicAgendaItem.getUrl());
                    }
                });
            }
        });
    }

    private int indexOf(final BasicAgendaItem basicAgendaItem){
        int i = 0;
        for (BasicAgendaItem cur : mData ) {
            if (cur == basicAgendaItem) return i;
            i++;
        }
        return -1;
    }

    /**
     * Deletes from the shared list, then calls notifyItemRemoved so the RecyclerView drops that
     * row and renumbers the ones after it; an index outside the list makes remove throw.
     */
    public void removeItem(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        attachedToRecyclerView = true;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        attachedToRecyclerView = false;
    }

    @Override
    public int getItemCount() {
        return mData==null? 0 : mData.size();
    }

    /**
     * Looks up the title and date views once per inflated row, so binding only sets text.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final TextView date;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.agenda_item_title);
            date = view.findViewById(R.id.agenda_item_date);
        }
    }
}
