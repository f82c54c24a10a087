// Stand-in for smart-location-lib's SmartLocation: a small builder that starts a provider for a listener.
package io.nlopez.smartlocation;

import android.content.Context;

import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesWithFallbackProvider;

public class SmartLocation
{
    public static class LocationControl
    {
        private final LocationGooglePlayServicesWithFallbackProvider provider;
        private boolean oneFix;

        private LocationControl(LocationGooglePlayServicesWithFallbackProvider provider)
        {
            this.provider = provider;
        }

        /**
         * The updates stop after the first fix.
         */
        public LocationControl oneFix()
        {
            oneFix = true;
            return this;
        }

        public void start(OnLocationUpdatedListener listener)
        {
            provider.start(listener, oneFix);
        }
    }

    private SmartLocation()
    {
    }

    /**
     * The context is not kept: the provider is made with its own.
     */
    public static SmartLocation with(Context context)
    {
        return new SmartLocation();
    }

    public LocationControl location(LocationGooglePlayServicesWithFallbackProvider provider)
    {
        return new LocationControl(provider);
    }
}
