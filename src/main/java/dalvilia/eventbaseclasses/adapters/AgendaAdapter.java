/*
 * Shows a list of agenda entries in a RecyclerView, one row per entry, each inflated from the
 * agenda_item layout. The inner ViewHolder caches the title and date views, onBindViewHolder fills
 * them for a position and sets a row click that passes the entry's URL to
 * NavigationActivity.switchToRaw. The constructor keeps the given list by reference, so removeItem
 * also shrinks the caller's list.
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
import dalvilia.eventbaseclasses.data.AgendaItem;

import java.util.List;

public class AgendaAdapter extends RecyclerView.Adapter<AgendaAdapter.ViewHolder> {

    /**
     * Same list object the caller passed in; a null list counts as zero rows in getItemCount.
     */
    private List<? extends AgendaItem> mData;
    private final Activity mActivity;
    private boolean attachedToRecyclerView=false;

    public AgendaAdapter(Activity activity, List<? extends AgendaItem> data) {
        mActivity = activity;
        mData = data;
    }

    @Override
    public AgendaAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.agenda_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final AgendaAdapter.ViewHolder holder, final int position) {
        // The start date must be non-null because equals is called on it. Equal start and end show
        // once, e.g. "A"; different ones show as "A - B".
        final AgendaItem agendaItem = mData.get(position);
        holder.title.setText(agendaItem.getTitle());
        if (agendaItem.getDate_start().equals(agendaItem.getDate_end())){
            holder.date.setText(agendaItem.getDate_start());
        }else {
            holder.date.setText(String.format("%s - %s", agendaItem.getDate_start(), agendaItem.getDate_end()));
        }
        // The listener is replaced on every bind because holders are recycled, and it captures
        // this binding's entry so a click opens that entry's URL. If the host is not a
        // NavigationActivity the click does nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivity instanceof NavigationActivity) mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((NavigationActivity)mActivity).switchToRaw(agendaItem.getUrl());
                    }
                });
            }
        });
    }

    private int indexOf(final AgendaItem agendaItem){
        int i = 0;
        for (AgendaItem cur : mData ) {
            if (cur == agendaItem) return i;
            i++;
        }
        return -1;
    }

    /**
     * The list changes before the RecyclerView is told, so the removal animation and the positions
     * of later rows match the data; position must be a valid index.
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
