/*
 * Shows how many bytes were received and sent, and their total, over a period the user picks in a
 * spinner. The figures come from NetworkStatsManager summaries, with tethering buckets excluded.
 * onCreate checks access, binds the views and selects the today entry. Each spinner selection or
 * swipe refresh starts a new UsageLoadTask with the chosen index. The task turns the index into a
 * DateRange, sums buckets for one or both stored SIM identifiers, and writes formatted totals back
 * to the views on the UI thread.
 */
package zennotec.dailydatausage.Activity;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import zennotec.dailydatausage.R;
import zennotec.dailydatausage.helpers.DataFormatter;
import zennotec.dailydatausage.helpers.SimUsageProvider;
import zennotec.dailydatausage.helpers.PermissionHelper;
import zennotec.dailydatausage.models.DateRange;
import zennotec.dailydatausage.models.DataUsage;

import java.lang.ref.WeakReference;

public class HotSpotUsageActivity extends AppCompatActivity {
    /**
     * These views are bound in initViews and stay null until then; the task only ever gets them
     * through weak references.
     */
    public Spinner periodSpinner;
    public ProgressBar progressBar;
    TextView receivedText;
    TextView sentText;
    TextView totalText;
    public SwipeRefreshLayout refreshLayout;

    /**
     * Holds the context and views only through weak references, so a pending load keeps neither
     * the screen nor its views from being collected. An AsyncTask can execute once, so every load
     * builds a new instance.
     */
    private static class UsageLoadTask extends AsyncTask<Void, Void, DataUsage> {
        private final WeakReference<Context> contextRef;
        private final WeakReference<ProgressBar> progressBarRef;
        private WeakReference<TextView> receivedViewRef;
        private WeakReference<TextView> sentViewRef;
        private WeakReference<TextView> totalViewRef;
        /**
         * This is the position in the spinner list: 0 last hour, 1 last twelve hours, 2 today, 3
         * yesterday, 4 week, 5 month, 6 all time, in the same order as the adapter built in
         * initViews.
         */
        private int periodIndex;

        UsageLoadTask(Context context, TextView receivedView, TextView sentView, TextView totalView, ProgressBar progressBar, int periodIndex) {
            this.contextRef = new WeakReference<>(context);
            this.receivedViewRef = new WeakReference<>(receivedView);
            this.sentViewRef = new WeakReference<>(sentView);
            this.totalViewRef = new WeakReference<>(totalView);
            this.progressBarRef = new WeakReference<>(progressBar);
            this.periodIndex = periodIndex;
        }

