/*
 * Walks through the first run the way the user meets it, printing each step. TestDevice installs
 * the fake usage store, and the phone gets one SIM but neither grant, so the home screen sends the
 * user to PhoneStateActivity. That screen's button asks for the permission, and the grant leads on
 * to UsageAccessActivity. Once usage access is allowed and the screen resumes, it opens
 * HomeActivity. open follows each started intent in turn. On the home screen, each of the first
 * two selections is loaded by running the queued tasks, then printed from the list rows and the
 * chart.
 */
package zennotec.dailydatausage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;

import device.DeviceNetworkStats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import zennotec.dailydatausage.Activity.HomeActivity;
import zennotec.dailydatausage.Activity.PhoneStateActivity;
import zennotec.dailydatausage.Activity.UsageAccessActivity;

import static device.DeviceNetworkStats.MOBILE;
import static device.DeviceNetworkStats.WIFI;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app from its launcher activity under Robolectric, on a phone with one SIM and a few
 * days of recorded usage, goes through the first run as a user does, prints what the usage screen
 * shows and saves it as target/home.png. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Takes the intent the given screen last started, prints its short class name, and builds that
     * screen from the same intent so it sees what was passed along.
     */
    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        System.out.println("opens " + intent.getComponent().getShortClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    @Test
    public void start() throws IOException {
        DeviceNetworkStats stats = TestDevice.install();
        // Only SIMs are set up, with no grants, so the launcher takes the permission screens
        // first.
        TestDevice.insertSims(1);
        for (int day = 0; day < 4; day++) {
            // One minute after midnight, so each record lands on its own day: day 0 is today, day
            // 3 is three days ago.
            long time = TestDevice.daysAgo(day, 0) + 60000;
            // Wi-Fi received grows going back, from 2 × 3,000,000 B today to 5 × 3,000,000 B three
            // days ago, while mobile received shrinks from 6,000,000 B to 1,500,000 B.
            stats.record(WIFI, null, TestDevice.APP_UID, true, time, (day + 2) * 3_000_000L, 400_000L);
            stats.record(WIFI, null, TestDevice.APP_UID + 1, false, time, 800_000L, 90_000L);
            stats.record(MOBILE, TestDevice.IMSI_ONE, TestDevice.APP_UID, true, time, (4 - day) * 1_500_000L, 250_000L);
            stats.record(MOBILE, TestDevice.IMSI_ONE, TestDevice.APP_UID + 1, false, time, 300_000L, 20_000L);
        }

        HomeActivity launcher = Robolectric.buildActivity(HomeActivity.class).setup().get();
        PhoneStateActivity phoneState = open(launcher, PhoneStateActivity.class).get();
        phoneState.findViewById(R.id.btnPermission).performClick();
        System.out.println("asks for " + shadowOf(phoneState).getLastRequestedPermission().requestedPermissions[0] + ": granted");
        // Clears the activity the request started, so that open below reads the one started after
        // the grant.
        shadowOf(phoneState).getNextStartedActivity();
        TestDevice.grantPhoneState();
        // The permission is granted before the result arrives, and 0 in the results is
        // PERMISSION_GRANTED.
        phoneState.onRequestPermissionsResult(1, new String[]{"android.permission.READ_PHONE_STATE"}, new int[]{0});
        ActivityController<UsageAccessActivity> usageAccess = open(phoneState, UsageAccessActivity.class);
        usageAccess.get().findViewById(R.id.btnUsageAccess).performClick();
        System.out.println("opens " + shadowOf(usageAccess.get()).getNextStartedActivity().getAction() + ": usage access granted");
        TestDevice.setUsageAccess(true);
        // Pausing and resuming makes the screen check usage access again; now allowed, it starts
        // HomeActivity.
        usageAccess.pause().resume();
        HomeActivity home = open(usageAccess.get(), HomeActivity.class).get();

        // Selections 0 and 1: the Today list and the daily list.
        for (int selection = 0; selection < 2; selection++) {
            home.periodSpinner.setSelection(selection);
            TestDevice.runTasks();
            print(home);
        }
        View root = home.getWindow().getDecorView();
        // The decor view already has its size from setup; NATIVE graphics mode lets draw put real
        // pixels into the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory; try-with-resources closes the file even if compress
        // fails.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/home.png");
    }

    private static void print(HomeActivity home) {
        // The heading is the spinner's text for the selection.
        System.out.println("\n== " + home.periodSpinner.getSelectedItem() + " ==");
        for (List<String> row : TestDevice.rows(home.usageView)) {
            // A row's texts, one per line, with the usage lines indented under the name.
            System.out.println(String.join("\n    ", row));
        }
        BarChart chart = home.barChart;
        BarDataSet bars = chart.getData().getDataSetByIndex(0);
        System.out.println("chart, " + bars.getLabel() + ":");
        for (int i = 0; i < bars.getEntryCount(); i++) {
            // Each bar, oldest last, with its x-axis label and its value as the left axis formats
            // it.
            System.out.println("    " + chart.getXAxis().getValueFormatter().getFormattedValue(i, chart.getXAxis()) + "  " + chart.getAxisLeft().getValueFormatter().getFormattedValue(bars.getEntryForIndex(i).getY(), chart.getAxisLeft()));
        }
    }
}
