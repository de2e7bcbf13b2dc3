/*
 * Reports whether the app holds the phone-state runtime permission and the usage-access app op;
 * HomeActivity and UsageAccessActivity check these before showing any figures.
 */
package zennotec.dailydatausage.helpers;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import androidx.core.content.ContextCompat;

/**
 * The two grants the app needs before it can show usage.
 */
public class PermissionHelper {

    public static boolean hasPhoneStatePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when the user has allowed this app usage access in the system settings.
     */
    public static boolean hasUsageAccess(Context context) {
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Only MODE_ALLOWED passes, so an op the user has never set, MODE_DEFAULT, counts as not
        // granted.
        return appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }
}
