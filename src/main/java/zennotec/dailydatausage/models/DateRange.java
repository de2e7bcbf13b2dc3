/*
 * Pairs a start Calendar with an end Calendar.
 */
package zennotec.dailydatausage.models;

import java.util.Calendar;

/**
 * A span of time from start to end. The default range starts and ends now.
 */
public class DateRange {
    private Calendar start;
    private Calendar end;

    public DateRange() {
        this(Calendar.getInstance(), Calendar.getInstance());
    }

    public DateRange(Calendar start, Calendar end) {
        // The Calendars are stored as given, so changing one later changes the range.
        this.start = start;
        this.end = end;
    }

    public Calendar getStart() {
        return start;
    }

    public Calendar getEnd() {
        return end;
    }
}
