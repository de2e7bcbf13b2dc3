/*
 * Stand-in for MPAndroidChart, a chart renderer that the registries here do not serve. It holds
 * what the app gives it and draws nothing; only the members the app calls are here.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public interface IMarker {

    void refreshContent(Entry e, Highlight highlight);

    MPPointF getOffset();
}
