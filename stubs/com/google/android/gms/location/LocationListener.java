// Stand-in for Play services location (the Play services app is not on this host): hands on to Android's LocationManager.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
