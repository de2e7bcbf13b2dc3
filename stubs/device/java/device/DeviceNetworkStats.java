/*
 * Stand-in for the device's network statistics service ("netstats"), which Robolectric does not
 * publish. It keeps the usage that a test or the start records in memory and answers the summary
 * queries of the real NetworkStatsManager from it, filtered by network type, subscriber id and
 * time. Compiled only with the tests and the start.
 */
package device;

import android.content.Context;
import android.net.INetworkStatsService;
import android.net.INetworkStatsSession;
import android.net.NetworkStats;
import android.net.NetworkTemplate;

import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceNetworkStats {
    public static final int MOBILE = 0;
    public static final int WIFI = 1;
    // NetworkTemplate's match rules for the two network types.
    private static final int MATCH_MOBILE = 1;
    private static final int MATCH_WIFI = 4;

    private static class Usage {
        int networkType;
        String subscriberId;
        int uid;
        boolean foreground;
        long time;
        long received;
        long sent;
    }

    private final List<Usage> usages = new CopyOnWriteArrayList<>();

    /**
     * Publishes a new, empty service under Context.NETWORK_STATS_SERVICE.
     */
    public static DeviceNetworkStats install() {
        final DeviceNetworkStats stats = new DeviceNetworkStats();
        final INetworkStatsSession session = (INetworkStatsSession) proxy(INetworkStatsSession.class, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                // Only getSummaryForAllUid is answered; its includeTags argument is ignored, every
                // entry gets tag 0, and any other session call returns null.
                return method.getName().equals("getSummaryForAllUid") ? stats.summary((NetworkTemplate) args[0], (Long) args[1], (Long) args[2]) : null;
            }
        });
        INetworkStatsService service = (INetworkStatsService) proxy(INetworkStatsService.class, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                // Every other call on the service returns null, where the real netstats service
                // answers it.
                return method.getName().equals("openSessionForUsageStats") ? session : null;
            }
        });
        ShadowServiceManager.addBinderService(Context.NETWORK_STATS_SERVICE, INetworkStatsService.class, service);
        return stats;
    }

    /**
     * Records bytes that app uid moved at time on a network; subscriberId is the SIM's IMSI on
     * mobile and null on Wi-Fi.
     */
    public void record(int networkType, String subscriberId, int uid, boolean foreground, long time, long received, long sent) {
        Usage usage = new Usage();
        usage.networkType = networkType;
        usage.subscriberId = subscriberId;
        usage.uid = uid;
        usage.foreground = foreground;
        usage.time = time;
        usage.received = received;
        usage.sent = sent;
        usages.add(usage);
    }

    /**
     * The usage from start up to end on the template's network, one entry a record: set 1 for
     * foreground use, 0 for background.
     */
    private NetworkStats summary(NetworkTemplate template, long start, long end) {
        NetworkStats stats = new NetworkStats(end, usages.size());
        for (Usage usage : usages) {
            int matchRule = usage.networkType == WIFI ? MATCH_WIFI : MATCH_MOBILE;
            boolean subscriberMatches = template.getSubscriberIds().isEmpty() || template.getSubscriberIds().contains(usage.subscriberId);
            if (template.getMatchRule() == matchRule && subscriberMatches && usage.time >= start && usage.time < end) {
                stats = stats.insertEntry(usage.networkType == WIFI ? "wlan0" : "rmnet0", usage.uid, usage.foreground ? 1 : 0, 0, usage.received, 1, usage.sent, 1, 0);
            }
        }
        return stats;
    }

    private static Object proxy(Class<?> type, InvocationHandler handler) {
        return Proxy.newProxyInstance(DeviceNetworkStats.class.getClassLoader(), new Class<?>[]{type}, handler);
    }
}
