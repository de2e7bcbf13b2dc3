/*
 * Axis formatter that shows a value as megabytes with grouping separators and one decimal, so
 * 1234.56 becomes "1,234.6 MB" in an English default locale.
 */
package zennotec.dailydatausage.chart;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;

public class MbValueFormatter implements IAxisValueFormatter {

    private DecimalFormat mFormat;

    public MbValueFormatter() {
        mFormat = new DecimalFormat("###,###,###,##0.0");
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {

        return mFormat.format(value) + " MB";
    }
}
