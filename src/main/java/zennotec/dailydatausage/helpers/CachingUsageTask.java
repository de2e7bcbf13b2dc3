/*
 * Collects Wi-Fi and mobile byte counts for a list of time periods off the UI thread. It stores
 * each raw record as JSON in a preferences file chosen by the period code, and hands formatted
 * rows to UsageListBinder. onPreExecute has to run first: it opens the "MultipleSim" preferences
 * and the cache editor that doInBackground uses, shows the ring bar and hides the list.
 * doInBackground publishes a percentage per period, which onProgressUpdate feeds to the ring bar,
 * and onPostExecute swaps the bar for the list and binds the rows. Views and context are held
 * weakly, so the task does not keep them from being collected.
 */
package zennotec.dailydatausage.helpers;

import android.annotation.SuppressLint;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import androidx.annotation.RequiresApi;

import zennotec.dailydatausage.R;
import zennotec.dailydatausage.models.TrafficTotals;
import zennotec.dailydatausage.models.UsageItem;
import zennotec.dailydatausage.models.UsagePeriod;
import zennotec.dailydatausage.models.UsageRecord;

import com.google.gson.Gson;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The Integer parameters passed to execute are ignored; the period list and the period code come
 * through the constructor.
 */
public class CachingUsageTask extends AsyncTask<Integer, Integer, List<UsageItem>> {
    private final WeakReference<Context> contextRef;
    private final WeakReference<RingProgressBar> progressBarRef;
    private final WeakReference<View> viewRef;
    /**
     * Cache file picked in onPreExecute from period; it is only used to create prefsEditor.
     */
    private SharedPreferences usagePrefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * SIM settings written by SimInfoStore.saveSimInfo; null until onPreExecute runs.
     */
    private SharedPreferences prefs;
    /**
     * Each entry's name is also the key its cached JSON is stored under.
     */
    private List<UsagePeriod> queries;
    /**
     * 1, 2, 3 and 4 select the daily, weekly, monthly and yearly cache files; any other value
     * falls back to the daily file.
     */
    private int period;

