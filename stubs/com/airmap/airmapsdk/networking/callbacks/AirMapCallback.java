// Stand-in for the AirMap SDK (not served; its server cannot be had): airspace status is worked out from a small local list of airspaces.
package com.airmap.airmapsdk.networking.callbacks;

import com.airmap.airmapsdk.AirMapException;

public abstract class AirMapCallback<T> {
    public abstract void onSuccess(T response);

    public abstract void onError(AirMapException e);
}
