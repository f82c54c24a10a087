// Stand-in for smart-location-lib's Play services provider: Play services is absent here, so it always falls back to Android's LocationManager.
package io.nlopez.smartlocation.location.providers;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import io.nlopez.smartlocation.OnLocationUpdatedListener;

public class LocationGooglePlayServicesWithFallbackProvider
{
    private final Context context;

    public LocationGooglePlayServicesWithFallbackProvider(Context context)
    {
        this.context = context;
    }

    /**
     * Asks every enabled provider for updates on the main thread and hands each fix to the listener;
     * with singleUpdate, the updates of all providers are removed at the first fix.
     * The passive provider is left out: it only repeats the other providers' fixes, so each fix would come twice.
     */
    public void start(final OnLocationUpdatedListener listener, final boolean singleUpdate)
    {
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        final List<LocationListener> registered = new ArrayList<>();
        for (String provider : manager.getProviders(true))
        {
            if (LocationManager.PASSIVE_PROVIDER.equals(provider))
            {
                continue;
            }
            LocationListener locationListener = new LocationListener()
            {
                @Override
                public void onLocationChanged(Location location)
                {
                    if (singleUpdate)
                    {
                        for (LocationListener each : registered)
                        {
                            manager.removeUpdates(each);
                        }
                    }
                    listener.onLocationUpdated(location);
                }
            };
            registered.add(locationListener);
            manager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
        }
    }
}
