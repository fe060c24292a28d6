/*
 * Manages two kinds of files: cached web pages and notifications. For cached pages, both the
 * folder and the per-file date keys depend on whether the external storage setting is on and the
 * storage permission flag from Permissions is set. Each notification is a text file whose first
 * line records whether it has been read. Cache dates live in the default shared preferences under
 * a storage prefix plus the file path, and precached pages are read from the app's assets. Writing
 * one notification or deleting all of them wakes threads waiting on NOTIFICATIONS_LOCK, and
 * marking one read recomputes the unread count shown on the launcher badge through ShortcutBadger.
 */
package dalvilia.eventbaseclasses.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.WebResourceResponse;

import dalvilia.eventbaseclasses.R;
import dalvilia.eventbaseclasses.data.Notification;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

public class FilesManager {

    /**
     * Fixed to English so stored date strings read the same whatever the device locale; the
     * display format below uses the default locale for users. Both are set in the static block
     * further down.
     */
    private static final DateFormat CACHE_DATEFORMAT_STORAGE;
    private static final DateFormat CACHE_DATEFORMAT_DISPLAY;
    private static final String TAG = "FilesManager";
    public static final String FILE = "NotificationFile";
    private static final String ASSETS_PATH = "file:///android_asset";
    /**
     * Internal and external prefixes are the same string, so a date key such as "Cache/index.html"
     * looks identical whichever storage holds the file.
     */
    private static final String INTERNALCACHE_PATH = "Cache";
    private static final String EXTERNALCACHE_PATH = "Cache";
    private static final String EXTERNALCACHECOPY_PATH = "Cache/Copy";
    private static final String PRECACHE_PATH = "PreCache";
    private static final String NOTIFICATION_PATH = "Notifications";
    /**
     * Threads that wait on this object are woken after a notification is written or after all are
     * deleted.
     */
    public static final Object NOTIFICATIONS_LOCK = new Object();

    public static String getPrecachePath() {
        return String.format("%s/%s", ASSETS_PATH, PRECACHE_PATH);
    }
    public static String getAssetsPath() {
        return ASSETS_PATH;
    }

    /**
     * External storage is used only when the setting is on, the permission flag is set and
     * getExternalFilesDir returns a folder; every other case falls back to the "Cache" subfolder
     * of the app's cache directory.
     */
    public static String getCachePath(Context context) {

        if (context == null) {
            return null;
        }

        File internalPath = new File(context.getCacheDir(), INTERNALCACHE_PATH);

        if (Settings.isCacheInExternalStorage() && Permissions.hasExternalPermission()) {

            File externalPath = context.getExternalFilesDir(EXTERNALCACHE_PATH);

            if (externalPath != null) {
                return externalPath.getAbsolutePath();
            } else {
                Log.e(TAG, "Unable to get the external path files dir");
                return internalPath.getAbsolutePath();
            }
        } else {
            return internalPath.getAbsolutePath();
        }
    }
    /**
     * Strips the website path so cached files mirror the site layout: with a website path "/app/"
     * and url "/app/page.html", cacheUrl becomes "page.html" and the result is "<cache
     * path>/page.html". Other urls are appended unchanged.
     */
    public static String getCacheFile(Context context, String url) {

        if (context == null) {
            return null;
        }

        String cacheUrl = url;

        if (url.startsWith(Website.getWebsiteUrl().getPath())) {
            cacheUrl = url.substring(Website.getWebsiteUrl().getPath().length());
        }

        return String.format("%s/%s", getCachePath(context), cacheUrl);
    }

    /**
     * The file argument is not used: every file gets the same date string from resources.
     */
    public static String getPreCacheFileDate(Context context, String file) {

        if (context == null) {
            return null;
        }

        return context.getString(R.string.precache_date);
    }

