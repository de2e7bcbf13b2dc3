/*
 * Checks HotSpotUsageActivity's received, sent and total figures for each period, using usage
 * recorded just inside and just outside day edges. showHotSpot grants access, inserts SIMs, builds
 * the screen and runs its queued loading task, and figures reads the three text views. A spinner
 * selection or a pull to refresh queues a new load, which the test runs with TestDevice.runTasks
 * before reading the figures again.
 */
package zennotec.dailydatausage;

import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import device.DeviceNetworkStats;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import zennotec.dailydatausage.Activity.HotSpotUsageActivity;

import static device.DeviceNetworkStats.MOBILE;
import static device.DeviceNetworkStats.WIFI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static zennotec.dailydatausage.TestDevice.APP_UID;
import static zennotec.dailydatausage.TestDevice.IMSI_ONE;
import static zennotec.dailydatausage.TestDevice.IMSI_TWO;

@RunWith(RobolectricTestRunner.class)
public class HotSpotUsageTest {
    /**
     * The uid the tethering record below is stored under; its 9999 B stay out of every figure
     * checked here.
     */
    private static final int TETHERING_UID = -5;
    private DeviceNetworkStats stats;

    @Before
    public void setUp() {
        stats = TestDevice.install();
    }

    private HotSpotUsageActivity showHotSpot(int simCount) {
        TestDevice.setUpPhone(simCount);
        HotSpotUsageActivity screen = Robolectric.buildActivity(HotSpotUsageActivity.class).setup().get();
        TestDevice.runTasks();
        return screen;
    }

    private static List<String> figures(HotSpotUsageActivity screen) {
        return Arrays.asList(((TextView) screen.findViewById(R.id.txtReceived)).getText().toString(),
                ((TextView) screen.findViewById(R.id.txtSent)).getText().toString(),
                ((TextView) screen.findViewById(R.id.txtTotal)).getText().toString());
    }

    @Test
    public void eachPeriodCountsTheUsageInsideItsEdges() {
        long midnight = TestDevice.daysAgo(0, 0);
        stats.record(MOBILE, IMSI_ONE, APP_UID, true, midnight, 1000, 300);
        stats.record(WIFI, null, APP_UID, false, midnight + 1, 500, 200);
        // Left out of Today's figures, which count only the mobile and app Wi-Fi records.
        stats.record(WIFI, null, TETHERING_UID, false, midnight + 1, 9999, 9999);
        stats.record(MOBILE, IMSI_ONE, APP_UID, true, midnight - 1, 4096, 0);
        stats.record(MOBILE, IMSI_ONE, APP_UID, true, TestDevice.daysAgo(1, 0), 1024, 0);
        stats.record(MOBILE, IMSI_ONE, APP_UID, true, TestDevice.daysAgo(1, 0) - 1, 7777, 0);
        HotSpotUsageActivity screen = showHotSpot(1);
        // Today is shown first.
        assertEquals(Arrays.asList("1.46 KB", "500 B", "1.95 KB"), figures(screen));

        screen.periodSpinner.setSelection(3);
        TestDevice.runTasks();
        // Selection 3 runs from midnight yesterday up to today's midnight: 4096 + 1024 = 5120 B is
        // 5.00 KB, and the 7777 B one millisecond before it are left out.
        assertEquals(Arrays.asList("5.00 KB", "0 B", "5.00 KB"), figures(screen));

        // A pull to refresh loads the selected period again.
        stats.record(WIFI, null, APP_UID, true, midnight - 2, 0, 1024);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(screen.refreshLayout, "mListener")).onRefresh();
        TestDevice.runTasks();
        // The new record two milliseconds before midnight adds 1024 B sent to the same period:
        // 5120 + 1024 = 6144 B is 6.00 KB in total.
        assertEquals(Arrays.asList("5.00 KB", "1.00 KB", "6.00 KB"), figures(screen));

        // The home button finishes the screen.
        screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void dualSimPhoneShowsBothSimsTogether() {
        stats.record(MOBILE, IMSI_ONE, APP_UID, true, TestDevice.daysAgo(0, 0) + 1, 1000, 0);
        stats.record(MOBILE, IMSI_TWO, APP_UID, false, TestDevice.daysAgo(0, 0) + 1, 2000, 48);
        stats.record(WIFI, null, APP_UID, true, TestDevice.daysAgo(0, 0) + 1, 5000, 0);
        // Both SIMs are summed: received 1000 + 2000 = 3000 B is 2.93 KB, and the total of 3048 B
        // is 2.98 KB.
        assertEquals(Arrays.asList("2.93 KB", "48 B", "2.98 KB"), figures(showHotSpot(2)));
    }
}
