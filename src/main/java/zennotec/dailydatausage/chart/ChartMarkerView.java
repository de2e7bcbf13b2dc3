/*
 * Popup marker for an MPAndroidChart chart. When an entry is highlighted, it writes the entry's x
 * label and its y value into the layout's text view, and it places itself centred above the
 * touched point. The x label comes from the axis formatter passed in.
 */
package zennotec.dailydatausage.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import zennotec.dailydatausage.R;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.DecimalFormat;

public class ChartMarkerView extends MarkerView {
    private TextView contentText;
    private IAxisValueFormatter axisFormatter;
    private DecimalFormat valueFormat;

    public ChartMarkerView(Context context, IAxisValueFormatter axisFormatter) {
        super(context, R.layout.custom_marker_view);
        contentText = findViewById(R.id.tvContent);
        // The pattern always gives one decimal, so 12.34 becomes "12.3"; 0.5 becomes ".5" because
        // the integer digits are optional.
        valueFormat = new DecimalFormat("###.0");
        this.axisFormatter = axisFormatter;
    }

    // called by the chart for a picked entry: shows its x-axis label and its value in MB
    @Override
    @SuppressLint("SetTextI18n")
    public void refreshContent(Entry e, Highlight highlight) {
        String data=" " + axisFormatter.getFormattedValue(e.getX(), null) + " : " + valueFormat.format(e.getY()) + " MB";

        contentText.setText(data);

        // The base call comes after setText so the marker is measured and laid out with the new
        // text.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Shifting left by half the width and up by the full height puts the marker's bottom
        // centre on the point; a 200x80 view gives (-100, -80).
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
