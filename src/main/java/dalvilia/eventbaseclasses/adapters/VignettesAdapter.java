package dalvilia.eventbaseclasses.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dalvilia.eventbaseclasses.R;
import dalvilia.eventbaseclasses.data.Vignette;

import java.util.List;

/**
 * <p>This object holds the data from an array of Vignette objects, and sanitize them to make individual
 * views ready to be presented to the user.</p>
 *
 * @see dalvilia.eventbaseclasses.data.Vignette
 */

public class VignettesAdapter extends RecyclerView.Adapter<VignettesAdapter.ViewHolder> {

    /**
     * The list is kept as passed, not copied, so removeItem also removes from the caller's list. A
     * null list shows as empty.
     */
    private List<Vignette> mData;
    private boolean attachedToRecyclerView = false;

    public VignettesAdapter(List<Vignette> data) {
        mData = data;

    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vignette_item, parent, false);
        return new ViewHolder(itemView);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Position comes from the layout manager and is in 0..getItemCount()-1.
        final Vignette item = mData.get(position);

        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        holder.title.setText(item.getTitle());
        // Title and image are resource ids, so setText looks up a string resource and
        // setImageResource a drawable.
        holder.image.setImageResource(item.getImage());

        // Set a click listener for the entire itemview
        holder.itemView.setOnClickListener(item.getClickListener());
    }

    /**
     * Compares by identity (==), not equals, and returns the first matching index, or -1 if none
     * matches.
     */
    private int indexOf(Vignette vignette) {
        int i = 0;
        for (Vignette cur : mData) {
            if (cur == vignette) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * Remove an item at index and update the View.
     *
     * @param index Index of the object in the mData array.
     */
    public void removeItem(int index) {
        // The list must change before the notify call so the RecyclerView sees the new count. An
        // index out of range throws here, before any notification.
        mData.remove(index);
        notifyItemRemoved(index);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        if (mData == null) {
            return 0;
        } else {
            return mData.size();
        }
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // True only between attach and detach to a RecyclerView.
        attachedToRecyclerView = true;
    }

    @Override
    public void onDetachedFromRecyclerView(final RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        attachedToRecyclerView = false;
    }

    private void refreshData() {
        notifyDataSetChanged();
    }

    /**
     * ViewHolder objects are used to hold the views of each object in the use to
     * display elements on the main view.
     *
     * @see RecyclerView.ViewHolder
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView title;
        private final ImageView image;

        /**
         * Views are looked up once per holder, not on every bind.
         */
        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.vignette_image);
            title = view.findViewById(R.id.vignette_text);
        }
    }

}
