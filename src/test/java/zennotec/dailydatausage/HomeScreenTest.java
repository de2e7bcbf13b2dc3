/*
 * Drives HomeActivity's period spinner against usage recorded in TestDevice's fake
 * DeviceNetworkStats, then reads the rows bound to the usage list, the per-period
 * SharedPreferences caches and the bar chart. setUp installs the fake stats before any screen
 * exists. showHome then grants access, inserts SIMs, builds the activity, runs its queued tasks
 * and picks a selection; select runs whatever that selection queued. Expected texts are formatted
 * from the same times the records use, so the tests hold on any day.
 */
package zennotec.dailydatausage;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.MarkerView;

import device.DeviceNetworkStats;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import zennotec.dailydatausage.Activity.HomeActivity;

import static device.DeviceNetworkStats.MOBILE;
import static device.DeviceNetworkStats.WIFI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static zennotec.dailydatausage.TestDevice.APP_UID;
import static zennotec.dailydatausage.TestDevice.IMSI_ONE;
import static zennotec.dailydatausage.TestDevice.IMSI_TWO;

/**
 * The usage screen's selections: each one's task filling the list, and the chart of its periods.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * Bytes in a megabyte, the unit the chart's bar values are in.
     */
    private static final long MB = 1024 * 1024;
    private DeviceNetworkStats stats;
    private ActivityController<HomeActivity> controller;

    @Before
    public void setUp() {
        // Must run before the activity is built, so that its AsyncTasks go into TestDevice's
        // queue.
        stats = TestDevice.install();
    }

    private HomeActivity showHome(int simCount, int selection) {
        TestDevice.setUpPhone(simCount);
        // Kept so that a test can later pause, stop and destroy the screen.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // Runs the load started by setup before a new selection is made.
        TestDevice.runTasks();
        return select(controller.get(), selection);
    }

    private static HomeActivity select(HomeActivity home, int selection) {
        home.periodSpinner.setSelection(selection);
        TestDevice.runTasks();
        return home;
    }

    private static String dayName(long time, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    @Test
    public void dailyListShowsEachDayOfThisSimAndCachesItsRecord() {
        // One millisecond after midnight, inside today.
        long today = TestDevice.daysAgo(0, 0) + 1;
        stats.record(WIFI, null, APP_UID, true, today, 2000, 512);
        stats.record(MOBILE, IMSI_ONE, APP_UID, false, today, 1572864, 0);
        stats.record(MOBILE, IMSI_ONE, APP_UID, true, TestDevice.daysAgo(2, 12), 1024, 1024);
        // Another SIM's usage, and usage before the seventh day, are left out.
        stats.record(MOBILE, IMSI_TWO, APP_UID, true, today, 7 * MB, 0);
        // Midnight six days ago starts the oldest of the seven daily rows, so one millisecond
        // earlier falls outside the list.
        stats.record(MOBILE, IMSI_ONE, APP_UID, true, TestDevice.daysAgo(6, 0) - 1, 7 * MB, 0);

        // Selection 1 is the daily list: seven rows, today first.
        List<List<String>> rows = TestDevice.rows(showHome(1, 1).usageView);
        assertEquals(7, rows.size());
        // Wi-Fi totals 2000 + 512 = 2512 B, which is 2.45 KB, and SIM 1's 1572864 B is 1.50 MB;
        // records with either flag are counted.
        assertEquals(Arrays.asList(dayName(today, "dd-MMM-yyyy"), "Wi-Fi: received 1.95 KB, sent 512 B, total 2.45 KB", "SIM 1: received 1.50 MB, sent 0 B, total 1.50 MB"), rows.get(0));
        // Row 2 is two days ago, holding the noon record of 1024 B each way.
        assertEquals("SIM 1: received 1.00 KB, sent 1.00 KB, total 2.00 KB", rows.get(2).get(2));
        // The oldest row is empty, since the 7 MB record falls just before it.
        assertEquals("SIM 1: received 0 B, sent 0 B, total 0 B", rows.get(6).get(2));
        // Each day is cached in "DailyUsage" under its row name, as text holding the day's fields.
        String cached = TestDevice.app().getSharedPreferences("DailyUsage", Context.MODE_PRIVATE).getString(dayName(today, "dd-MMM-yyyy"), "");
        assertTrue(cached, cached.contains("\"simOneReceived\":1572864") && cached.contains("\"wifiSent\":512"));
    }

    @Test
    public void eachPeriodListHasItsRowsAndCacheFile() {
        stats.record(MOBILE, IMSI_ONE, APP_UID, true, TestDevice.daysAgo(0, 0) + 1, 1024, 0);
        stats.record(MOBILE, IMSI_TWO, APP_UID, false, TestDevice.daysAgo(0, 0) + 1, 2 * MB, 0);
        // Two SIMs, so each row has a SIM 2 text; the loop then picks selections 1 to 4.
        HomeActivity home = showHome(2, 0);
        String[] files = {"DailyUsage", "WeeklyUsage", "MonthlyUsage", "YearlyUsage"};
        // Daily, weekly, monthly and yearly lists have 7, 5, 12 and 5 rows.
        int[] rowCounts = {7, 5, 12, 5};
        String[] firstNames = {dayName(System.currentTimeMillis(), "dd-MMM-yyyy"), "This week", dayName(System.currentTimeMillis(), "MMM yyyy"), dayName(System.currentTimeMillis(), "yyyy")};
        for (int i = 0; i < files.length; i++) {
            // Index i matches spinner selection i + 1.
            List<List<String>> rows = TestDevice.rows(select(home, i + 1).usageView);
            assertEquals(rowCounts[i], rows.size());
            assertEquals(Arrays.asList(firstNames[i], "Wi-Fi: received 0 B, sent 0 B, total 0 B", "SIM 1: received 1.00 KB, sent 0 B, total 1.00 KB", "SIM 2: received 2.00 MB, sent 0 B, total 2.00 MB"), rows.get(0));
            SharedPreferences cache = TestDevice.app().getSharedPreferences(files[i], Context.MODE_PRIVATE);
            // Each cache file holds one entry per row shown.
            assertEquals(rowCounts[i], cache.getAll().size());
            assertTrue(cache.contains(firstNames[i]));
            // The chart's bar adds both SIMs' mobile data.
            assertEquals(2 + 1 / 1024f, home.barChart.getData().getDataSetByIndex(0).getEntryForIndex(0).getY(), 1e-6);
        }
    }

    @Test
    public void todayAddsForegroundAndBackgroundUse() {
        stats.record(WIFI, null, APP_UID, true, TestDevice.daysAgo(0, 0) + 1, 700, 0);
        // A record under another uid counts as well: 700 + 300 = 1000 B.
        stats.record(WIFI, null, APP_UID + 1, false, TestDevice.daysAgo(0, 0) + 2, 300, 0);
        stats.record(MOBILE, IMSI_ONE, APP_UID, true, TestDevice.daysAgo(0, 0) + 1, 0, 1024);
        // The two flags add up: 1024 + 1024 B sent is 2.00 KB.
        stats.record(MOBILE, IMSI_ONE, APP_UID, false, TestDevice.daysAgo(0, 0) + 1, 0, 1024);
        // One millisecond before midnight falls on yesterday and is left out of Today.
        stats.record(WIFI, null, APP_UID, true, TestDevice.daysAgo(0, 0) - 1, 5000, 5000);
        List<List<String>> rows = TestDevice.rows(showHome(1, 0).usageView);
        // Selection 0 shows a single Today row.
        assertEquals(Arrays.asList(Arrays.asList("Today", "Wi-Fi: received 1000 B, sent 0 B, total 1000 B", "SIM 1: received 0 B, sent 2.00 KB, total 2.00 KB")), rows);
    }

    @Test
    public void lastThirtyDaysListsEachDayAndStopsWhenLeft() {
        // One hour after midnight 29 days ago, inside the oldest day that selection 5 lists.
        stats.record(MOBILE, IMSI_ONE, APP_UID, true, TestDevice.daysAgo(29, 1), 2048, 0);
        HomeActivity home = showHome(1, 5);
        List<List<String>> rows = TestDevice.rows(home.usageView);
        // Thirty rows, today first, so the record's day is the last row.
        assertEquals(30, rows.size());
        assertEquals(Arrays.asList(dayName(TestDevice.daysAgo(29, 1), "dd-MMM-yyyy"), "Wi-Fi: received 0 B, sent 0 B, total 0 B", "SIM 1: received 2.00 KB, sent 0 B, total 2.00 KB"), rows.get(29));

        // A new selection cancels the waiting task: it binds nothing when its turn comes.
        select(home, 0);
        // Each selection queues its own task; idle runs only main-thread work, so the task for
        // selection 5 is still waiting when selection 0 queues another.
        home.periodSpinner.setSelection(5);
        TestDevice.idle();
        home.periodSpinner.setSelection(0);
        TestDevice.idle();
        // Runs the task for selection 5, queued first; the list keeps the single Today row from
        // before.
        TestDevice.runNextTask();
        assertEquals(1, TestDevice.rows(home.usageView).size());
        TestDevice.runTasks();

        // So does leaving the screen.
        home.periodSpinner.setSelection(5);
        TestDevice.idle();
        // The screen is destroyed while the task for selection 5 still waits; running it
        // afterwards leaves the list as it was.
        controller.pause().stop().destroy();
        TestDevice.runTasks();
        assertEquals(1, TestDevice.rows(home.usageView).size());
    }

    @Test
    public void chartLabelsEachBarAndMarksThePickedOne() {
        stats.record(MOBILE, IMSI_ONE, APP_UID, true, TestDevice.daysAgo(0, 0) + 1, 3 * MB, 0);
        stats.record(MOBILE, IMSI_ONE, APP_UID, true, TestDevice.daysAgo(2, 1), MB / 2, 0);
        // Wi-Fi is not in the bars: bar 0 holds SIM 1's 3 MB only.
        stats.record(WIFI, null, APP_UID, true, TestDevice.daysAgo(0, 0) + 1, 9 * MB, 0);
        HomeActivity home = showHome(1, 1);
        BarChart chart = home.barChart;
        assertEquals(7, chart.getData().getDataSetByIndex(0).getEntryCount());
        // Bar values are in megabytes of mobile data, compared exactly.
        assertEquals(3f, chart.getData().getDataSetByIndex(0).getEntryForIndex(0).getY(), 0);
        assertEquals(0.5f, chart.getData().getDataSetByIndex(0).getEntryForIndex(2).getY(), 0);
        // Daily bars are labelled "dd-MMM", counting back from today at index 0.
        assertEquals(dayName(TestDevice.daysAgo(2, 1), "dd-MMM"), chart.getXAxis().getValueFormatter().getFormattedValue(2, chart.getXAxis()));
        // The left axis shows one decimal, with grouping and an " MB" suffix.
        assertEquals("1,234.6 MB", chart.getAxisLeft().getValueFormatter().getFormattedValue(1234.56f, chart.getAxisLeft()));

        chart.highlightValue(2, 0);
        TextView marker = ((MarkerView) chart.getMarker()).findViewById(R.id.tvContent);
        // The marker text has a leading space, the bar's label and the value with no leading zero,
        // as in ".5 MB".
        assertEquals(" " + dayName(TestDevice.daysAgo(2, 1), "dd-MMM") + " : .5 MB", marker.getText().toString());

        // Each other selection labels its bars its own way.
        String[] lastLabels = {"Today", null, "4 weeks ago", null, String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 4), dayName(TestDevice.daysAgo(29, 0), "dd-MMM")};
        for (int selection : new int[]{0, 2, 4, 5}) {
            select(home, selection);
            // Index of the oldest bar.
            int last = chart.getData().getDataSetByIndex(0).getEntryCount() - 1;
            assertEquals(lastLabels[selection], chart.getXAxis().getValueFormatter().getFormattedValue(last, chart.getXAxis()));
        }
    }
}
