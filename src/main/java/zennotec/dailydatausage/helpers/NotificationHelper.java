/*
 * Creates notification builders bound to the single "alerts" channel, registering that channel
 * first.
 */
package zennotec.dailydatausage.helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import zennotec.dailydatausage.R;

/**
 * Builds notifications on the app's alert channel, which Android O and later require.
 */
@RequiresApi(api = Build.VERSION_CODES.O)
public class NotificationHelper {
    private static final String CHANNEL_ID = "alerts";
    private final Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    public Notification.Builder createNotificationBuilder(String title, String text) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Runs on every call; Android keeps one channel per id, so repeated calls never add
        // channels.
        notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        return new Notification.Builder(context, CHANNEL_ID).setContentTitle(title).setContentText(text);
    }
}
