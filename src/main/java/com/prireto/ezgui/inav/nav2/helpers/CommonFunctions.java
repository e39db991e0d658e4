package com.prireto.ezgui.inav.nav2.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class CommonFunctions {

    /**
     * Hands the KML file to an app that shows it in 3D.
     */
    public static void OpenInGoogleEarth(Context context, String kmlPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(kmlPath)), "application/vnd.google-earth.kml+xml");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
