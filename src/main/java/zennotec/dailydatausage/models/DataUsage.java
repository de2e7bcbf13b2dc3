/*
 * Holds received and sent byte counts, both 0 until set.
 */
package zennotec.dailydatausage.models;

public class DataUsage {
    private long received;
    private long sent;

    public long getReceived() {
        return received;
    }

    public void setReceived(long received) {
        this.received = received;
    }

    public long getSent() {
        return sent;
    }

    public void setSent(long sent) {
        this.sent = sent;
    }
}
