/*
 * Queries Wi-Fi and mobile usage for a list of periods in the background and binds formatted rows,
 * checking for cancellation before each period and caching nothing. onPreExecute opens the
 * "MultipleSim" preferences that doInBackground reads first and shows the progress bar;
 * onPostExecute hides it, binds the rows and drops the period list. After cancel(), AsyncTask
 * hands the result to onCancelled instead of onPostExecute, so a partly built list is not bound by
 * this class.
 */
package zennotec.dailydatausage.helpers;

import android.annotation.SuppressLint;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.RequiresApi;

import zennotec.dailydatausage.models.TrafficTotals;
import zennotec.dailydatausage.models.UsageItem;
import zennotec.dailydatausage.models.UsagePeriod;
import zennotec.dailydatausage.models.UsageRecord;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * No progress values are published; the bar is only shown and hidden.
 */
public class CancellableUsageTask extends AsyncTask<Integer, Integer, List<UsageItem>> {
    private final WeakReference<Context> contextRef;
    private final WeakReference<ProgressBar> progressBarRef;
    private final WeakReference<View> viewRef;
    /**
     * Reused for each period's record and set to null once results are bound.
     */
    private UsageRecord currentUsage;
    private SharedPreferences prefs;
    private List<UsagePeriod> queries;

    /**
     * Stores references only; preferences are read later in onPreExecute.
     */
    public CancellableUsageTask(View fragmentView, Context context, ProgressBar progressBar, List<UsagePeriod> queries) {
        this.contextRef = new WeakReference<>(context);
        this.progressBarRef = new WeakReference<>(progressBar);
        this.viewRef = new WeakReference<>(fragmentView);
        this.queries = queries;
    }

    @SuppressLint("WrongConstant")
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public List<UsageItem> doInBackground(Integer... integers) {
        //Can't access view in background thread. Only edit or get data from view in onPreExecute or onPostExecute.
        //Get information about multiple sim
        Boolean is_multiple_sim = prefs.getBoolean("IsDualSim", false);
        // Null when no IDs were stored; they are passed unchanged to queryMobileUsage.
        String imsi_sim_one = prefs.getString("ImsiSimOne", null);
        String imsi_sim_two = prefs.getString("ImsiSimTwo", null);

        //Create network stats manager instance
        NetworkStatsManager networkStatsManager = (NetworkStatsManager) contextRef.get().getSystemService(Context.NETWORK_STATS_SERVICE);
        List<UsageRecord> usageList = new ArrayList<>();
        int queryCount = queries.size();
        List<UsageItem> usage = new ArrayList<>();
        try {
            if (is_multiple_sim) {
                // The flag is checked only between periods, so a query already running finishes
                // first: with 5 periods and a cancel during the third, three records are
                // collected.
                for (int i = 0; i < queryCount && !isCancelled(); i++) {
                    currentUsage = new UsageRecord();
                    TrafficTotals usageObj = DataUsageQuery.queryWifiUsage(queries.get(i).getStartTime(), queries.get(i).getEndTime(), networkStatsManager);
                    currentUsage.setWifiReceived(usageObj.getReceived());
                    currentUsage.setWifiSent(usageObj.getSent());
                    usageObj = DataUsageQuery.queryMobileUsage(queries.get(i).getStartTime(), queries.get(i).getEndTime(), imsi_sim_one, networkStatsManager);
                    currentUsage.setSimOneReceived(usageObj.getReceived());
                    currentUsage.setSimOneSent(usageObj.getSent());
                    usageObj = DataUsageQuery.queryMobileUsage(queries.get(i).getStartTime(), queries.get(i).getEndTime(), imsi_sim_two, networkStatsManager);
                    currentUsage.setSimTwoReceived(usageObj.getReceived());
                    currentUsage.setSimTwoSent(usageObj.getSent());
                    currentUsage.setName(queries.get(i).getName());
                    usageList.add(currentUsage);
                }
            } else {
                for (int i = 0; i < queryCount && !isCancelled(); i++) {
                    currentUsage = new UsageRecord();
                    TrafficTotals usageObj = DataUsageQuery.queryWifiUsage(queries.get(i).getStartTime(), queries.get(i).getEndTime(), networkStatsManager);
                    currentUsage.setWifiReceived(usageObj.getReceived());
                    currentUsage.setWifiSent(usageObj.getSent());
                    usageObj = DataUsageQuery.queryMobileUsage(queries.get(i).getStartTime(), queries.get(i).getEndTime(), imsi_sim_one, networkStatsManager);
                    currentUsage.setSimOneReceived(usageObj.getReceived());
                    currentUsage.setSimOneSent(usageObj.getSent());
                    currentUsage.setName(queries.get(i).getName());
                    usageList.add(currentUsage);
                }
            }
            // Formats whatever records were collected; totals are summed from raw bytes before
            // formatting.
            for (UsageRecord usage_item : usageList) {
                UsageItem usageItem = new UsageItem();
                usageItem.setName(usage_item.getName());
                usageItem.setSimOneReceived(DataFormatter.formatBytes(usage_item.getSimOneReceived()));
                usageItem.setSimOneSent(DataFormatter.formatBytes(usage_item.getSimOneSent()));
                usageItem.setSimOneTotal(DataFormatter.formatBytes(usage_item.getSimOneReceived() + usage_item.getSimOneSent()));
                usageItem.setWifiReceived(DataFormatter.formatBytes(usage_item.getWifiReceived()));
                usageItem.setWifiSent(DataFormatter.formatBytes(usage_item.getWifiSent()));
                usageItem.setWifiTotal((DataFormatter.formatBytes(usage_item.getWifiReceived() + usage_item.getWifiSent())));
                // SIM two fields are filled only in dual mode and otherwise keep the UsageItem
                // defaults.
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
        // Nothing is bound, and the fields are not cleared, if either view was collected.
        if (viewRef.get() != null && progressBarRef.get() != null) {
            viewRef.get().setVisibility(View.VISIBLE);
            progressBarRef.get().setVisibility(View.GONE);
            UsageListBinder.bind(viewRef.get(), result);
            // Clearing these lets the period list and last record be collected while the task
            // object is still referenced.
            currentUsage = null;
            queries = null;
        }
        // The base implementation does nothing, so passing null instead of the result has no
        // effect.
        super.onPostExecute(null);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onPreExecute() {
        // Must be set here because doInBackground reads it before anything else.
        prefs = contextRef.get().getSharedPreferences("MultipleSim", Context.MODE_PRIVATE);
        // No null check: the progress bar and context must still exist when execute is called.
        progressBarRef.get().setVisibility(View.VISIBLE);
        super.onPreExecute();
    }
}
