/*
 * Opens the notifications page through the navigation drawer and checks its list against
 * notifications stored with FilesManager. It covers order by file modification time, read state
 * shown as content descriptions, and tap to read with a dialog and a badge update. It also covers
 * swipe to delete and the empty text. A separate test finds the adapter's background watcher
 * thread and checks that it ends once the list drops its adapter. The helpers read from laid-out
 * view holders, so they only work for positions the RecyclerView has bound.
 */
package dalvilia.eventbaseclasses.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import dalvilia.eventbaseclasses.activities.SplashScreensActivityTest;
import dalvilia.eventbaseclasses.adapters.NotificationsAdapter;
import dalvilia.eventbaseclasses.adapters.RecyclerItemTouchHelper;
import dalvilia.eventbaseclasses.data.Notification;
import dalvilia.eventbaseclasses.settings.FilesManager;

import event.app.imediasummit.AppTestSupport;
import event.app.imediasummit.R;
import event.app.imediasummit.WebsiteRule;
import event.app.imediasummit.activities.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class BaseNotificationsFragmentTest
{
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000, used to age notification files by
     * whole days.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @Rule
    public WebsiteRule website = new WebsiteRule();

    private MainActivity activity;

    /**
     * Sets the activity field that the tests later use for strings and views. Selecting the drawer
     * item and then idling performs the page switch before the type check.
     */
    private RecyclerView openList()
    {
        activity = AppTestSupport.startMain();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_my_notifications, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppTestSupport.page(activity) instanceof BaseNotificationsFragment);
        return activity.findViewById(R.id.notifications_recyclerview);
    }

    private String stateOf(RecyclerView list, int position)
    {
        // The read state is compared through the content description of the alreadyRead view,
        // which gives a plain string for either state.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.alreadyRead).getContentDescription().toString();
    }

    private String textOf(RecyclerView list, int position)
    {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void listShowsNewestFirstTapMarksReadSwipeDeletes()
    {
        Context context = RuntimeEnvironment.getApplication();
        // Installs the receiver from the splash screen test so that badge() can report the count
        // after the tap.
        SplashScreensActivityTest.installBadgeReceiver();
        long now = System.currentTimeMillis();
        // addNotification returns the stored file, so its date can be set. Newest is dated now,
        // Middle 30 days back and Oldest 60 days back, so newest-first order is Newest, Middle,
        // Oldest.
        FilesManager.addNotification(context, "Newest", "a").setLastModified(now);
        FilesManager.addNotification(context, "Oldest", "b").setLastModified(now - 60 * DAY);
        // Stored through setNotificationCheck, this entry shows as read, while the two added with
        // addNotification start unread. Its file under Notifications is aged by path instead.
        FilesManager.setNotificationCheck(context, "c", "Middle");
        new File(context.getFilesDir(), "Notifications/c").setLastModified(now - 30 * DAY);

        RecyclerView list = openList();
        assertEquals("Newest", textOf(list, 0));
        assertEquals("Middle", textOf(list, 1));
        assertEquals("Oldest", textOf(list, 2));
        String read = activity.getString(R.string.contentdescription_notification_state_read);
        assertEquals(activity.getString(R.string.contentdescription_notification_state_unread), stateOf(list, 0));
        assertEquals(read, stateOf(list, 1));

        // Tapping the unread newest item shows its text in a dialog and marks it read. The unread
        // count drops from 2 to 1, leaving only Oldest, and the badge follows.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Newest", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(read, stateOf(list, 0));
        assertEquals(1, FilesManager.getUnreadNotificationsCount(context));
        assertEquals(Integer.valueOf(1), SplashScreensActivityTest.badge());

        BaseNotificationsFragment fragment = (BaseNotificationsFragment) AppTestSupport.page(activity);
        // Uses a touch helper with the fragment as listener and calls onSwiped directly instead of
        // simulating a drag.
        RecyclerItemTouchHelper swipe = new RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, fragment);
        // Deleting position 1, Middle, leaves Newest and Oldest in storage in that order, and the
        // list moves Oldest up to position 1.
        swipe.onSwiped(list.findViewHolderForAdapterPosition(1), ItemTouchHelper.LEFT);
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> left = FilesManager.getNotifications(context);
        assertEquals(2, left.size());
        assertEquals("Oldest", left.get(1).getText());
        assertEquals("Oldest", textOf(list, 1));

        View empty = activity.findViewById(R.id.notifications_text);
        // Both swipe directions delete. With one item left the empty text stays hidden; removing
        // the last item shows it and empties storage.
        swipe.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.RIGHT);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, empty.getVisibility());
        swipe.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertTrue(FilesManager.getNotifications(context).isEmpty());
    }

    @Test
    public void listTakenOffItsAdapterStopsWatchingStoredNotifications()
    {
        // Snapshot of the live threads, so a watcher started by opening the list can be told apart
        // from threads that already existed.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        RecyclerView list = openList();
        Thread[] watcher = new Thread[1];
        // Looks for a thread that is new since the snapshot and has a stack frame in
        // NotificationsAdapter or a nested class of it, matched by name prefix. The one-slot array
        // holds the match because a lambda can only capture effectively final locals.
        AppTestSupport.until(() ->
        {
            for (Thread thread : Thread.getAllStackTraces().keySet())
                if (!before.contains(thread) && Arrays.stream(thread.getStackTrace()).anyMatch(e -> e.getClassName().startsWith(NotificationsAdapter.class.getName())))
                    watcher[0] = thread;
            return watcher[0] != null;
        });

        // Detaching the adapter must stop that watcher; until waits until the thread is no longer
        // alive.
        list.setAdapter(null);
        AppTestSupport.until(() -> !watcher[0].isAlive());
    }

    @Test
    public void noNotificationsShowTheEmptyText()
    {
        RecyclerView list = openList();
        // With nothing stored the adapter is empty and the empty text is visible.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.notifications_text).getVisibility());
    }
}
