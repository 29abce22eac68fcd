// Stand-in for DecoView's SeriesItem (not served here): one arc series, its colour, its range and
// where it stands in it. Listeners hear where the series has moved.
package com.hookedonplay.decoviewlib.charts;

import java.util.ArrayList;
import java.util.List;

public class SeriesItem {

    public interface SeriesItemListener {
        void onSeriesItemAnimationProgress(float percentComplete, float currentPosition);

        void onSeriesItemDisplayProgress(float percentComplete);
    }

    private final int color;
    private final float minValue;
    private final float maxValue;
    private final float initialValue;
    private final boolean initialVisibility;
    private final List<SeriesItemListener> listeners = new ArrayList<>();
    private float position;
    private boolean visible;

    private SeriesItem(Builder builder) {
        color = builder.color;
        minValue = builder.minValue;
        maxValue = builder.maxValue;
        initialValue = builder.initialValue;
        initialVisibility = builder.initialVisibility;
        reset();
    }

    public void addArcSeriesItemListener(SeriesItemListener listener) {
        listeners.add(listener);
    }

    public int getColor() {
        return color;
    }

    public boolean isVisible() {
        return visible;
    }

    /** Where the series stands, from 0 (minValue) to 1 (maxValue). */
    public float getPercent() {
        return maxValue > minValue ? (position - minValue) / (maxValue - minValue) : 0;
    }

    public void reset() {
        position = initialValue;
        visible = initialVisibility;
    }

    /**
     * Jumps straight to the clamped value and calls each listener once with progress 1, whereas
     * DecoView animates the move and reports progress many times along the way.
     */
    public void moveTo(float value) {
        position = Math.max(minValue, Math.min(maxValue, value));
        visible = true;
        for (SeriesItemListener listener : listeners) {
            listener.onSeriesItemAnimationProgress(1f, position);
            listener.onSeriesItemDisplayProgress(getPercent());
        }
    }

    public static class Builder {
        private final int color;
        private float minValue = 0;
        private float maxValue = 100;
        private float initialValue = 0;
        private boolean initialVisibility = true;

        public Builder(int color) {
            this.color = color;
        }

        public Builder setRange(float minValue, float maxValue, float initialValue) {
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.initialValue = initialValue;
            return this;
        }

        public Builder setInitialVisibility(boolean visible) {
            initialVisibility = visible;
            return this;
        }

        public SeriesItem build() {
            return new SeriesItem(this);
        }
    }
}
