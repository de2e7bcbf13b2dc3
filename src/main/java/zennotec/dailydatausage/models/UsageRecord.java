/*
 * Mutable holder of one period's byte counts, kept as raw numbers.
 */
package zennotec.dailydatausage.models;

/**
 * Raw bytes of one period on Wi-Fi and each SIM, as cached in JSON by CachingUsageTask.
 */
public class UsageRecord {
    private String name;
    /**
     * Received and sent are kept apart with no total, unlike UsageItem, so totals must be added up
     * when a row is built.
     */
    private long wifiReceived;
    private long wifiSent;
    private long simOneReceived;
    private long simOneSent;
    /**
     * If never set, these read 0; unlike UsageItem, there is no null to mark a missing SIM two.
     */
    private long simTwoReceived;
    private long simTwoSent;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getWifiReceived() {
        return wifiReceived;
    }

    public void setWifiReceived(long wifiReceived) {
        this.wifiReceived = wifiReceived;
    }

    public long getWifiSent() {
        return wifiSent;
    }

    public void setWifiSent(long wifiSent) {
        this.wifiSent = wifiSent;
    }

    public long getSimOneReceived() {
        return simOneReceived;
    }

    public void setSimOneReceived(long simOneReceived) {
        this.simOneReceived = simOneReceived;
    }

    public long getSimOneSent() {
        return simOneSent;
    }

    public void setSimOneSent(long simOneSent) {
        this.simOneSent = simOneSent;
    }

    public long getSimTwoReceived() {
        return simTwoReceived;
    }

    public void setSimTwoReceived(long simTwoReceived) {
        this.simTwoReceived = simTwoReceived;
    }

    public long getSimTwoSent() {
        return simTwoSent;
    }

    public void setSimTwoSent(long simTwoSent) {
        this.simTwoSent = simTwoSent;
    }
}
