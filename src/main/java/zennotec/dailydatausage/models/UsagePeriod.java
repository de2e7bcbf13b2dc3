/*
 * Immutable name plus a start and an end in epoch milliseconds.
 */
package zennotec.dailydatausage.models;

/**
 * A named span of time, in milliseconds, that the usage tasks query.
 */
public class UsagePeriod {
    private final String name;
    private final long startTime;
    private final long endTime;

    /**
     * Nothing checks that start comes before end; SimUsageProvider builds them in that order.
     */
    public UsagePeriod(String name, long startTime, long endTime) {
        this.name = name;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getName() {
        return name;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
