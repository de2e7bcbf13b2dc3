/*
 * Stand-in for MPAndroidChart, a chart renderer that the registries here do not serve. It holds
 * what the app gives it and draws nothing; only the members the app calls are here.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public abstract class DataSet<T extends Entry> {
    private final List<T> values;
    private final String label;

    public DataSet(List<T> values, String label) {
        this.values = values;
        this.label = label;
    }

    public int getEntryCount() {
        return values.size();
    }

    public T getEntryForIndex(int index) {
        return values.get(index);
    }

    /**
     * Finds only an exact x match, where MPAndroidChart returns the closest entry.
     */
    public T getEntryForXValue(float x) {
        for (T entry : values) {
            if (entry.getX() == x) {
                return entry;
            }
        }
        return null;
    }

    public String getLabel() {
        return label;
    }
}
