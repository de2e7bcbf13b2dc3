/*
 * Checks the phone-state grant and then usage access, and sends the user to the screen of the
 * first one missing. With both grants, it builds the page and lets the spinner drive it. Each
 * selection asks SimUsageProvider for a list of periods, starts the matching list task on it and
 * runs a ChartTask over the same list, so bar i and list row i always describe the same span. The
 * only state kept between selections is lastDaysTask, which is cancelled before each new selection
 * and on destroy; the other tasks are left to finish.
 */
package zennotec.dailydatausage.Activity;

import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

import zennotec.dailydatausage.R;
import zennotec.dailydatausage.chart.ChartMarkerView;
import zennotec.dailydatausage.chart.MbValueFormatter;
import zennotec.dailydatausage.chart.XAxisLabelFormatter;
import zennotec.dailydatausage.helpers.CachingUsageTask;
import zennotec.dailydatausage.helpers.CancellableUsageTask;
import zennotec.dailydatausage.helpers.DataUsageQuery;
import zennotec.dailydatausage.helpers.PermissionHelper;
import zennotec.dailydatausage.helpers.SimUsageProvider;
import zennotec.dailydatausage.helpers.SingleUsageTask;
import zennotec.dailydatausage.models.DateRange;
import zennotec.dailydatausage.models.TrafficTotals;
import zennotec.dailydatausage.models.UsagePeriod;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The usage screen: the spinner picks today, daily, weekly, monthly, yearly or the last 30 days;
 * each selection starts its usage task for the list and draws the mobile data of the same periods
 * as bars.
 */
public class HomeActivity extends AppCompatActivity {
    // The chart mode for each spinner index, as XAxisLabelFormatter reads it.
    private static final int[] CHART_MODES = {6, 1, 2, 3, 4, 5};

