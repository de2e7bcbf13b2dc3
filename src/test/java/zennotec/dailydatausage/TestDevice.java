/*
 * Gives every test a controllable phone through static helpers over Robolectric shadows and the
 * fake device classes. install resets the shared task queue, routes AsyncTask execution into it
 * and returns the usage store, so it comes first in each test. setUpPhone then grants phone state
 * and usage access, inserts SIMs and stores their info, so it must come before the screen under
 * test is built. After that, runTasks, runNextTask and idle decide when queued work and
 * main-thread posts run, and rows reads what the usage list shows.
 */
package zennotec.dailydatausage;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.Process;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import device.DeviceNetworkStats;
import device.DeviceSubscriberIds;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowTelephonyManager;

import zennotec.dailydatausage.helpers.SimInfoStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the phone for the tests and the start: its SIMs, its grants and its recorded usage. The
 * app's AsyncTasks wait in a queue until runTasks runs them.
 */
public class TestDevice {
    public static final String IMSI_ONE = "310260000000001";
    public static final String IMSI_TWO = "310260000000002";
    public static final int APP_UID = 10123;
    /**
     * Static and shared by every test; install clears it, and tasks run oldest first.
     */
    private static final List<Runnable> pending = new ArrayList<>();

    public static DeviceNetworkStats install() {
        pending.clear();
        // Execution no longer happens at once: each AsyncTask's work waits here until runTasks or
        // runNextTask runs it on the test thread.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable runnable) {
                pending.add(runnable);
            }
        });
        return DeviceNetworkStats.install();
    }

    /**
     * Runs what the main thread has posted and each queued task, until nothing is left.
     */
    public static void runTasks() {
        // Idles first so that work the main thread posted before the first task has run; the loop
        // also runs tasks that earlier tasks queue.
        idle();
        while (!pending.isEmpty()) {
            runNextTask();
        }
    }

    public static void runNextTask() {
        // Throws if nothing is queued; idle afterwards delivers whatever the task posted back to
        // the main thread.
        pending.remove(0).run();
        idle();
    }

    /**
     * Runs what the main thread has posted, leaving queued tasks waiting.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The time hour hours after midnight, days days ago.
     */
    public static long daysAgo(int days, int hour) {
        // Example: daysAgo(2, 12) sets the time to midnight today, steps back two dates, then adds
        // 12 hours, giving noon two days ago.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DATE, -days);
        calendar.add(Calendar.HOUR_OF_DAY, hour);
        return calendar.getTimeInMillis();
    }

    /**
     * A phone with simCount SIMs whose info the phone-state grant has stored, and both grants.
     */
    public static void setUpPhone(int simCount) {
        grantPhoneState();
        setUsageAccess(true);
        insertSims(simCount);
        // Runs last, so it stores the info of the SIMs just inserted under the phone-state grant.
        SimInfoStore.saveSimInfo(app());
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantPhoneState() {
        shadowOf(app()).grantPermissions("android.permission.READ_PHONE_STATE");
    }

    public static void setUsageAccess(boolean allowed) {
        AppOpsManager appOpsManager = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
        // Set for this process's uid and package; a denial is MODE_IGNORED.
        shadowOf(appOpsManager).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app().getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    /**
     * simCount ready SIMs, carrier "Carrier 1" with IMSI_ONE in slot 0 and "Carrier 2" with
     * IMSI_TWO in slot 1.
     */
    public static void insertSims(int simCount) {
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE));
        ShadowSubscriptionManager subscriptions = shadowOf((SubscriptionManager) app().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE));
        telephony.setPhoneCount(simCount);
        // The default subscriber id is IMSI_ONE whatever the SIM count.
        telephony.setSubscriberId(IMSI_ONE);
        String[] imsis = {IMSI_ONE, IMSI_TWO};
        Map<Integer, String> imsiBySubscription = new HashMap<>();
        List<SubscriptionInfo> infos = new ArrayList<>();
        for (int slot = 0; slot < simCount; slot++) {
            telephony.setSimState(slot, TelephonyManager.SIM_STATE_READY);
            // Subscription ids start at 1 for slot 0; DeviceSubscriberIds maps each id to its
            // IMSI.
            imsiBySubscription.put(slot + 1, imsis[slot]);
            infos.add(ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(slot + 1).setSimSlotIndex(slot).setDisplayName("Carrier " + (slot + 1)).buildSubscriptionInfo());
        }
        subscriptions.setActiveSubscriptionInfoList(infos);
        DeviceSubscriberIds.install(imsiBySubscription);
    }

    /**
     * The texts of each row bound to the view's usage list: name, Wi-Fi, SIM one and, where
     * shown, SIM two.
     */
    public static List<List<String>> rows(View view) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.data_usage_recyclerView);
        List<List<String>> rows = new ArrayList<>();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // A fresh holder is made and bound for each position, so every row is read, whether it
            // is on screen or not.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(recyclerView, 0);
            adapter.bindViewHolder(holder, i);
            List<String> texts = new ArrayList<>();
            ViewGroup row = (ViewGroup) holder.itemView;
            for (int child = 0; child < row.getChildCount(); child++) {
                // Hidden texts are left out, so a one-SIM row has three texts and a two-SIM row
                // has four.
                if (row.getChildAt(child).getVisibility() == View.VISIBLE) {
                    texts.add(((TextView) row.getChildAt(child)).getText().toString());
                }
            }
            rows.add(texts);
        }
        return rows;
    }
}
