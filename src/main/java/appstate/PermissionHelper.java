/*
 * Keeps two permission lists set from outside and reports which entries of the check list are not
 * yet granted.
 */
package appstate;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * The runtime permissions the call needs.
 */
public class PermissionHelper {

    /**
     * Both lists start empty, so getMissingPermissions returns an empty array until
     * setCheckPermissions is called.
     */
    private static String[] requestPermissions = new String[0];
    private static String[] checkPermissions = new String[0];

    /**
     * Stores the caller's array reference, not a copy.
     */
    public static void setRequestPermissions(String[] permissions) {
        requestPermissions = permissions;
    }

    public static void setCheckPermissions(String[] permissions) {
        checkPermissions = permissions;
    }

    /**
     * The permissions of the check list that are not granted.
     */
    public static String[] getMissingPermissions(Context context) {
        List<String> missing = new ArrayList<>();
        for (String permission : checkPermissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // Example: with a check list of camera and microphone where only camera is granted, the
        // result holds the microphone permission alone.
        return missing.toArray(new String[0]);
    }

    public static void handleDeniedPermissions(Activity activity) {
        Toast.makeText(activity, "Permission need, if you want to use this app.", Toast.LENGTH_LONG).show();
    }
}
