/*
 * Stand-in for MPAndroidChart, a chart renderer that the registries here do not serve. It holds
 * what the app gives it and draws nothing; only the members the app calls are here.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class Chart<T extends ChartData<?>> extends ViewGroup {
    private final XAxis xAxis = new XAxis();
    private T data;
    private IMarker marker;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void setMarker(IMarker marker) {
        this.marker = marker;
    }

    public IMarker getMarker() {
        return marker;
    }

    /**
     * Picks the entry at x in the given data set and hands it to the marker, as a touch does.
     */
    public void highlightValue(float x, int dataSetIndex) {
        // Refreshes the marker at once and throws on a bad index, where MPAndroidChart clears the
        // highlight and refreshes the marker only when drawing.
        Entry entry = data.getDataSetByIndex(dataSetIndex).getEntryForXValue(x);
        if (entry != null && marker != null) {
            marker.refreshContent(entry, new Highlight(x, entry.getY(), dataSetIndex));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }
}
