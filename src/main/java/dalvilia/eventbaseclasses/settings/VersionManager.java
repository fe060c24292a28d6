/*
 * Reads the installed version code and compares it with the one saved in its own "version"
 * preferences file. On any difference, including a first run, where the default -1 matches no real
 * code, it clears the cache and saves the new code.
 */
package dalvilia.eventbaseclasses.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Clears the stored cache when the app runs for the first time or after an update.
 */
public class VersionManager {
    private static final String TAG = "VersionManager";
    private static final String PREFERENCES = "version";
    private static final String VERSION_CODE_KEY = "version_code";

    public static void checkVersion(Activity activity) {
        int versionCode;
        try {
            versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Unable to read the app's version", e);
            return;
        }

        SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (preferences.getInt(VERSION_CODE_KEY, -1) != versionCode) {
            // The cache is cleared before the code is saved, so if clearing throws, the check runs
            // again at the next start.
            Settings.clearCache(activity);
            preferences.edit().putInt(VERSION_CODE_KEY, versionCode).apply();
        }
    }
}
