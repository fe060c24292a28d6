/*
 * Tests MyFirebaseMessagingService's handling of pushes: each message is stored through
 * FilesManager, counted on the launcher badge and posted as a notification. The tap intent of that
 * notification carries the page and ids taken from the message's type. receive() sends a
 * RemoteMessage and waits until the stored count and the badge both reach the new total. tapIntent
 * reads the intent wrapped by a notification's PendingIntent. tapAndConfirm opens MainActivity
 * with it and accepts the dialog it shows. onDeletedMessages empties the store and resets the
 * badge.
 */
package dalvilia.eventbaseclasses.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import dalvilia.eventbaseclasses.activities.SplashScreensActivityTest;
import dalvilia.eventbaseclasses.fragments.BaseNotificationsFragment;
import dalvilia.eventbaseclasses.settings.FilesManager;
import dalvilia.eventbaseclasses.settings.User;

import event.app.imediasummit.AppTestSupport;
import event.app.imediasummit.WebsiteRule;
import event.app.imediasummit.activities.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest
{
    @Rule
    public WebsiteRule website = new WebsiteRule();

    private final Context context = RuntimeEnvironment.getApplication();
    private final MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

    /**
     * Installed before each test so badge() reports the value the service sends.
     */
    @Before
    public void installBadgeReceiver()
    {
        SplashScreensActivityTest.installBadgeReceiver();
    }

    /**
     * The "type" key is left out entirely when type is null.
     */
    private void receive(String message, String type)
    {
        Map<String, String> data = new HashMap<>();
        data.put("message", message);
        if (type != null)
            data.put("type", type);
        // The expected total is taken before delivery. For example, with one notification already
        // stored, stored is 2 and the wait below needs two stored items and a badge of 2. It is
        // boxed so equals() can compare it with the Integer badge value.
        Integer stored = FilesManager.getNotifications(context).size() + 1;
        service.onMessageReceived(new RemoteMessage("sender", data, null));
        AppTestSupport.until(() -> FilesManager.getNotifications(context).size() == stored && stored.equals(SplashScreensActivityTest.badge()));
    }

    private List<Notification> shown()
    {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Intent tapIntent(int index)
    {
        // contentIntent is a PendingIntent; its shadow exposes the Intent it was created with.
        return shadowOf(shown().get(index).contentIntent).getSavedIntent();
    }

    private MainActivity tapAndConfirm(Intent intent)
    {
        // setup() runs the activity to resumed, the idle lets the message dialog appear, and the
        // positive click plus idle let the resulting navigation complete.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void messageIsStoredShownAndItsTapOpensTheNotificationsList()
    {
        receive("Le salon ouvre", null);
        dalvilia.eventbaseclasses.data.Notification stored = FilesManager.getNotifications(context).get(0);
        assertEquals("Le salon ouvre", stored.getText());
        assertFalse(stored.isAlreadyRead());
        assertEquals(1, shown().size());
        assertEquals("Le salon ouvre", shown().get(0).extras.getString(Notification.EXTRA_TITLE));

        // The tap shows the message in a dialog; accepting it opens the notifications list and
        // marks everything read, so the unread count and the badge both drop to 0.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, tapIntent(0)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Le salon ouvre", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppTestSupport.page(activity) instanceof BaseNotificationsFragment);
        assertEquals(0, FilesManager.getUnreadNotificationsCount(context));
        assertEquals(Integer.valueOf(0), SplashScreensActivityTest.badge());
    }

    @Test
    public void eachNotificationKeepsItsOwnTypeAndDeletedMessagesClearAll()
    {
        // The type is split on "|": "chat|g1|p7" gives the Chat page with group g1 and person p7,
        // and "req|42" gives the Appointment page with request 42.
        receive("Nouveau message", "chat|g1|p7");
        receive("Rendez-vous", "req|42");

        // Indexes follow posting order as the test expects: 0 is the chat message and 1 the
        // appointment.
        Intent chat = tapIntent(0);
        assertEquals("Nouveau message", chat.getStringExtra("notification_message"));
        assertEquals("Chat", chat.getStringExtra("switchto_pagename"));
        assertEquals("g1", chat.getStringExtra("group_uid"));
        assertEquals("p7", chat.getStringExtra("person_uid"));
        Intent appointment = tapIntent(1);
        assertEquals("Rendez-vous", appointment.getStringExtra("notification_message"));
        assertEquals("Appointment", appointment.getStringExtra("switchto_pagename"));
        assertEquals("42", appointment.getStringExtra("appointment_uid"));

        // Signing in first lets the tapped pages load their secured URLs, whose ReturnUrl carries
        // the target page and the ids from the notification.
        AppTestSupport.signIn(context, "alice@example.org", "secret1", "1001", User.UserSubType.PARTICIPANT);
        String chatPage = AppTestSupport.loadedUrl(tapAndConfirm(chat));
        assertTrue(chatPage, chatPage.contains("ReturnUrl=/msecured/mmessengerchat.aspx?") && chatPage.contains("f_uid_group=g1") && chatPage.contains("f_lead_uid_person=p7"));
        String appointmentPage = AppTestSupport.loadedUrl(tapAndConfirm(appointment));
        assertTrue(appointmentPage, appointmentPage.contains("ReturnUrl=/msecured/mameetingreq.aspx?") && appointmentPage.contains("f_id_request=42"));

        // Deletion is checked right after the call, with no waiting, for both the store and the
        // badge.
        service.onDeletedMessages();
        assertTrue(FilesManager.getNotifications(context).isEmpty());
        assertEquals(Integer.valueOf(0), SplashScreensActivityTest.badge());
    }
}
