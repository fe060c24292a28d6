/*
 * Most getters return fixed values, while the rest work with Android state. Three separate stores
 * are used: the private "settings" preferences file for the ads flag and the notification counter,
 * the "user" file named by User.PREFERENCES, which clearAllSettings empties, and a static field
 * for the temporary login that lasts only as long as the process. clearCache deletes the directory
 * tree from FilesManager, then its saved dates.
 */
package dalvilia.eventbaseclasses.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.util.Locale;

/**
 * Application settings: network timeouts, cache options, analytics switches and the few values
 * kept in preferences.
 */
public class Settings {
    private static final String PREFERENCES = "settings";
    private static final String DISPLAY_ADS_KEY = "display_ads";
    private static final String NOTIFICATION_ID_KEY = "notification_id";

    /**
     * The login typed on the login screen before "password forgotten" is pressed.
     */
    private static String tempUsername = "";

    /**
     * In milliseconds: MultipartUtility passes this to HttpURLConnection.setConnectTimeout, so
     * 15000 is 15 seconds.
     */
    public static int getConnectTimeout() {
        return 15000;
    }

    public static int getReadTimeout() {
        return 15000;
    }

    public static int getLoadUrlTimeout() {
        return 10000;
    }

    public static boolean isCacheEnabled() {
        return true;
    }

    public static boolean isPreCacheEnabled() {
        return true;
    }

    public static boolean isCacheInExternalStorage() {
        return true;
    }

    public static boolean isStoreCopyOfCacheInExternalStorage() {
        return false;
    }

    public static boolean useFirebaseAnalytics() {
        return true;
    }

    public static boolean useGoogleAnalytics() {
        return true;
    }

    /**
     * The ISO code of the current default locale, read on each call, e.g. "fr" on a French device.
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getTempUsername() {
        return tempUsername;
    }

    /**
     * Not persisted: a new process starts again from the empty string.
     */
    public static void setTempUsername(String username) {
        tempUsername = username;
    }

    public static void setDisplayAds(Context context, boolean displayAds) {
        preferences(context).edit().putBoolean(DISPLAY_ADS_KEY, displayAds).apply();
    }

    /**
     * Returns false when there is no connectivity service or no active network; a network that
     * exists but is not yet connected also gives false.
     */
    public static boolean hasNetworkConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Deletes the cached pages and forgets their dates.
     */
    public static void clearCache(Context context) {
        String cachePath = FilesManager.getCachePath(context);
        // With no cache path nothing is deleted, but the dates are still cleared.
        if (cachePath != null) {
            delete(new File(cachePath));
        }
        FilesManager.clearCacheDates(context);
    }

    private static void delete(File file) {
        // listFiles gives null for a plain file, which ends the recursion; children go first
        // because a non-empty directory cannot be deleted. Failed deletes are ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * Forgets the stored user: informations, MeCard, type and leads flag.
     */
    public static void clearAllSettings(Context context) {
        // Only the "user" file is emptied; the "settings" file with the ads flag and the
        // notification counter is kept.
        context.getSharedPreferences(User.PREFERENCES, Context.MODE_PRIVATE).edit().clear().apply();
    }

    public static long[] getDefaultVibrateNotification() {
        // Android vibration pattern: wait 0 ms, vibrate 300, pause 200, vibrate 300.
        return new long[] { 0, 300, 200, 300 };
    }

    /**
     * A new id at each call, so notifications stack instead of replacing each other.
     */
    public static synchronized int getNotificationId(Context context) {
        SharedPreferences preferences = preferences(context);
        // The first call gives 1; synchronized keeps two threads from reading the same stored
        // value, and apply updates the in-memory preferences at once, so the next call sees the
        // new value.
        int id = preferences.getInt(NOTIFICATION_ID_KEY, 0) + 1;
        preferences.edit().putInt(NOTIFICATION_ID_KEY, id).apply();
        return id;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
