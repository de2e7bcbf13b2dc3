package zennotec.dailydatausage.models;

/**
 * Received and sent bytes of one network over one period.
 */
public class TrafficTotals {
    private final long received;
    private final long sent;

    public TrafficTotals(long received, long sent) {
        this.received = received;
        this.sent = sent;
    }

    public long getReceived() {
        return received;
    }

    public long getSent() {
        return sent;
    }
}
