/*
 * Tracks and requests runtime permissions for external storage and the camera, keeping each grant
 * in a static flag that other code can read without a context. checkPermissions asks only for
 * storage, and only when the settings put the cache or its copy on external storage. The camera is
 * handled separately with its own request code.
 */
package dalvilia.eventbaseclasses.settings;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

public class Permissions {

    private static final int CAMERA_PERMISSION_CODE = 2;
    private static final int ALL_PERMISSIONS_CODE = 1;
    /**
     * Holds only the storage permission, so checkPermissions never asks for the camera.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    private static boolean hasCameraPermission = false;
    /**
     * Only checkPermissions sets this, and only to true, so it stays false after a fresh grant
     * until checkPermissions runs again.
     */
    private static boolean hasExternalPermission = false;

    public static void checkPermissions(FragmentActivity activity) {

        ArrayList<String> permissionsToRequest = new ArrayList<>();

        for (String permission : PERMISSIONS) {
            // External storage is only needed when the cache or its copy lives there
            if ((permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            && (Settings.isCacheInExternalStorage()
                                    || Settings.isStoreCopyOfCacheInExternalStorage()))
                    || !permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            ) {
                // A granted permission sets its flag; a missing one is collected for a single
                // request below.
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionsToRequest.add(permission);
                } else {
                    switch (permission) {
                        case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                            hasExternalPermission = true;
                    }
                }
            }
        }

        if (permissionsToRequest.size() > 0) {
            String[] permissions = new String[permissionsToRequest.size()];
            permissionsToRequest.toArray(permissions);

            // The request runs asynchronously; its outcome goes to the activity's result callback
            // under ALL_PERMISSIONS_CODE, not back to this method.
            ActivityCompat.requestPermissions(activity, permissions, ALL_PERMISSIONS_CODE);
        }
    }

    /**
     * Returns false while a request is pending, since the user's answer arrives later through the
     * activity under CAMERA_PERMISSION_CODE.
     */
    public static boolean checkCameraPermission(FragmentActivity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            hasCameraPermission = false;

            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_CODE);
        } else {
            hasCameraPermission = true;
        }

        return hasCameraPermission;
    }

    /**
     * Re-checks and refreshes the flag without ever showing a request.
     */
    public static boolean hasCameraPermission(FragmentActivity activity) {
        hasCameraPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

        return hasCameraPermission;
    }

    public static boolean hasExternalPermission() {
        return hasExternalPermission;
    }

    /**
     * Takes the same arguments as a permission result callback: request code, permission names and
     * grant results.
     */
    public interface ResultListener {
        void onResult(int code, String[] permissions, int[] result);
    }
}