        /**
         * NetworkStatsManager.querySummary needs API 23. Runs on a worker thread. A
         * RemoteException from any query yields zero for both received and sent, and any other
         * exception returns the DataUsage as it stands.
         */
        @RequiresApi(api = 23)
        @Override
        public DataUsage doInBackground(Void... voids) {
            DataUsage usage = new DataUsage();
            try {

                // The dual-SIM flag and both subscriber IDs are read from the MultipleSim
                // preferences. If the context has been collected, get() returns null and the
                // resulting exception lands in the outer catch.
                SharedPreferences sharedPreference =  contextRef.get().getSharedPreferences("MultipleSim", Context.MODE_PRIVATE);
                Boolean dualSim = sharedPreference.getBoolean("IsDualSim", false);
                String sim_one_imsi = sharedPreference.getString("ImsiSimOne",null);
                String sim_two_imsi = sharedPreference.getString("ImsiSimTwo",null);
                NetworkStatsManager networkStatsManager = (NetworkStatsManager)contextRef.get().getSystemService(Context.NETWORK_STATS_SERVICE);
                 // Any index outside 0 to 6 keeps this default-constructed range.
                 DateRange dateRange = new DateRange();

                switch (periodIndex) {
                    case 0:
                        dateRange = SimUsageProvider.getLastHour(contextRef.get());
                        break;
                    case 1:
                        dateRange = SimUsageProvider.getLastTwelveHours(contextRef.get());
                        break;
                    case 2:
                        dateRange = SimUsageProvider.getToday(contextRef.get());
                        break;
                    case 3:
                        dateRange = SimUsageProvider.getYesterday(contextRef.get());
                        break;
                    case 4:
                        dateRange = SimUsageProvider.getWeek(contextRef.get());
                        break;
                    case 5:
                        dateRange = SimUsageProvider.getMonth(contextRef.get());
                        break;
                    case 6:
                        dateRange = SimUsageProvider.getAllTime(contextRef.get());
                        break;
                    default:
                        break;
                }
                // With two SIMs, both subscriber IDs are queried over the same range and their
                // buckets are summed into one pair of totals. A RemoteException from either query
                // discards everything and reports zero for both.
                if (dualSim) {
                    assert networkStatsManager != null;
                    NetworkStats simOneStats;
                    NetworkStats simTwoStats;
                    try {
                        simOneStats = networkStatsManager.querySummary(ConnectivityManager.TYPE_MOBILE, sim_one_imsi, dateRange.getStart().getTimeInMillis(), dateRange.getEnd().getTimeInMillis());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        usage.setReceived(0L);
                        usage.setSent(0L);
                        return usage;
                    }
                    try {
                        simTwoStats = networkStatsManager.querySummary(ConnectivityManager.TYPE_MOBILE, sim_two_imsi, dateRange.getStart().getTimeInMillis(), dateRange.getEnd().getTimeInMillis());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        usage.setReceived(0L);
                        usage.setSent(0L);
                        return usage;
                    }
                    {
                        long sentBytes = 0;
                        long receivedBytes = 0;
                        if (simOneStats!=null) {
                            // A single Bucket is reused, because getNextBucket overwrites its
                            // fields on each pass.
                            NetworkStats.Bucket bucket = new NetworkStats.Bucket();
                            while (simOneStats.hasNextBucket()) {
                                simOneStats.getNextBucket(bucket);
                                // Tethering buckets are left out of both totals.
                                if (bucket.getUid() != NetworkStats.Bucket.UID_TETHERING) {
                                    sentBytes += bucket.getTxBytes();
                                    receivedBytes += bucket.getRxBytes();
                                }
                            }
                        }
                        if (simTwoStats!=null) {
                            NetworkStats.Bucket bucket = new NetworkStats.Bucket();
                            while (simTwoStats.hasNextBucket()) {
                                simTwoStats.getNextBucket(bucket);
                                if (bucket.getUid() != NetworkStats.Bucket.UID_TETHERING) {
                                    sentBytes += bucket.getTxBytes();
                                    receivedBytes += bucket.getRxBytes();
                                }
                            }
                        }
                        // Each summary is closed only after both loops have finished, and only
                        // when its query returned one.
                        if (simOneStats!=null){
                            simOneStats.close();
                        }
                        if (simTwoStats!=null){
                            simTwoStats.close();
                        }
                        usage.setReceived(receivedBytes);
                        usage.setSent(sentBytes);
                        return usage;
                    }
                } else {
                    // Single-SIM totals add the SIM summary to the Wi-Fi summary over the same
                    // range. For example, 300 bytes sent on the SIM plus 200 in the other query
                    // gives sent = 500.
                    NetworkStats networkStats = null;
                    try {
                        assert networkStatsManager != null;
                        // A RemoteException from this mobile query goes to the outer handler and
                        // skips the Wi-Fi query. One from the Wi-Fi query goes to the inner
                        // handler. Either way both totals come back as zero.
                        networkStats = networkStatsManager.querySummary(ConnectivityManager.TYPE_MOBILE, sim_one_imsi, dateRange.getStart().getTimeInMillis(), dateRange.getEnd().getTimeInMillis());
                        long receivedBytes = 0;
                        try {
                            NetworkStats wifiStats = networkStatsManager.querySummary(ConnectivityManager.TYPE_WIFI, null, dateRange.getStart().getTimeInMillis(), dateRange.getEnd().getTimeInMillis());
                            long sentBytes = 0;
                            if (networkStats!=null) {
                                NetworkStats.Bucket bucket = new NetworkStats.Bucket();
                                while (networkStats.hasNextBucket()) {
                                    networkStats.getNextBucket(bucket);
                                    if (bucket.getUid() != NetworkStats.Bucket.UID_TETHERING) {
                                        sentBytes += bucket.getTxBytes();
                                        receivedBytes += bucket.getRxBytes();
                                    }
                                }
                            }
                            if (wifiStats!=null) {
                                NetworkStats.Bucket bucket = new NetworkStats.Bucket();
                                while (wifiStats.hasNextBucket()) {
                                    wifiStats.getNextBucket(bucket);
                                    if (bucket.getUid() != NetworkStats.Bucket.UID_TETHERING) {
                                        sentBytes += bucket.getTxBytes();
                                        receivedBytes += bucket.getRxBytes();
                                    }
                                }
                            }
                            if (networkStats!=null){
                                networkStats.close();
                            }
                            if (wifiStats!=null) {
                                wifiStats.close();
                            }
                            usage.setReceived(receivedBytes);
                            usage.setSent(sentBytes);
                            return usage;
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            usage.setReceived(0L);
                            usage.setSent(0L);
                            return usage;
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        usage.setReceived(0L);
                        usage.setSent(0L);
                        return usage;
                    }
                }
            }
            catch (Exception e){
                return usage;
            }

        }

        /**
         * Runs on the UI thread after doInBackground. It changes nothing unless all four views are
         * still reachable. When they are, it hides the progress bar and shows the total as
         * received plus sent; for example, 1500 received and 500 sent bytes give 2000 to
         * DataFormatter.formatBytes.
         */
        @Override
        public void onPostExecute(DataUsage usage) {
            try {
                if (this.progressBarRef.get() != null && this.receivedViewRef.get() != null && this.sentViewRef.get() != null && this.totalViewRef.get() != null) {
                    this.progressBarRef.get().setVisibility(View.GONE);
                    this.receivedViewRef.get().setText(DataFormatter.formatBytes(usage.getReceived()));
                    this.sentViewRef.get().setText(DataFormatter.formatBytes(usage.getSent()));
                    this.totalViewRef.get().setText(DataFormatter.formatBytes(usage.getReceived() + usage.getSent()));
                }
            }
            catch (Exception e){}
            super.onPostExecute(usage);
        }

        /**
         * Shows the progress bar before the background work starts; onPostExecute hides it again.
         */
        @Override
        public void onPreExecute() {
            this.progressBarRef.get().setVisibility(View.VISIBLE);
            super.onPreExecute();
        }


    }

