/*
 * Queries one period's Wi-Fi and mobile usage in the background, where
 * DataUsageQuery.queryNetworkUsage returns foreground and background counts that are summed per
 * direction, and binds the result as a single row. onPreExecute opens the "MultipleSim"
 * preferences, hides the list and shows the progress bar; doInBackground reads the SIM mode and
 * IDs from those preferences; onPostExecute restores the list, binds the row and clears its
 * fields. No progress values are published.
 */
package zennotec.dailydatausage.helpers;

import android.annotation.SuppressLint;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.RequiresApi;

import zennotec.dailydatausage.R;
import zennotec.dailydatausage.models.NetworkUsage;
import zennotec.dailydatausage.models.UsageItem;
import zennotec.dailydatausage.models.UsagePeriod;
import zennotec.dailydatausage.models.UsageRecord;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The Integer parameters passed to execute are ignored; the period and its code come through the
 * constructor.
 */
public class SingleUsageTask extends AsyncTask<Integer, Integer, List<UsageItem>> {
    private final WeakReference<Context> contextRef;
    private final WeakReference<ProgressBar> progressBarRef;
    private final WeakReference<View> viewRef;
    /**
     * Holds at most one record; kept as a field and cleared after binding.
     */
    private List<UsageRecord> usageList;
    private SharedPreferences prefs;
    private UsagePeriod query;
    /**
     * Passed together with the query on every queryNetworkUsage call.
     */
    private int period;

    /**
     * Stores references only; preferences are opened in onPreExecute.
     */
    public SingleUsageTask(View fragmentView, Context context, ProgressBar progressBar, UsagePeriod query, int period) {
        this.contextRef = new WeakReference<>(context);
        this.progressBarRef = new WeakReference<>(progressBar);
        this.viewRef = new WeakReference<>(fragmentView);
        this.query = query;
        this.period = period;
    }

    @SuppressLint("WrongConstant")
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public List<UsageItem> doInBackground(Integer... integers) {
        //Can't access view in background thread. Only edit or get data from view in onPreExecute or onPostExecute.
        //Get information about multiple sim
        Boolean is_multiple_sim = prefs.getBoolean("IsDualSim", false);
        // Null when no IDs were stored, and passed as they are as the subscriber for the mobile
        // queries.
        String imsi_sim_one = prefs.getString("ImsiSimOne", null);
        String imsi_sim_two = prefs.getString("ImsiSimTwo", null);

        //Create network stats manager instance
        NetworkStatsManager networkStatsManager = (NetworkStatsManager) contextRef.get().getSystemService(Context.NETWORK_STATS_SERVICE);
        usageList = new ArrayList<>();
        List<UsageItem> usage = new ArrayList<>();
        try {
            UsageRecord singleUsage;
            // Dual mode adds a third query for SIM two with its own subscriber ID.
            if (is_multiple_sim) {
                singleUsage = new UsageRecord();
                // The Wi-Fi query passes null as the subscriber, while the mobile queries pass a
                // stored ID.
                NetworkUsage usageObj = DataUsageQuery.queryNetworkUsage(ConnectivityManager.TYPE_WIFI, query, period, networkStatsManager, null);
                // Each direction sums both parts, e.g. 300 background and 700 foreground bytes
                // give 1000 bytes received.
                singleUsage.setWifiReceived(usageObj.getBackgroundReceived()+usageObj.getForegroundReceived());
                singleUsage.setWifiSent(usageObj.getForegroundSent()+usageObj.getBackgroundSent());
                usageObj = DataUsageQuery.queryNetworkUsage(ConnectivityManager.TYPE_MOBILE, query, period, networkStatsManager, imsi_sim_one);
                singleUsage.setSimOneReceived(usageObj.getBackgroundReceived()+usageObj.getForegroundReceived());
                singleUsage.setSimOneSent(usageObj.getBackgroundSent()+usageObj.getForegroundSent());
                usageObj = DataUsageQuery.queryNetworkUsage(ConnectivityManager.TYPE_MOBILE, query, period, networkStatsManager, imsi_sim_two);
                singleUsage.setSimTwoReceived(usageObj.getBackgroundReceived()+usageObj.getForegroundReceived());
                singleUsage.setSimTwoSent(usageObj.getBackgroundSent()+usageObj.getForegroundSent());
                singleUsage.setName(query.getName());
                usageList.add(singleUsage);
            } else {
                singleUsage = new UsageRecord();
                NetworkUsage usageObj = DataUsageQuery.queryNetworkUsage(ConnectivityManager.TYPE_WIFI, query, period, networkStatsManager, null);
                singleUsage.setWifiReceived(usageObj.getBackgroundReceived()+usageObj.getForegroundReceived());
                singleUsage.setWifiSent(usageObj.getBackgroundSent()+usageObj.getForegroundSent());
                usageObj = DataUsageQuery.queryNetworkUsage(ConnectivityManager.TYPE_MOBILE, query, period, networkStatsManager, imsi_sim_one);
                singleUsage.setSimOneReceived(usageObj.getBackgroundReceived()+usageObj.getForegroundReceived());
                singleUsage.setSimOneSent(usageObj.getBackgroundSent()+usageObj.getForegroundSent());
                singleUsage.setName(query.getName());
                usageList.add(singleUsage);
            }
            // Runs once for the single record, or not at all if a query threw.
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
        // Empty when any query threw, since the record is added only after all its queries finish.
        return usage;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onPostExecute(List<UsageItem> result) {
        // Nothing is bound and the fields stay set if either view was collected.
        if (viewRef.get() != null && progressBarRef.get() != null) {
            viewRef.get().findViewById(R.id.data_usage_recyclerView).setVisibility(View.VISIBLE);
            progressBarRef.get().setVisibility(View.GONE);
            viewRef.get().setVisibility(View.VISIBLE);
            UsageListBinder.bind(viewRef.get(), result);
            // Dropping the record list and preferences lets them be collected while the task
            // object is still referenced.
            usageList = null;
            prefs = null;
        }
        // The base implementation is empty, so passing null instead of the result has no effect.
        super.onPostExecute(null);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onPreExecute() {
        // Must be set before doInBackground, which reads it first.
        prefs = contextRef.get().getSharedPreferences("MultipleSim", Context.MODE_PRIVATE);
        // No null checks: the view, bar and context must still exist when execute is called.
        viewRef.get().findViewById(R.id.data_usage_recyclerView).setVisibility(View.GONE);
        progressBarRef.get().setVisibility(View.VISIBLE);
        super.onPreExecute();
    }

}
