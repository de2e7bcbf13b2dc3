/*
 * Every public query runs through sumBuckets, which asks NetworkStatsManager for the summary of
 * one network type and splits its bytes into four sums by app state. The Wi-Fi and mobile queries
 * fold those four sums into received and sent totals, while queryNetworkUsage keeps all four
 * apart.
 */
package zennotec.dailydatausage.helpers;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.net.ConnectivityManager;
import android.os.RemoteException;

import zennotec.dailydatausage.models.NetworkUsage;
import zennotec.dailydatausage.models.TrafficTotals;
import zennotec.dailydatausage.models.UsagePeriod;

/**
 * Sums the summary buckets of one network over a time range. On mobile networks a subscriber id
 * picks the SIM. A query that fails with a RemoteException counts as no usage.
 */
public class DataUsageQuery {
    public static TrafficTotals queryWifiUsage(long start, long end, NetworkStatsManager manager) {
        // Wi-Fi needs no subscriber, so none is passed.
        return totals(sumBuckets(ConnectivityManager.TYPE_WIFI, null, start, end, manager));
    }

    public static TrafficTotals queryMobileUsage(long start, long end, String subscriberId, NetworkStatsManager manager) {
        return totals(sumBuckets(ConnectivityManager.TYPE_MOBILE, subscriberId, start, end, manager));
    }

    /**
     * Foreground buckets add to the foreground figures and all others to the background ones.
     * period names the caller's list and does not change the query.
     */
    public static NetworkUsage queryNetworkUsage(int networkType, UsagePeriod query, int period, NetworkStatsManager manager, String subscriberId) {
        long[] sums = sumBuckets(networkType, subscriberId, query.getStartTime(), query.getEndTime(), manager);
        return new NetworkUsage(sums[0], sums[1], sums[2], sums[3]);
    }

    private static TrafficTotals totals(long[] sums) {
        // Foreground and background are merged: 100 foreground and 50 background received bytes
        // give 150 received.
        return new TrafficTotals(sums[0] + sums[2], sums[1] + sums[3]);
    }

    /**
     * Returns foreground received, foreground sent, background received and background sent.
     */
    private static long[] sumBuckets(int networkType, String subscriberId, long start, long end, NetworkStatsManager manager) {
        // Starts at zero, which is also what a failed query returns.
        long[] sums = new long[4];
        NetworkStats stats;
        try {
            // Only RemoteException is caught; anything else this call throws reaches the caller.
            stats = manager.querySummary(networkType, subscriberId, start, end);
        } catch (RemoteException e) {
            e.printStackTrace();
            return sums;
        }
        // One Bucket is reused; each getNextBucket call overwrites its fields.
        NetworkStats.Bucket bucket = new NetworkStats.Bucket();
        while (stats.hasNextBucket()) {
            stats.getNextBucket(bucket);
            // Any state other than foreground, such as background or the all-states default, goes
            // to slots 2 and 3.
            int offset = bucket.getState() == NetworkStats.Bucket.STATE_FOREGROUND ? 0 : 2;
            sums[offset] += bucket.getRxBytes();
            sums[offset + 1] += bucket.getTxBytes();
        }
        stats.close();
        return sums;
    }
}