    /**
     * Only stores references; preferences are opened later in onPreExecute, on the UI thread.
     */
    public CachingUsageTask(View fragmentView, Context context, RingProgressBar progressBar, List<UsagePeriod> queries, int period) {
        this.progressBarRef = new WeakReference<>(progressBar);
        this.viewRef = new WeakReference<>(fragmentView);
        this.contextRef = new WeakReference<>(context);
        this.queries = queries;
        this.period = period;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public List<UsageItem> doInBackground(Integer... integers) {
        //Can't access view in background thread. Only edit or get data from view in onPreExecute or onPostExecute.
        Boolean is_multiple_sim = prefs.getBoolean("IsDualSim", false);
        // If saveSimInfo never stored the IDs, both are null and are passed as they are to
        // queryMobileUsage; the dual flag defaults to false, so then only SIM one is queried.
        String imsi_sim_one = prefs.getString("ImsiSimOne", null);
        String imsi_sim_two = prefs.getString("ImsiSimTwo", null);

        //We need one ArrayList to store all of the separate usageItems and another to return it as a list of UsageItem to the UI.
        ArrayList<UsageRecord> usageList = new ArrayList<>();   //usageList is defined for easy conversion of usage records into UsageItem.
        // Stays empty if anything below throws before the formatting pass, and onPostExecute then
        // binds an empty list.
        ArrayList<UsageItem> usage = new ArrayList<>();
        try {
            //Create network stats manager instance
            NetworkStatsManager networkStatsManager = (NetworkStatsManager) contextRef.get().getSystemService(Context.NETWORK_STATS_SERVICE);
            int queryCount = queries.size();
            // The SIM mode is decided once for all periods; the dual branch adds a third query per
            // period for SIM two.
            if (is_multiple_sim) {
                for (int i = 0; i < queryCount; i++) {
                    //Calculate percentage progress for UI
                    publishProgress((i * 100) / queryCount);
                    UsageRecord singleUsage = new UsageRecord();
                    // Wi-Fi and each SIM are queried with the same start and end times of the
                    // current period.
                    TrafficTotals usageObj = DataUsageQuery.queryWifiUsage(queries.get(i).getStartTime(), queries.get(i).getEndTime(), networkStatsManager);
                    singleUsage.setWifiReceived(usageObj.getReceived());
                    singleUsage.setWifiSent(usageObj.getSent());
                    usageObj = DataUsageQuery.queryMobileUsage(queries.get(i).getStartTime(), queries.get(i).getEndTime(), imsi_sim_one, networkStatsManager);
                    singleUsage.setSimOneReceived(usageObj.getReceived());
                    singleUsage.setSimOneSent(usageObj.getSent());
                    usageObj = DataUsageQuery.queryMobileUsage(queries.get(i).getStartTime(), queries.get(i).getEndTime(), imsi_sim_two, networkStatsManager);
                    singleUsage.setSimTwoReceived(usageObj.getReceived());
                    singleUsage.setSimTwoSent(usageObj.getSent());
                    singleUsage.setName(queries.get(i).getName());
                    usageList.add(singleUsage);
                }
            } else {
                for (int i = 0; i < queryCount; i++) {
                    //Calculate percentage progress for UI
                    publishProgress((i * 100) / queryCount);
                    UsageRecord singleUsage = new UsageRecord();
                    TrafficTotals usageObj = DataUsageQuery.queryWifiUsage(queries.get(i).getStartTime(), queries.get(i).getEndTime(), networkStatsManager);
                    singleUsage.setWifiReceived(usageObj.getReceived());
                    singleUsage.setWifiSent(usageObj.getSent());
                    usageObj = DataUsageQuery.queryMobileUsage(queries.get(i).getStartTime(), queries.get(i).getEndTime(), imsi_sim_one, networkStatsManager);
                    singleUsage.setSimOneReceived(usageObj.getReceived());
                    singleUsage.setSimOneSent(usageObj.getSent());
                    singleUsage.setName(queries.get(i).getName());
                    usageList.add(singleUsage);
                }
            }
            // i walks queries in step with usageList, which holds one record per query in the same
            // order; two periods with the same name share a key and the later one wins.
            int i = 0;
            for (UsageRecord usage_item : usageList) {
                // The raw byte counts are serialised, not the formatted strings built below.
                prefsEditor.putString(queries.get(i).getName(), new Gson().toJson(usage_item));
                i++;
            }
            // One apply commits all periods together, and it is only reached when every query
            // succeeded.
            prefsEditor.apply();
            // Totals are summed from raw bytes before formatting, e.g. 1500 received and 500 sent
            // are formatted as one value of 2000 bytes.
            for (UsageRecord usage_item : usageList) {
                UsageItem usageItem = new UsageItem();
                usageItem.setName(usage_item.getName());
                usageItem.setSimOneReceived(DataFormatter.formatBytes(usage_item.getSimOneReceived()));
                usageItem.setSimOneSent(DataFormatter.formatBytes(usage_item.getSimOneSent()));
                usageItem.setSimOneTotal(DataFormatter.formatBytes(usage_item.getSimOneReceived() + usage_item.getSimOneSent()));
                usageItem.setWifiReceived(DataFormatter.formatBytes(usage_item.getWifiReceived()));
                usageItem.setWifiSent(DataFormatter.formatBytes(usage_item.getWifiSent()));
                usageItem.setWifiTotal((DataFormatter.formatBytes(usage_item.getWifiReceived() + usage_item.getWifiSent())));
                // Single-SIM rows leave the SIM two fields at whatever UsageItem holds by default.
                if (is_multiple_sim) {
                    usageItem.setSimTwoReceived(DataFormatter.formatBytes(usage_item.getSimTwoReceived()));
                    usageItem.setSimTwoSent(DataFormatter.formatBytes(usage_item.getSimTwoSent()));
                    usageItem.setSimTwoTotal(DataFormatter.formatBytes(usage_item.getSimTwoReceived() + usage_item.getSimTwoSent()));
                }
                usage.add(usageItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return usage;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onPostExecute(List<UsageItem> result) {
        try {
            // If either weak reference was cleared, nothing is shown and the result is dropped.
            if (viewRef.get() != null && progressBarRef.get() != null) {
                //hide main progress bar and show usage list view
                viewRef.get().findViewById(R.id.data_usage_recyclerView).setVisibility(View.VISIBLE);
                viewRef.get().setVisibility(View.VISIBLE);
                progressBarRef.get().setVisibility(View.GONE);
                // Binding happens after the list has been made visible again.
                UsageListBinder.bind(viewRef.get(), result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPostExecute(result);
    }

    //We can publish something to UI using onProgressUpdate method from background
    @Override
    public void onProgressUpdate(Integer... progress) {
        // Only the first published value is used; it is the integer percentage computed in
        // doInBackground.
        if (progressBarRef.get() != null)
            progressBarRef.get().setProgress(progress[0]);
        super.onProgressUpdate(progress[0]);
    }

    /**
     * Runs on the UI thread before doInBackground and dereferences the weak references without
     * null checks, so the views and context must still exist when execute is called.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onPreExecute() {
        //make the progress bar visible and hide the usage list
        progressBarRef.get().setVisibility(View.VISIBLE);
        progressBarRef.get().setProgress(0);
        viewRef.get().findViewById(R.id.data_usage_recyclerView).setVisibility(View.GONE);
        Context context = contextRef.get();
        prefs = context.getSharedPreferences("MultipleSim", Context.MODE_PRIVATE);
        if (period == 1) {
            usagePrefs = context.getSharedPreferences("DailyUsage", Context.MODE_PRIVATE);
        } else if (period == 2) {
            usagePrefs = context.getSharedPreferences("WeeklyUsage", Context.MODE_PRIVATE);
        } else if (period == 3) {
            usagePrefs = context.getSharedPreferences("MonthlyUsage", Context.MODE_PRIVATE);
        } else if (period == 4) {
            usagePrefs = context.getSharedPreferences("YearlyUsage", Context.MODE_PRIVATE);
        } else {
            usagePrefs = context.getSharedPreferences("DailyUsage", Context.MODE_PRIVATE);
        }
        // The editor is created here and then filled and applied from the background thread in
        // doInBackground.
        prefsEditor = usagePrefs.edit();
        super.onPreExecute();
    }
}