    /**
     * Unlike setCacheDate, the file name is used without adding a leading "/", so a caller must
     * pass it with one to find a date stored there. Returns null when no date was stored.
     */
    public static String getCacheFileDate(Context context, String file) {

        if (context == null) {
            return null;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String date;

        if (Settings.isCacheInExternalStorage() && Permissions.hasExternalPermission()) {
            date = prefs.getString(EXTERNALCACHE_PATH + file, null);
        } else {
            date = prefs.getString(INTERNALCACHE_PATH + file, null);
        }

        return date;
    }

    /**
     * Normalises the name first: "index.html" becomes "/index.html", giving the key
     * "Cache/index.html". apply writes the preference asynchronously.
     */
    public static void setCacheDate(Context context, String file, String date) {
        if (!file.startsWith("/")) {
            file = String.format("/%s", file);
        }
        String key;

        if (Settings.isCacheInExternalStorage() && Permissions.hasExternalPermission()) {
            key = EXTERNALCACHE_PATH + file;
        } else {
            key = INTERNALCACHE_PATH + file;
        }

        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, date).apply();
    }

    /**
     * Needs only the permission flag, not the external-cache setting; returns null without it or
     * without an external files folder.
     */
    public static String getCacheCopyPath(Context context) {
        if (context == null) {
            return null;
        }

        File externalCacheCopy = context.getExternalFilesDir(EXTERNALCACHECOPY_PATH);

        if (Permissions.hasExternalPermission() && externalCacheCopy != null) {
            return externalCacheCopy.getAbsolutePath();
        } else {
            return null;
        }
    }

