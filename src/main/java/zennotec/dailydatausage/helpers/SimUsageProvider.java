/*
 * Builds the DateRanges and named UsagePeriod lists the screens query, all on the device's default
 * time zone. midnight, startOfWeek and startOfMonth give the start of the current day, week or
 * month. periods then steps that Calendar back one field at a time, and each period ends where the
 * later one begins. Every call builds fresh Calendars, so results never share state.
 */
package zennotec.dailydatausage.helpers;

import android.content.Context;

import zennotec.dailydatausage.R;
import zennotec.dailydatausage.models.DateRange;
import zennotec.dailydatausage.models.UsagePeriod;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The time spans the screens query. Each range ends now; each list of periods starts with the
 * current one, which ends now, and goes back one whole period at a time.
 */
public class SimUsageProvider {

    public static DateRange getLastHour(Context context) {
        return hoursBack(1);
    }

    public static DateRange getLastTwelveHours(Context context) {
        return hoursBack(12);
    }

    public static DateRange getToday(Context context) {
        return new DateRange(midnight(), Calendar.getInstance());
    }

    /**
     * Midnight yesterday to midnight today, so it never includes any of the current day.
     */
    public static DateRange getYesterday(Context context) {
        Calendar start = midnight();
        start.add(Calendar.DATE, -1);
        return new DateRange(start, midnight());
    }

    public static DateRange getWeek(Context context) {
        return new DateRange(startOfWeek(), Calendar.getInstance());
    }

    public static DateRange getMonth(Context context) {
        return new DateRange(startOfMonth(), Calendar.getInstance());
    }

    /**
     * From the epoch, 1 January 1970 UTC, to now.
     */
    public static DateRange getAllTime(Context context) {
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(0);
        return new DateRange(start, Calendar.getInstance());
    }

    /**
     * One period a day, index 0 today, named by date as "dd-MMM-yyyy".
     */
    public static List<UsagePeriod> getDailyUsage(int days, Context context) {
        // On a Wednesday at 15:00 with days 7: index 0 runs from Wednesday 00:00 to 15:00, index 1
        // from Tuesday 00:00 to Wednesday 00:00, and index 6 is the Thursday before. Month names
        // follow the default locale.
        return periods(midnight(), Calendar.DATE, days, new SimpleDateFormat("dd-MMM-yyyy"), null);
    }

    /**
     * Five weeks, index 0 this week and index 4 four weeks ago.
     */
    public static List<UsagePeriod> getWeeklyUsage(Context context) {
        // The count comes from names.length, so five names give five periods.
        String[] names = {context.getString(R.string.this_week), context.getString(R.string.last_week), context.getString(R.string.two_week_ago), context.getString(R.string.three_week_ago), context.getString(R.string.four_week_ago)};
        return periods(startOfWeek(), Calendar.WEEK_OF_YEAR, names.length, null, names);
    }

    /**
     * The twelve months up to this one, index 0 this month, named as "MMM yyyy".
     */
    public static List<UsagePeriod> getMonthlyUsage(Context context) {
        return periods(startOfMonth(), Calendar.MONTH, 12, new SimpleDateFormat("MMM yyyy"), null);
    }

    /**
     * The five years up to this one, index 0 this year, named as "yyyy".
     */
    public static List<UsagePeriod> getYearlyUsage(Context context) {
        Calendar start = startOfMonth();
        // Moving the month start to January gives 1 January of this year at 00:00.
        start.set(Calendar.MONTH, Calendar.JANUARY);
        return periods(start, Calendar.YEAR, 5, new SimpleDateFormat("yyyy"), null);
    }

    /**
     * count periods of one field each, from start back; each ends where the later one starts.
     * A period is named by names, or else by format over its start.
     */
    private static List<UsagePeriod> periods(Calendar start, int field, int count, DateFormat format, String[] names) {
        List<UsagePeriod> periods = new ArrayList<>();
        // Only the first period ends now; each later one ends where the period before it in the
        // list starts.
        long end = System.currentTimeMillis();
        for (int i = 0; i < count; i++) {
            // When names is given, it must hold at least count entries.
            String name = names != null ? names[i] : format.format(start.getTime());
            periods.add(new UsagePeriod(name, start.getTimeInMillis(), end));
            end = start.getTimeInMillis();
            // Moves start itself back, so the Calendar passed in is changed; for months from 1
            // March, the periods are 1 March to now, then 1 February to 1 March.
            start.add(field, -1);
        }
        return periods;
    }

    private static DateRange hoursBack(int hours) {
        Calendar start = Calendar.getInstance();
        // Adding to HOUR_OF_DAY rolls into the day before: at 00:30, twelve hours back is 12:30
        // yesterday.
        start.add(Calendar.HOUR_OF_DAY, -hours);
        return new DateRange(start, Calendar.getInstance());
    }

    private static Calendar midnight() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private static Calendar startOfWeek() {
        Calendar calendar = midnight();
        // Uses the locale's first day of the week: on a Wednesday with Sunday first, it moves back
        // to that Sunday at 00:00.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        return calendar;
    }

    private static Calendar startOfMonth() {
        Calendar calendar = midnight();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar;
    }
}
