/*
 * Checks the battery-full alert under Robolectric. A power-connected broadcast starts
 * ChargingFullService only once the "pref_battery_full_alert" preference is true, and a
 * power-disconnected broadcast stops it. Once created, the service reads the sticky battery
 * broadcast and posts notification 22 when the battery is full. Destroying the service removes
 * that notification. Both helpers send through TestDevice's application; power also idles the main
 * looper, so receivers have run before the asserts read started or stopped services.
 */
package zennotec.dailydatausage;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import zennotec.dailydatausage.Activity.HomeActivity;
import zennotec.dailydatausage.service.ChargingFullService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BatteryFullAlertTest {

    /**
     * Limited to this package, then idled so the receiver has already started or stopped the
     * service when the caller looks.
     */
    private static void power(String action) {
        TestDevice.app().sendBroadcast(new Intent(action).setPackage(TestDevice.app().getPackageName()));
        TestDevice.idle();
    }

    /**
     * Sticky, so a later check still reads the last level sent; with a scale of 100 the level is a
     * percentage, such as 96 of 100.
     */
    private static void battery(int level, int status) {
        TestDevice.app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status));
    }

    @Test
    public void powerConnectedStartsTheServiceAndDisconnectedStopsIt() {
        ShadowApplication application = shadowOf(TestDevice.app());
        power(Intent.ACTION_POWER_CONNECTED);
        // With the preference not yet set, connecting the charger starts nothing.
        assertNull(application.getNextStartedService());

        PreferenceManager.getDefaultSharedPreferences(TestDevice.app()).edit().putBoolean("pref_battery_full_alert", true).apply();
        power(Intent.ACTION_POWER_CONNECTED);
        assertEquals(ChargingFullService.class.getName(), application.getNextStartedService().getComponent().getClassName());
        power(Intent.ACTION_POWER_DISCONNECTED);
        assertEquals(ChargingFullService.class.getName(), application.getNextStoppedService().getComponent().getClassName());
        // Disconnecting only stops the service; no second start is queued.
        assertNull(application.getNextStartedService());
    }

    @Test
    public void serviceNotifiesOnceFullAndTheNotificationGoesWithIt() {
        NotificationManager notifications = (NotificationManager) TestDevice.app().getSystemService(Context.NOTIFICATION_SERVICE);
        battery(96, BatteryManager.BATTERY_STATUS_CHARGING);
        ServiceController<ChargingFullService> service = Robolectric.buildService(ChargingFullService.class).create();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // At 96% and charging, one second in, the full notification is not posted yet.
        assertNull(shadowOf(notifications).getNotification(22));

        // Near full, the level is checked again ten seconds later.
        battery(100, BatteryManager.BATTERY_STATUS_CHARGING);
        // idleFor moves the main looper's clock forward, so the delayed check runs and reads the
        // 100% sticky broadcast sent just before.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Notification notification = shadowOf(notifications).getNotification(22);
        assertEquals("Data Usage", shadowOf(notification).getContentTitle());
        assertEquals("Battery is full, please unplug the charger", shadowOf(notification).getContentText());
        // Tapping the notification opens HomeActivity.
        assertEquals(HomeActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        service.destroy();
        assertNull(shadowOf(notifications).getNotification(22));
    }
}
