/*
 * Turns an x-axis index into a label for usage bar charts, taking the labels from a source picked
 * by the mode given at construction. The constructor prepares that source once: usage periods from
 * SimUsageProvider for modes 1, 3 and 4 and for unknown modes, fixed week names for mode 2, thirty
 * date strings for mode 5, or the caller's list for mode 6. getFormattedValue then truncates the
 * float to an int and reads that index from the source, so every x value the chart asks for must
 * fall inside it.
 */
package zennotec.dailydatausage.chart;

import android.annotation.SuppressLint;
import android.content.Context;

import zennotec.dailydatausage.R;
import zennotec.dailydatausage.helpers.SimUsageProvider;
import zennotec.dailydatausage.models.UsagePeriod;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class XAxisLabelFormatter implements IAxisValueFormatter {

    private DateFormat dateFormat;
    private String currentLabel;
    private List<UsagePeriod> periods;
    /**
     * Mode 1 is the last seven days, 2 weeks, 3 months, 4 years, 5 the last thirty days and 6 the
     * caller's labels; any other value behaves like 1.
     */
    private int mode;
    private String weekLabels[];
    private String dayLabels[];
    private List<String> labels;


    @SuppressLint("WrongConstant")
    public XAxisLabelFormatter(BarLineChartBase<?> chart, int mode, List<String> labels, Context context) {
        // The month abbreviation follows the default locale.
        this.dateFormat = new SimpleDateFormat("dd-MMM");
        this.mode = mode;
        this.labels=labels;

        // The names run from this week at index 0 back to four weeks ago at index 4, so mode 2 can
        // label only x values 0 through 4.
        weekLabels= new String[]{context.getResources().getString(R.string.this_week),context.getResources().getString(R.string.last_week),context.getResources().getString(R.string.two_week_ago),context.getResources().getString(R.string.three_week_ago),context.getResources().getString(R.string.four_week_ago)};
        switch (mode){
            case 1:
                periods = SimUsageProvider.getDailyUsage(7,context);
                break;
                
            case 2:
                // Mode 2 loads weekly periods here, but its labels come only from weekLabels.
                periods = SimUsageProvider.getWeeklyUsage(context);
                break;
                
            case 3:
                periods = SimUsageProvider.getMonthlyUsage(context);
                break;
                
            case 4:
                periods = SimUsageProvider.getYearlyUsage(context);
                break;
                
            case 5:
                // Index 0 is today and each later index is one day earlier, so x grows into the
                // past.
                dayLabels = new String[30];
                Calendar calendarDateDays = Calendar.getInstance();
                for (int i = 0; i < dayLabels.length; i++) {
                    dayLabels[i] = dateFormat.format(calendarDateDays.getTime());
                    calendarDateDays.add(Calendar.DATE, -1);
                }
                break;
                
            case 6:
                // Mode 6 needs no setup, because its labels are the list given to the constructor.
                break;
                
            default:
                periods = SimUsageProvider.getDailyUsage(7,context);
                break;
        }
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        switch (mode){
            case 1:
                // Names of up to five characters are kept whole, and longer ones are cut to their
                // first six characters, so "Wednesday" becomes "Wednes".
                if(periods.get((int) value).getName().length()<=5){
                    currentLabel = periods.get((int) value).getName();
                }
                else{
                    currentLabel = periods.get((int) value).getName().substring(0,6);
                }
                break;
                
            case 2:
                currentLabel = weekLabels[(int) value];
                break;
                
            case 3:
                currentLabel = (periods.get((int) value).getName());
                break;
                
            case 4:
                currentLabel = (periods.get((int) value).getName());
                break;
                
            case 5:
                currentLabel = dayLabels[(int) value];
                break;
            case 6:
                currentLabel = labels.get((int) value);
                break;
            default:
                if(periods.get((int) value).getName().length()<=5){
                    currentLabel = periods.get((int) value).getName();
                }
                else{
                    currentLabel = periods.get((int) value).getName().substring(0,6);
                }
                break;
        }
            // The label is also kept in currentLabel, which each call overwrites.
            return currentLabel;
    }

}
