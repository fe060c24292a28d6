/*
 * Lists ComplexAgendaItem entries in a RecyclerView, with rows taken from the complex_agenda_item
 * layout. onBindViewHolder sets the HTML-rendered title and the date or range, then picks one of
 * two looks by item type: escalator rows show a direction icon and a coloured location label,
 * other rows show a coloured location chip and an edit icon. Both the location chip and the edit
 * icon lead to NavigationActivity.switchToRaw with a URL. Because holders are recycled, each
 * branch sets the visibility and colours of every optional view it relies on.
 */
package dalvilia.eventbaseclasses.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dalvilia.eventbaseclasses.R;
import dalvilia.eventbaseclasses.activities.NavigationActivity;
import dalvilia.eventbaseclasses.data.ComplexAgendaItem;

import java.util.List;

public class ComplexAgendaAdapter extends RecyclerView.Adapter<ComplexAgendaAdapter.ViewHolder> {

    /**
     * The caller's list itself; removeItem mutates it, and null means no rows.
     */
    private List<ComplexAgendaItem> mData;
    private final Activity mActivity;
    private boolean attachedToRecyclerView=false;

    public ComplexAgendaAdapter(Activity activity, List<ComplexAgendaItem> data) {
        mActivity = activity;
        mData = data;
    }

    @Override
    public ComplexAgendaAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.complex_agenda_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ComplexAgendaAdapter.ViewHolder holder, final int position) {
        final ComplexAgendaItem complexAgendaItem = mData.get(position);
        // Html.fromHtml turns markup in the title into styled text instead of showing the tags.
        holder.title.setText(Html.fromHtml(complexAgendaItem.getTitle()));
        // The start date must be non-null; equal dates show once, e.g. "A", different ones as "A -
        // B".
        if (complexAgendaItem.getDate_start().equals(complexAgendaItem.getDate_end())){
            holder.date.setText(complexAgendaItem.getDate_start());
        }else {
            holder.date.setText(String.format("%s - %s", complexAgendaItem.getDate_start(), complexAgendaItem.getDate_end()));
        }
        // Switching on a null type throws, so every item needs a type. Only the two escalator
        // values get the escalator look; every other type falls to the default branch.
        switch (complexAgendaItem.getType()){
            case ESCALATOR_UP:
                // Escalator rows use a fixed title colour, swap the plain location chip for the
                // escalator label and hide the edit icon.
                holder.title.setTextColor(mActivity.getResources().getColor(R.color.colorEscalatorText));
                holder.escalatorLocation.setVisibility(View.VISIBLE);
                holder.escalator.setVisibility(View.VISIBLE);
                holder.location.setVisibility(View.GONE);
                holder.escalatorLocation.setText(complexAgendaItem.getLocation().getTitle());
                // The location's hex string must be one Color.parseColor accepts, such as
                // "#RRGGBB", or it throws IllegalArgumentException.
                holder.escalatorLocation.setBackgroundColor(Color.parseColor(complexAgendaItem.getLocation().getHexColor()));
                holder.escalator.setImageResource(R.drawable.escalator_up);
                // The up icon is tinted with the same location colour as the label background, so
                // both read as one location.
                holder.escalator.setColorFilter(Color.parseColor(complexAgendaItem.getLocation().getHexColor()));
                holder.edit.setVisibility(View.GONE);
                break;
            case ESCALATOR_DOWN:
                holder.title.setTextColor(mActivity.getResources().getColor(R.color.colorEscalatorText));
                holder.escalatorLocation.setVisibility(View.VISIBLE);
                holder.escalator.setVisibility(View.VISIBLE);
                holder.location.setVisibility(View.GONE);
                holder.escalatorLocation.setText(complexAgendaItem.getLocation().getTitle());
                holder.escalatorLocation.setBackgroundColor(Color.parseColor(complexAgendaItem.getLocation().getHexColor()));
                // Same steps as the up case, with the down icon as the only difference.
                holder.escalator.setImageResource(R.drawable.escalator_down);
                holder.escalator.setColorFilter(Color.parseColor(complexAgendaItem.getLocation().getHexColor()));
                holder.edit.setVisibility(View.GONE);
                break;
            default:
                // Copying the date's colours resets the title after a recycled holder was last
                // used for an escalator row.
                holder.title.setTextColor(holder.date.getTextColors());
                holder.escalatorLocation.setVisibility(View.GONE);
                holder.escalator.setVisibility(View.GONE);
                holder.location.setText(complexAgendaItem.getLocation().getTitle());
                // The colour is parsed even when the chip ends up hidden, so the hex string must
                // be valid even when the title is empty.
                holder.location.setBackgroundColor(Color.parseColor(complexAgendaItem.getLocation().getHexColor()));
                // An empty location title hides the chip entirely instead of showing an empty
                // coloured box.
                if (complexAgendaItem.getLocation().getTitle().isEmpty()){
                    holder.location.setVisibility(View.GONE);
                }else holder.location.setVisibility(View.VISIBLE);
                // When there is no location URL the listener is cleared, so a recycled chip cannot
                // open the URL of the entry it showed before.
                if (!complexAgendaItem.getLocation().getUrl().isEmpty()){
                    holder.location.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mActivity instanceof NavigationActivity) mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((NavigationActivity)mActivity).switchToRaw(complexAgendaItem.getLocation().getUrl());
                                }
                            });
                        }
                    });
                }
                else holder.location.setOnClickListener(null);
                // INVISIBLE keeps the icon's space in the row while hiding it when the entry has
                // no URL; the escalator branches use GONE instead.
                if (complexAgendaItem.getUrl().isEmpty()) holder.edit.setVisibility(View.INVISIBLE);
                else holder.edit.setVisibility(View.VISIBLE);
                // Each tap posts switchToRaw with the entry's own URL, and only in a
                // NavigationActivity.
                holder.edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mActivity instanceof NavigationActivity) mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((NavigationActivity)mActivity).switchToRaw(complexAgendaItem.getUrl());
                            }
                        });
                    }
                });
                break;
        }
    }

    private int indexOf(final ComplexAgendaItem complexAgendaItem){
        int i = 0;
        for (ComplexAgendaItem cur : mData ) {
            if (cur == complexAgendaItem) return i;
            i++;
        }
        return -1;
    }

    /**
     * Drops the entry from the shared list, then notifies the RecyclerView so later rows shift up
     * by one; position must be in range.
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
     * Holds the six optional and fixed views of a row, found once at inflation.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final TextView date;
        private final TextView location;
        private final ImageView edit;
        private final ImageView escalator;
        private final TextView escalatorLocation;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.agenda_item_title);
            date = view.findViewById(R.id.agenda_item_date);
            location = view.findViewById(R.id.agenda_item_location);
            edit = view.findViewById(R.id.agenda_item_edit);
            escalator = view.findViewById(R.id.agenda_item_escalator);
            escalatorLocation = view.findViewById(R.id.agenda_item_escalator_location);
        }
    }
}
