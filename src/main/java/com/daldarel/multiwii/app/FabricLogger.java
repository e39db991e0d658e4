/*
 * Sends custom analytics events to Answers, either with one named attribute or with every pair
 * from a list of EventParameters.
 */
package com.daldarel.multiwii.app;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.util.List;

/**
 * Sends named events with their parameters to Answers.
 */
public class FabricLogger {

    public static void logEvent(String eventName, String parameterName, String value) {
        Answers.getInstance().logCustom(new CustomEvent(eventName).putCustomAttribute(parameterName, value));
    }

    public static void logEvent(String eventName, List<EventParameters> parameters) {
        CustomEvent event = new CustomEvent(eventName);
        // An empty list sends the event with no attributes.
        for (EventParameters p : parameters) event.putCustomAttribute(p.name, p.value);
        Answers.getInstance().logCustom(event);
    }

    /**
     * A name and value pair, fixed at construction, used as one attribute of an event.
     */
    public static class EventParameters {
        public final String name;
        public final String value;

        public EventParameters(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }
}
