/*
 * Immutable holder of four byte sums for one period.
 */
package zennotec.dailydatausage.models;

/**
 * Bytes of one network over one period, split by whether the app using them was in the
 * foreground.
 */
public class NetworkUsage {
    private final long foregroundReceived;
    private final long foregroundSent;
    private final long backgroundReceived;
    private final long backgroundSent;

    /**
     * The arguments follow the order in which DataUsageQuery.sumBuckets fills them: foreground
     * received, foreground sent, background received, background sent; swapping two moves bytes
     * into the wrong figure.
     */
    public NetworkUsage(long foregroundReceived, long foregroundSent, long backgroundReceived, long backgroundSent) {
        this.foregroundReceived = foregroundReceived;
        this.foregroundSent = foregroundSent;
        this.backgroundReceived = backgroundReceived;
        this.backgroundSent = backgroundSent;
    }

    public long getForegroundReceived() {
        return foregroundReceived;
    }

    public long getForegroundSent() {
        return foregroundSent;
    }

    public long getBackgroundReceived() {
        return backgroundReceived;
    }

    public long getBackgroundSent() {
        return backgroundSent;
    }
}
