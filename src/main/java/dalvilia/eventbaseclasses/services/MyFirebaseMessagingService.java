/*
 * Turns FCM data messages that carry a "message" value into a system notification plus a stored
 * notification record. The prefix of the "type" value picks the page to open, and its
 * pipe-separated fields supply ids as extras on the intent that launches the navigation activity.
 * One random UUID is put on that intent and also given to FilesManager with the stored record,
 * which a background thread saves before updating the launcher badge with the unread count. When
 * FCM reports deleted messages, every stored notification and the badge are cleared.
 */
package dalvilia.eventbaseclasses.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.util.TypedValue;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import dalvilia.eventbaseclasses.R;
import dalvilia.eventbaseclasses.settings.Classes;
import dalvilia.eventbaseclasses.settings.FilesManager;
import dalvilia.eventbaseclasses.settings.Settings;

import java.util.UUID;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFBMessagingService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            final String message = remoteMessage.getData().get("message");
            final String typeValue = remoteMessage.getData().get("type");

            // A data message without a "message" key is only logged: nothing is shown or stored.
            if (message != null) {
                final NotificationType type;
                // Matching is by prefix, e.g. "chat|g1|p7" gives CHAT and "req|42" gives
                // REQ_APPOINTMENT; an absent, empty or unrecognised type falls back to
                // NOTIFICATION.
                if (typeValue == null || typeValue.equals("")) {
                    type = NotificationType.NOTIFICATION;
                } else if (typeValue.startsWith("chat")) {
                    type = NotificationType.CHAT;
                } else if (typeValue.startsWith("req")) {
                    type = NotificationType.REQ_APPOINTMENT;
                } else if (typeValue.startsWith("mee")) {
                    type = NotificationType.MEE_APPOINTMENT;
                } else {
                    type = NotificationType.NOTIFICATION;
                }

                final String uniqueId = UUID.randomUUID().toString();

                sendNotification(message, type, typeValue, uniqueId);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FilesManager.addNotification(MyFirebaseMessagingService.this, message, uniqueId);

                        int count = FilesManager.getUnreadNotificationsCount(MyFirebaseMessagingService.this);

                        // A count of zero removes the badge instead of showing 0; the notification
                        // has already been posted before this count is taken.
                        if (count == 0)
                            ShortcutBadger.removeCount(MyFirebaseMessagingService.this);
                        else
                            ShortcutBadger.applyCount(MyFirebaseMessagingService.this, count);
                    }
                }).start();
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    private enum NotificationType {
        /**
         * REQ_APPOINTMENT and MEE_APPOINTMENT get identical extras in sendNotification.
         */
        REQ_APPOINTMENT, MEE_APPOINTMENT, NOTIFICATION, CHAT
    };

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(final String messageBody, final NotificationType type, final String typeValue, final String uniqueId) {
        final Intent intent = new Intent(this, Classes.getNavigationActivityClass());
        // CLEAR_TOP makes an existing instance of the activity receive the intent, with activities
        // above it in the task finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("notification_message", messageBody);
        intent.putExtra("NotificationFile", uniqueId);

        switch (type) {
            case CHAT:
                // split takes a regex, so "|" is escaped; "chat|g1|p7" yields group_uid "g1" and
                // person_uid "p7", and a chat type with fewer than three fields throws
                // ArrayIndexOutOfBoundsException.
                intent.putExtra("group_uid", typeValue.split("\\|")[1]);
                intent.putExtra("person_uid", typeValue.split("\\|")[2]);
                intent.putExtra("switchto_pagename", "Chat");
                break;
            case REQ_APPOINTMENT:
                // The appointment uid is the second pipe-separated field, e.g. "42" from "req|42".
                intent.putExtra("appointment_uid", typeValue.split("\\|")[1]);
                intent.putExtra("switchto_pagename", "Appointment");
                break;
            case MEE_APPOINTMENT:
                intent.putExtra("appointment_uid", typeValue.split("\\|")[1]);
                intent.putExtra("switchto_pagename", "Appointment");
                break;
            case NOTIFICATION:
                // A plain notification always carries appointment_type "mee" and opens the
                // MyNotifications page.
                intent.putExtra("appointment_type", "mee");
                intent.putExtra("switchto_pagename", "MyNotifications");
        }
        // FLAG_ONE_SHOT lets the pending intent be sent only once. The notification id as request
        // code keeps each notification's own extras.
        final int notificationId = Settings.getNotificationId(this);
        final PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent,
                PendingIntent.FLAG_ONE_SHOT);

        final String channelId = getString(R.string.default_notification_channel_id);
        final Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        final TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        // With resolveRefs true, data holds the resolved accent value, used directly as the ARGB
        // notification color.
        final int color = typedValue.data;

        final NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(messageBody)
                        .setColor(color)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setVibrate(Settings.getDefaultVibrateNotification())
                        .setContentIntent(pendingIntent);

        final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Without a NotificationManager nothing is shown, though the caller's thread still stores
        // the record and updates the badge.
        if (notificationManager == null)
            return;

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationChannel channel = new NotificationChannel(channelId,
                    getString(R.string.default_notification_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            // Creating a channel whose id already exists does not duplicate it; only its name and
            // description are updated.
            notificationManager.createNotificationChannel(channel);
        }

        // The same id serves as the pending intent's request code, tying the posted notification
        // to the extras set above.
        notificationManager.notify(notificationId /* ID of notification */, notificationBuilder.build());
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();

        // Stored records are wiped because the messages FCM dropped can no longer be matched
        // against them, and the badge is cleared to match.
        FilesManager.deleteAllNotifications(this);
        ShortcutBadger.removeCount(this);
    }
}
