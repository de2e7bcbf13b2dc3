/*
 * Sets both DataUsage counts in one call; the inherited setters still allow later changes.
 */
package zennotec.dailydatausage.models;

/**
 * Received and sent bytes of one network over one period, as DataUsageQuery sums them.
 */
public class TrafficTotals extends DataUsage {

    public TrafficTotals(long received, long sent) {
        setReceived(received);
        setSent(sent);
    }
}
