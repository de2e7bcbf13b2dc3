/*
 * Background service that polls the battery level and posts a notification once charging is
 * complete. onCreate schedules the first run on the main-thread Handler. Each run reads the sticky
 * battery intent, works out the percentage and reposts itself with a delay that shrinks as the
 * charge rises, until a full battery is seen and the alert is shown. onDestroy drops any pending
 * run and cancels notification 22, so stopping the service on power disconnect also clears the
 * alert.
 */
package zennotec.dailydatausage.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.annotation.RequiresApi;

import zennotec.dailydatausage.Activity.HomeActivity;
import zennotec.dailydatausage.R;
import zennotec.dailydatausage.helpers.NotificationHelper;

public class ChargingFullService extends Service implements Runnable{

    private Handler handler = new Handler();

    private Intent batteryStatus;
    private IntentFilter batteryFilter;

    private Notification.Builder notificationBuilder;
    private NotificationManager notificationManager;
    private Notification notification;
    NotificationHelper notificationHelper;

    int scale;
    /**
     * level and scale keep their previous values on any run where no battery intent is returned.
     */
    int level;
    float percent;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressLint("WrongConstant")
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void showFullNotification(){
        // On Android O and later NotificationHelper creates the builder; older versions set the
        // title, text and high priority directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationHelper = new NotificationHelper(getApplicationContext());
            notificationBuilder = notificationHelper.createNotificationBuilder(getResources().getString(R.string.app_name), getResources().getString(R.string.battery_is_full_please_unplug_the_charger));
        } else {
            notificationBuilder = new Notification.Builder(getApplicationContext());
            notificationBuilder.setContentTitle(getResources().getString(R.string.app_name));
            notificationBuilder.setContentText(getResources().getString(R.string.battery_is_full_please_unplug_the_charger));
            notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
        }

        notificationBuilder.setSmallIcon(R.drawable.ic_battery_full);
        // The notification is not auto-cancelled, so tapping it opens HomeActivity but leaves it
        // shown until onDestroy cancels it.
        notificationBuilder.setAutoCancel(false);
        notificationBuilder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, HomeActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));
        notificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
        notification = notificationBuilder.build();

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if(notificationManager!=null)
            notificationManager.notify(22, notification);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The first check runs one second after the service is created.
        handler.postDelayed(this,1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removing the callback stops a queued check from running after the service is gone.
        handler.removeCallbacks(this);
        NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        if(mNotificationManager!=null)
            mNotificationManager.cancel(22);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void run() {
        try{
            batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // Registering a null receiver only returns the current sticky ACTION_BATTERY_CHANGED
            // intent; nothing stays registered.
            batteryStatus = getApplicationContext().registerReceiver(null,batteryFilter);

            if(batteryStatus!=null){
                level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL,-1);
                scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE,-1);
            }
            // For example, level 45 with scale 100 gives 45.0, which falls in the ten-minute
            // branch.
            percent = (level/(float)scale)*100 ;
            // check less often while the battery is far from full
            if(percent < 70){
                // The delays are 600000 ms (10 minutes), 300000 ms (5 minutes) and 150000 ms (2.5
                // minutes).
                handler.postDelayed(this,600000);
            }
            else if(percent < 80){
                handler.postDelayed(this,300000);
            }
            else if(percent < 95){
                handler.postDelayed(this,150000);
            }
            else{
                assert batteryStatus != null;
                // A full status report counts even below 100 percent.
                if(percent == 100 ||  batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS,-1) == BatteryManager.BATTERY_STATUS_FULL)
                {
                    showFullNotification();
                    // Nothing is reposted after the alert, so polling ends here while the service
                    // itself keeps running until it is stopped.
                    handler.removeCallbacks(this);
                }
                else{
                    // At 95 percent or above but not yet full, the battery is checked every ten
                    // seconds.
                    handler.postDelayed(this,10000);
                }
            }
        }catch (Exception e){e.printStackTrace();}
    }
}
