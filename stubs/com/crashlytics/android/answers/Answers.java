// Stand-in for the Crashlytics Answers analytics service (not served): the event goes to the log.
package com.crashlytics.android.answers;

public class Answers {
    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        android.util.Log.i("Answers", event.toString());
    }
}