    /**
     * Writes "false" as the first line so the new notification counts as unread, then the text. A
     * file with the same name is overwritten. An IOException is only printed, and the File is
     * returned either way. The badge is not updated here.
     */
    public static File addNotification(Context context, String text, String fileName) {

        File notificationsPath = new File(context.getFilesDir(), NOTIFICATION_PATH);
        File file = new File(notificationsPath, fileName);

        try {
            Log.d(TAG, file.getAbsolutePath());
            file.getParentFile().mkdirs();
            file.createNewFile();

            PrintWriter writer = new PrintWriter(file.getAbsolutePath(), "UTF-8");
            writer.println(false);
            writer.print(text);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        synchronized (NOTIFICATIONS_LOCK) {
            NOTIFICATIONS_LOCK.notifyAll();
        }

        return file;
    }

    /**
     * An empty file gives a null first line, which parseBoolean turns into false. Lines are
     * rejoined with "\r\n" and the last separator is removed, so "false\nHello\nWorld" yields the
     * text "Hello\r\nWorld". On an IOException, whatever was read so far is kept.
     */
    private static Notification readNotification(File file) {

        boolean isAlreadyRead = false;
        StringBuilder sb = new StringBuilder();
        FileInputStream stream = null;
        BufferedReader reader = null;

        try {
            stream = new FileInputStream(file);
            reader = new BufferedReader(new InputStreamReader(stream));

            // First line holds the read flag, the rest is the notification text
            isAlreadyRead = Boolean.parseBoolean(reader.readLine());

            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\r\n");
            }

            if (sb.length() >= 2) {
                sb.delete(sb.length() - 2, sb.length());
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return new Notification(file.getName(), isAlreadyRead, sb.toString());
    }
    /**
     * Returns an empty list when the folder does not exist; otherwise every file is read, newest
     * lastModified first.
     */
    public static List<Notification> getNotifications(Context context) {
        List<Notification> notifications = new ArrayList<>();

        File notificationsPath = new File(context.getFilesDir(), NOTIFICATION_PATH);

        if (notificationsPath.listFiles() == null) {
            return notifications;
        }

        File[] files = notificationsPath.listFiles();

        if (files != null && files.length > 1) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File lhs, File rhs) {
                    return Long.compare(rhs.lastModified(), lhs.lastModified());
                }
            });
        }

        for (File file : files) {
            notifications.add(readNotification(file));
        }

        return notifications;
    }
    /**
     * Rewrites the file with "true" and the notification's own text, then rereads every
     * notification to set the badge: zero removes it, any other count replaces it. If the write
     * fails, the badge is still recomputed.
     */
    public static void setNotificationCheck(Context context, Notification notification) {

        File notificationsPath = new File(context.getFilesDir(), NOTIFICATION_PATH);
        File file = new File(notificationsPath, notification.getFileName());

        try {
            PrintWriter writer = new PrintWriter(file.getAbsolutePath(), "UTF-8");
            writer.println(true);
            writer.print(notification.getText());
            writer.flush();
            writer.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        int count = getUnreadNotificationsCount(context);

        if (count == 0) {
            ShortcutBadger.removeCount(context);
        } else {
            ShortcutBadger.applyCount(context, count);
        }
    }
    /**
     * Same as the overload above, but takes the file name and text directly instead of a
     * Notification.
     */
    public static void setNotificationCheck(Context context, String fileName, String text) {

        File notificationsPath = new File(context.getFilesDir(), NOTIFICATION_PATH);
        File file = new File(notificationsPath, fileName);

        try {
            PrintWriter writer = new PrintWriter(file.getAbsolutePath(), "UTF-8");
            writer.println(true);
            writer.print(text);
            writer.flush();
            writer.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        int count = getUnreadNotificationsCount(context);

        if (count == 0) {
            ShortcutBadger.removeCount(context);
        } else {
            ShortcutBadger.applyCount(context, count);
        }
    }
    /**
     * The result of delete is ignored, and unlike deleteAllNotifications it neither notifies
     * NOTIFICATIONS_LOCK nor updates the badge.
     */
    public static void deleteNotification(Context context, Notification notification) {
        File notificationsPath = new File(context.getFilesDir(), NOTIFICATION_PATH);
        File file = new File(notificationsPath, notification.getFileName());
        file.delete();
    }
    public static void deleteAllNotifications(Context context) {
        File notificationsPath = new File(context.getFilesDir(), NOTIFICATION_PATH);

        // A directory can only be deleted once it is empty
        File[] files = notificationsPath.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }

        notificationsPath.delete();

        synchronized (NOTIFICATIONS_LOCK) {
            NOTIFICATIONS_LOCK.notifyAll();
        }
    }
    /**
     * Reads every notification file through getNotifications, so the cost grows with the number of
     * stored notifications.
     */
    public static int getUnreadNotificationsCount(Context context) {
        int counter = 0;

        for (Notification notification : getNotifications(context)) {
            if (!notification.isAlreadyRead()) {
                counter++;
            }
        }

        return counter;
    }

    static {
        CACHE_DATEFORMAT_STORAGE = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM, Locale.ENGLISH);
        CACHE_DATEFORMAT_DISPLAY = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM, Locale.getDefault());
    }

    public static DateFormat getCacheDateFormatStorage() {
        return CACHE_DATEFORMAT_STORAGE;
    }
    public static DateFormat getCacheDateFormatDisplay() {
        return CACHE_DATEFORMAT_DISPLAY;
    }

    /**
     * Maps four url forms to one asset path: "PreCache/a.html" is opened as is, "PreCachea.html"
     * becomes "PreCache/a.html", "/a.html" becomes "PreCache/a.html", and "a.html" becomes
     * "PreCache/a.html". The type is always text/html in Cp1252. Returns null when the asset
     * cannot be opened.
     */
    public static WebResourceResponse getPrecacheFile(Context context, String url) {
        try {
            if (url.startsWith("PreCache/")) {
                return new WebResourceResponse("text/html", "Cp1252", context.getAssets().open(url));
            } else if (url.startsWith(PRECACHE_PATH)) {
                return new WebResourceResponse(
                        "text/html",
                        "Cp1252",
                        context.getAssets().open(String.format("%s/%s", PRECACHE_PATH, url.substring(PRECACHE_PATH.length())))
                );
            } else if (url.startsWith("/")) {
                return new WebResourceResponse("text/html", "Cp1252", context.getAssets().open(String.format("%s%s", PRECACHE_PATH, url)));
            } else {
                return new WebResourceResponse("text/html", "Cp1252", context.getAssets().open(String.format("%s/%s", PRECACHE_PATH, url)));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Removes every preference key that starts with "Cache", including any non-date key that
     * happens to share that prefix. Keys are gathered first and then removed in one edit.
     */
    public static void clearCacheDates (Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        LinkedList<String> keysToRemove = new LinkedList<>();

        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getKey().startsWith(INTERNALCACHE_PATH) || entry.getKey().startsWith(EXTERNALCACHE_PATH)) {
                keysToRemove.push(entry.getKey());
            }
        }

        SharedPreferences.Editor editor = prefs.edit();

        for (String key : keysToRemove) {
            editor.remove(key);
        }

        editor.apply();
    }
}
