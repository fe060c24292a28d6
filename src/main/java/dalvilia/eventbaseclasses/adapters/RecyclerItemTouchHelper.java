/*
 * Drives swipe gestures on notification rows for an ItemTouchHelper. Instead of moving the whole
 * row, each drawing callback passes only the holder's foreground view to the default UI helper, so
 * the background layer with its bin icons and texts is revealed under it. When a swipe completes,
 * onSwiped switches which side's bin and text are visible and then reports the row's adapter
 * position to the listener. Every callback casts the holder to NotificationsAdapter.ViewHolder, so
 * the helper only fits RecyclerViews using that adapter.
 */
package dalvilia.eventbaseclasses.adapters;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import dalvilia.eventbaseclasses.R;

public class RecyclerItemTouchHelper extends ItemTouchHelper.SimpleCallback {
    /**
     * Receives each completed swipe; it decides what the swipe does to the data.
     */
    private final RecyclerItemTouchHelperListener listener;

    public RecyclerItemTouchHelper(int dragDirs, int swipeDirs, RecyclerItemTouchHelperListener listener) {
        super(dragDirs, swipeDirs);
        this.listener = listener;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Every move is reported as accepted, but no data is moved here.
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        //Delegate to ItemTouchHelper.Callback
        if (viewHolder != null) {
            // ItemTouchHelper passes null when the interaction ends, so only a real selection is
            // forwarded.
            final View foregroundView = ((NotificationsAdapter.ViewHolder) viewHolder).viewForeground;
            getDefaultUIUtil().onSelected(foregroundView);
        }
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        //Delegate to ItemTouchHelper.Callback
        final View foregroundView = ((NotificationsAdapter.ViewHolder) viewHolder).viewForeground;
        // Draws over the children using the foreground view only, matching onChildDraw.
        getDefaultUIUtil().onDrawOver(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        //Delegate to ItemTouchHelper.Callback
        final View foregroundView = ((NotificationsAdapter.ViewHolder) viewHolder).viewForeground;
        // Resets the foreground's translation when the gesture ends or is cancelled, so a recycled
        // row appears unshifted.
        getDefaultUIUtil().clearView(foregroundView);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        //Delegate to ItemTouchHelper.Callback
        final View foregroundView = ((NotificationsAdapter.ViewHolder) viewHolder).viewForeground;
        // dX and dY move only the foreground, which is how the background becomes visible during
        // the swipe.
        getDefaultUIUtil().onDraw(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        View bin;
        View text;
        View otherbin;
        View othertext;
        //Hide bin and text on one side and show them on the other side
        final NotificationsAdapter.ViewHolder holder = (NotificationsAdapter.ViewHolder)viewHolder;
        // Any direction other than LEFT, for example RIGHT, hides the right-hand bin and text and
        // shows the left-hand ones; LEFT does the reverse.
        if (direction != ItemTouchHelper.LEFT) {
            bin = holder.viewBackGround.findViewById(R.id.right_bin);
            text = holder.viewBackGround.findViewById(R.id.right_text);
            otherbin = holder.viewBackGround.findViewById(R.id.left_bin);
            othertext = holder.viewBackGround.findViewById(R.id.left_text);
        }else{
            bin = holder.viewBackGround.findViewById(R.id.left_bin);
            text = holder.viewBackGround.findViewById(R.id.left_text);
            otherbin = holder.viewBackGround.findViewById(R.id.right_bin);
            othertext = holder.viewBackGround.findViewById(R.id.right_text);
        }
        bin.setVisibility(View.GONE);
        text.setVisibility(View.GONE);
        otherbin.setVisibility(View.VISIBLE);
        othertext.setVisibility(View.VISIBLE);

        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) if the row is no longer bound
        // to an adapter position, so the listener must allow for that.
        listener.onSwiped(viewHolder, direction, holder.getAdapterPosition());
    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    /**
     * Implemented by the screen that owns the list, which gets the holder, the swipe direction and
     * the adapter position of the swiped row.
     */
    public interface RecyclerItemTouchHelperListener {
        void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }
}
