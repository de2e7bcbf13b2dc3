/*
 * Stand-in for MPAndroidChart, a chart renderer that the registries here do not serve. It holds
 * what the app gives it and draws nothing; only the members the app calls are here.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;

public class BarChart extends BarLineChartBase<BarData> {

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
