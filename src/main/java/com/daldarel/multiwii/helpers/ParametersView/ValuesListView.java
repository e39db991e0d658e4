package com.daldarel.multiwii.helpers.ParametersView;

/**
 * One choice of a spinner item: the name shown and the value sent.
 */
public class ValuesListView {
    private final String name;
    private final int value;

    public ValuesListView(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name;
    }
}