    /**
     * Public so that tests can reach the views; usageView is the root the usage tasks fill, and
     * AccessScreensTest reads its rows.
     */
    public Spinner periodSpinner;
    public ProgressBar progressBar;
    public RingProgressBar ringProgressBar;
    public BarChart barChart;
    public View usageView;
    /**
     * Null except while a last-30-days task may still be running; it is the only task kept, so it
     * is the only one that can be stopped.
     */
    private CancellableUsageTask lastDaysTask;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without either grant the screen that asks for it opens instead.
        if (!PermissionHelper.hasPhoneStatePermission(getApplicationContext())) {
            // The phone-state check comes first, so a device missing both grants lands on
            // PhoneStateActivity; finish and return keep the layout from being set and stop any
            // task from starting.
            startActivity(new Intent(this, PhoneStateActivity.class));
            finish();
            return;
        }
        if (!PermissionHelper.hasUsageAccess(getApplicationContext())) {
            startActivity(new Intent(this, UsageAccessActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_home);
        setSupportActionBar(findViewById(R.id.toolbar));
        this.periodSpinner = findViewById(R.id.spinner);
        this.progressBar = findViewById(R.id.progressBar);
        this.ringProgressBar = findViewById(R.id.ringProgressBar);
        this.barChart = findViewById(R.id.barChart);
        this.usageView = findViewById(R.id.usageView);
        findViewById(R.id.btnHotspot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(HomeActivity.this, HotSpotUsageActivity.class));
            }
        });
        // The position of each name is the index that showUsage switches on and reads CHART_MODES
        // with, so adding or moving an entry must change both.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.custom_spinner_item, new String[]{getString(R.string.today), getString(R.string.daily), getString(R.string.weekly), getString(R.string.monthly), getString(R.string.yearly), getString(R.string.last_30_days)});
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.periodSpinner.setAdapter(arrayAdapter);
        this.periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long id) {
                showUsage(index);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    @Override
    public void onDestroy() {
        // Stops a 30-day query that is still running so it does not go on after the screen is
        // gone.
        cancelLastDaysTask();
        super.onDestroy();
    }

    private void cancelLastDaysTask() {
        // A finished task is left alone. A cancelled AsyncTask never reaches onPostExecute, so the
        // bar is hidden here.
        if (lastDaysTask != null && lastDaysTask.getStatus() != AsyncTask.Status.FINISHED) {
            lastDaysTask.cancel(true);
            progressBar.setVisibility(View.GONE);
        }
        lastDaysTask = null;
    }

    /**
     * Starts the task for the spinner's index, with the application context so that no task
     * holds this activity, and draws the chart of the same periods.
     */
    private void showUsage(int index) {
        // Runs before the new task starts, so a slow 30-day query cannot fill the list after
        // another period has been picked.
        cancelLastDaysTask();
        Context context = getApplicationContext();
        List<UsagePeriod> periods;
        switch (index) {
            case 0:
                // Midnight to now: at 14:30 the single period runs from 00:00 to 14:30 today.
                DateRange today = SimUsageProvider.getToday(context);
                periods = Collections.singletonList(new UsagePeriod(getString(R.string.today), today.getStart().getTimeInMillis(), today.getEnd().getTimeInMillis()));
                new SingleUsageTask(usageView, context, progressBar, periods.get(0), 1).execute();
                break;
            case 1:
                // Seven periods: index 0 is today since midnight and index 6 is six days back.
                periods = SimUsageProvider.getDailyUsage(7, context);
                break;
            case 2:
                periods = SimUsageProvider.getWeeklyUsage(context);
                break;
            case 3:
                periods = SimUsageProvider.getMonthlyUsage(context);
                break;
            case 4:
                periods = SimUsageProvider.getYearlyUsage(context);
                break;
            default:
                // Index 5: thirty daily periods, the one task kept in lastDaysTask so that it can
                // be cancelled.
                periods = SimUsageProvider.getDailyUsage(30, context);
                lastDaysTask = new CancellableUsageTask(usageView, context, progressBar, periods);
                lastDaysTask.execute();
                break;
        }
        // Daily to yearly share one task, whose period number is the spinner's index.
        if (index >= 1 && index <= 4) {
            // These four show progress on the ring; today and the 30-day list use the linear bar.
            new CachingUsageTask(usageView, context, ringProgressBar, periods, index).execute();
        }
        // Every selection draws a chart, today included; today's chart is a single bar.
        new ChartTask(this, CHART_MODES[index], periods).execute();
    }

    /**
     * A bar a period: its mobile data in MB, SIM one plus SIM two on a dual-SIM phone. The sums
     * are read off the main thread, and the task holds this screen only weakly, like the usage
     * tasks.
     */
    private static class ChartTask extends AsyncTask<Void, Void, List<BarEntry>> {
        /**
         * Lets the screen be collected if it finishes while the sums are still being read;
         * onPostExecute then draws nothing.
         */
        private final WeakReference<HomeActivity> screenRef;
        private final Context context;
        private final int mode;
        private final List<UsagePeriod> periods;

        ChartTask(HomeActivity screen, int mode, List<UsagePeriod> periods) {
            this.screenRef = new WeakReference<>(screen);
            // The application context is held strongly instead, since the background work needs a
            // context but not the screen.
            this.context = screen.getApplicationContext();
            this.mode = mode;
            this.periods = periods;
        }

        @Override
        public List<BarEntry> doInBackground(Void... voids) {
            // SIM ids as stored under MultipleSim; a missing ImsiSimOne comes back null and is
            // passed on as the subscriber id.
            SharedPreferences simInfo = context.getSharedPreferences("MultipleSim", Context.MODE_PRIVATE);
            NetworkStatsManager networkStatsManager = (NetworkStatsManager) context.getSystemService(Context.NETWORK_STATS_SERVICE);
            List<BarEntry> bars = new ArrayList<>();
            for (int i = 0; i < periods.size(); i++) {
                UsagePeriod period = periods.get(i);
                long bytes = mobileBytes(period, simInfo.getString("ImsiSimOne", null), networkStatsManager);
                // IsDualSim defaults to false, so without it only SIM one is counted and
                // ImsiSimTwo is never read.
                if (simInfo.getBoolean("IsDualSim", false)) {
                    bytes += mobileBytes(period, simInfo.getString("ImsiSimTwo", null), networkStatsManager);
                }
                // x is the list position, so bar 0 is the current period; float division keeps
                // fractions, so 1572864 bytes gives 1.5 MB.
                bars.add(new BarEntry(i, bytes / (1024f * 1024f)));
            }
            return bars;
        }

        @Override
        public void onPostExecute(List<BarEntry> bars) {
            HomeActivity screen = screenRef.get();
            if (screen != null) {
                screen.drawChart(mode, periods, bars);
            }
        }
    }

    private void drawChart(int mode, List<UsagePeriod> periods, List<BarEntry> bars) {
        // Labels follow the list order, so label i names bar i.
        List<String> labels = new ArrayList<>();
        for (UsagePeriod period : periods) {
            labels.add(period.getName());
        }
        // One formatter serves both the axis and the marker, so a tapped bar's popup shows the
        // same name as its axis label.
        XAxisLabelFormatter xAxisFormatter = new XAxisLabelFormatter(barChart, mode, labels, getApplicationContext());
        barChart.getXAxis().setValueFormatter(xAxisFormatter);
        barChart.getAxisLeft().setValueFormatter(new MbValueFormatter());
        barChart.setMarker(new ChartMarkerView(this, xAxisFormatter));
        // The new data set replaces the previous selection's bars, and invalidate redraws at once.
        barChart.setData(new BarData(new BarDataSet(bars, getString(R.string.mobile_data))));
        barChart.invalidate();
    }

    /**
     * Received plus sent; a query that fails with a RemoteException gives 0 for this SIM.
     */
    private static long mobileBytes(UsagePeriod period, String subscriberId, NetworkStatsManager networkStatsManager) {
        TrafficTotals totals = DataUsageQuery.queryMobileUsage(period.getStartTime(), period.getEndTime(), subscriberId, networkStatsManager);
        return totals.getReceived() + totals.getSent();
    }
}
