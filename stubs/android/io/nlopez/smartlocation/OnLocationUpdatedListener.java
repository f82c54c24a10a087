// Stand-in for the smart-location-lib listener: receives each location fix.
package io.nlopez.smartlocation;

import android.location.Location;

public interface OnLocationUpdatedListener
{
    void onLocationUpdated(Location location);
}
