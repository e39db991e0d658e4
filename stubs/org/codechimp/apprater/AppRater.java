// Stand-in for the AppRater library (not served): counts the app's launches and, from the seventh
// on, offers a dialog to rate the app, to remind later or never to ask again.
package org.codechimp.apprater;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class AppRater {
    static final int LAUNCHES_UNTIL_PROMPT = 7;
    private static final String PREFS = "apprater";

    public static void app_launched(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false)) return;
        long launches = prefs.getLong("launch_count", 0) + 1;
        prefs.edit().putLong("launch_count", launches).apply();
        if (launches < LAUNCHES_UNTIL_PROMPT) return;
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy using the app, please take a moment to rate it.")
                .setPositiveButton("Rate", (d, w) -> {
                    prefs.edit().putBoolean("dontshowagain", true).apply();
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                })
                .setNeutralButton("Later", (d, w) -> prefs.edit().putLong("launch_count", 0).apply())
                .setNegativeButton("No, thanks", (d, w) -> prefs.edit().putBoolean("dontshowagain", true).apply())
                .show();
    }
}
