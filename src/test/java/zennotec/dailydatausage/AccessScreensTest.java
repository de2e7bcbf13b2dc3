/*
 * Robolectric tests of the first-run path: HomeActivity's grant gate, PhoneStateActivity's request
 * and what it stores, UsageAccessActivity's round trip through settings, and MainApplication's
 * fixed locale. Each test starts from the device state TestDevice.install sets up. It then changes
 * grants, SIM cards and usage access through TestDevice before building a screen. Started
 * activities are read from the shadow's queue, and a test drains that queue whenever only a later
 * start should count.
 */
package zennotec.dailydatausage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

import zennotec.dailydatausage.Activity.HomeActivity;
import zennotec.dailydatausage.Activity.HotSpotUsageActivity;
import zennotec.dailydatausage.Activity.MainApplication;
import zennotec.dailydatausage.Activity.PhoneStateActivity;
import zennotec.dailydatausage.Activity.UsageAccessActivity;
import zennotec.dailydatausage.helpers.SimInfoStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The first run: the start gate, the phone-state permission, usage access and the app's locale.
 */
@RunWith(RobolectricTestRunner.class)
public class AccessScreensTest {

    @Before
    public void setUp() {
        TestDevice.install();
    }

    /**
     * Class name of the next activity the screen started; with none started,
     * getNextStartedActivity returns null, so tests that expect no start assert null instead.
     */
    private static String nextScreen(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeOpensTheScreenOfTheFirstMissingGrant() {
        // With usage access off and phone state not yet granted, the gate stops at the first check
        // and finishes.
        TestDevice.setUsageAccess(false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(PhoneStateActivity.class.getName(), nextScreen(home));
        assertTrue(home.isFinishing());

        // Phone state alone passes the first check and fails the second.
        TestDevice.grantPhoneState();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(UsageAccessActivity.class.getName(), nextScreen(home));

        TestDevice.setUsageAccess(true);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Lets the started usage tasks finish so their rows exist before they are read.
        TestDevice.runTasks();
        assertFalse(home.isFinishing());
        assertNull(shadowOf(home).getNextStartedActivity());
        // First cell of the first row: the name of today's period, which appears without any touch
        // on the spinner.
        assertEquals("Today", TestDevice.rows(home.usageView).get(0).get(0));
        home.findViewById(R.id.btnHotspot).performClick();
        assertEquals(HotSpotUsageActivity.class.getName(), nextScreen(home));
    }

    @Test
    public void grantingPhoneStateStoresOneSimAndOpensUsageAccess() {
        TestDevice.insertSims(1);
        PhoneStateActivity screen = Robolectric.buildActivity(PhoneStateActivity.class).setup().get();
        screen.findViewById(R.id.btnPermission).performClick();
        assertEquals("android.permission.READ_PHONE_STATE", shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // Drains the start from the click, so the null check below sees only what the denial
        // starts.
        shadowOf(screen).getNextStartedActivity();

        // A denial leaves the user here with nothing stored.
        screen.onRequestPermissionsResult(1, new String[]{"android.permission.READ_PHONE_STATE"}, new int[]{-1});
        // The -1 reported above is PackageManager.PERMISSION_DENIED.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.getSharedPreferences("MultipleSim", Context.MODE_PRIVATE).contains("ImsiSimOne"));

        // The grant is made on the device as well before the screen hears 0, PERMISSION_GRANTED.
        TestDevice.grantPhoneState();
        screen.onRequestPermissionsResult(1, new String[]{"android.permission.READ_PHONE_STATE"}, new int[]{0});
        SharedPreferences simInfo = screen.getSharedPreferences("MultipleSim", Context.MODE_PRIVATE);
        assertFalse(simInfo.getBoolean("IsDualSim", true));
        assertEquals(TestDevice.IMSI_ONE, simInfo.getString("ImsiSimOne", null));
        // With one SIM, ImsiSimTwo is stored as empty text rather than left out; HomeActivity
        // reads it only when IsDualSim is true.
        assertEquals("", simInfo.getString("ImsiSimTwo", null));
        assertEquals("Carrier 1", simInfo.getString("SimOneName", null));
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(screen);
        // A first grant also turns the battery-full alert on and clears IsFirstTime.
        assertTrue(settings.getBoolean("pref_battery_full_alert", false));
        assertFalse(settings.getBoolean("IsFirstTime", true));
        assertEquals(UsageAccessActivity.class.getName(), nextScreen(screen));
    }

    @Test
    public void grantingPhoneStateOnADualSimPhoneStoresBothSims() {
        // Two SIMs, both ready, so each keeps its own slot.
        TestDevice.insertSims(2);
        TestDevice.grantPhoneState();
        PhoneStateActivity screen = Robolectric.buildActivity(PhoneStateActivity.class).setup().get();
        screen.onRequestPermissionsResult(1, new String[]{"android.permission.READ_PHONE_STATE"}, new int[]{0});
        SharedPreferences simInfo = screen.getSharedPreferences("MultipleSim", Context.MODE_PRIVATE);
        assertTrue(simInfo.getBoolean("IsDualSim", false));
        assertEquals(TestDevice.IMSI_ONE, simInfo.getString("ImsiSimOne", null));
        assertEquals(TestDevice.IMSI_TWO, simInfo.getString("ImsiSimTwo", null));
        assertEquals("Carrier 1", simInfo.getString("SimOneName", null));
        assertEquals("Carrier 2", simInfo.getString("SimTwoName", null));

        // With only the second SIM ready, it is stored as SIM one.
        shadowOf((TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(0, TelephonyManager.SIM_STATE_PIN_REQUIRED);
        // Stores the SIM info again directly through SimInfoStore, without the permission flow.
        SimInfoStore.saveSimInfo(screen);
        assertEquals(TestDevice.IMSI_TWO, simInfo.getString("ImsiSimOne", null));
        assertEquals("Carrier 2", simInfo.getString("SimOneName", null));
    }

    @Test
    public void usageAccessScreenOpensSettingsAndGoesOnOnceGranted() {
        TestDevice.setUsageAccess(false);
        // setup runs create through resume; with access off, onResume keeps the screen open.
        ActivityController<UsageAccessActivity> controller = Robolectric.buildActivity(UsageAccessActivity.class).setup();
        UsageAccessActivity screen = controller.get();
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.btnUsageAccess).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());

        TestDevice.setUsageAccess(true);
        // Pause then resume stands for coming back from the settings page, which makes onResume
        // check again.
        controller.pause().resume();
        assertEquals(HomeActivity.class.getName(), nextScreen(screen));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void applicationResolvesResourcesInEnglish() {
        // Builds a French context and attaches it as the application's base.
        Configuration french = new Configuration(TestDevice.app().getResources().getConfiguration());
        french.setLocale(Locale.FRENCH);
        Context frenchContext = TestDevice.app().createConfigurationContext(french);
        MainApplication application = new MainApplication();
        application.attachBaseContext(frenchContext);
        // The base context really is French, so the English result below comes from
        // MainApplication itself.
        assertEquals("fr", frenchContext.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("en", application.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // app_name resolves to its English text.
        assertEquals("Data Usage", application.getString(R.string.app_name));
    }
}