    /**
     * On API 23 and above, opens PhoneStateActivity when phone-state permission is missing, or
     * else UsageAccessActivity when usage access is missing, and finishes this screen in either
     * case. Older versions skip both checks, and any exception here is swallowed.
     */
    private void checkRequiredAccess() {

        try {
            if (Build.VERSION.SDK_INT > 22) {
                if (!PermissionHelper.hasPhoneStatePermission(getApplicationContext())) {
                    startActivity(new Intent(this, PhoneStateActivity.class));
                    finish();
                } else if (!PermissionHelper.hasUsageAccess(getApplication())) {
                    startActivity(new Intent(this, UsageAccessActivity.class));
                    finish();
                }
            }
        }
        catch (Exception e){}

    }

    /**
     * Binds the views, fills the period spinner and wires the two triggers that start a load. An
     * exception part way through is swallowed, so fields after the failing step stay unset.
     */
    private void initViews() {
        try {
            this.receivedText = findViewById(R.id.txtReceived);
            this.sentText = findViewById(R.id.txtSent);
            this.totalText = findViewById(R.id.txtTotal);
            this.periodSpinner = findViewById(R.id.spinner);
            this.progressBar = findViewById(R.id.dataUsageMProgressBar);
            this.refreshLayout = findViewById(R.id.hotspotUsageSwipeRefreshLayout);
            // The order of these entries fixes the index mapping that UsageLoadTask.doInBackground
            // uses.
            ArrayAdapter arrayAdapter = new ArrayAdapter(this, R.layout.custom_spinner_item, new String[]{getResources().getString(R.string.last_hour), getResources().getString(R.string.last_tweleve_hours), getResources().getString(R.string.today), getResources().getString(R.string.yesterday), getResources().getString(R.string.week), getResources().getString(R.string.month), getResources().getString(R.string.all_time)});
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            this.periodSpinner.setAdapter(arrayAdapter);
            this.periodSpinner.setSelection(0);
            this.periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int index, long id) {
                    // The application context is passed, so the task never references this
                    // activity.
                    new UsageLoadTask(HotSpotUsageActivity.this.getApplicationContext(), HotSpotUsageActivity.this.receivedText, HotSpotUsageActivity.this.sentText, HotSpotUsageActivity.this.totalText, HotSpotUsageActivity.this.progressBar, index).execute();
                }
            });
            this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {

                    // Reloads the period currently selected in the spinner.
                    new UsageLoadTask(HotSpotUsageActivity.this.getApplicationContext(), HotSpotUsageActivity.this.receivedText, HotSpotUsageActivity.this.sentText, HotSpotUsageActivity.this.totalText, HotSpotUsageActivity.this.progressBar, HotSpotUsageActivity.this.periodSpinner.getSelectedItemPosition()).execute();
                    // The swipe indicator is cleared at once; while the load runs, progress is
                    // shown by the ProgressBar that the task toggles.
                    HotSpotUsageActivity.this.refreshLayout.setRefreshing(false);
                }
            });
        } catch (Exception  e){

        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_hot_spot_usage);
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            this.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back1);
        }
        // finish() inside the access check does not stop onCreate, so initViews and the selection
        // below still run.
        checkRequiredAccess();
        initViews();
        // Index 2 is the today entry, so the screen opens on today's usage.
        this.periodSpinner.setSelection(2);
    }

    @Override
    @RequiresApi(api = 22)
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the toolbar's home arrow is handled here, and it behaves like the back button;
        // every other item goes to the default handling.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        onBackPressed();
        return true;
    }
}
