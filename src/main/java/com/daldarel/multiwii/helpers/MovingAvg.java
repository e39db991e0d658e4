package com.daldarel.multiwii.helpers;

import java.util.LinkedList;

/**
 * Average of the last size values added; before any value is added it is the initial value.
 */
public class MovingAvg {
    private final int size;
    private final float initialValue;
    private final LinkedList<Float> values = new LinkedList<>();
    private float sum = 0;

    public MovingAvg(int size) {
        this(size, 0);
    }

    public MovingAvg(int size, float initialValue) {
        this.size = size;
        this.initialValue = initialValue;
    }

    public void add(float value) {
        values.add(value);
        sum += value;
        if (values.size() > size) sum -= values.removeFirst();
    }

    public float getAverage() {
        return values.isEmpty() ? initialValue : sum / values.size();
    }
}
