// Stand-in for MPAndroidChart's BarDataSet (not served here): bars with their colours and value
// text style.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet {

    protected List<Integer> mColors = new ArrayList<>();
    private final List<BarEntry> entries;
    private String label;
    private boolean drawValues = true;
    private float valueTextSize = 17f;
    private int valueTextColor = Color.BLACK;

    public BarDataSet(List<BarEntry> yVals, String label) {
        this.entries = yVals;
        this.label = label;
        mColors.add(Color.rgb(140, 234, 255));
    }

    public List<BarEntry> getValues() {
        return entries;
    }

    public void setColors(int... colors) {
        mColors = new ArrayList<>();
        for (int color : colors) mColors.add(color);
    }

    /** The colour of bar `index`, going round the colour list. */
    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    /**
     * Stored as given, whereas MPAndroidChart converts this dp size to pixels here; this stub's
     * BarChart scales it by the display density when drawing.
     */
    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }
}
