// Stand-in for Google Play services' GoogleApiClient: Play services is absent here, so the client never connects.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient
{
    public interface ConnectionCallbacks
    {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener
    {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder
    {
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context)
        {
        }

        public Builder addApi(Api api)
        {
            return this;
        }

        /**
         * Kept for the callers only: a client that never connects never calls them.
         */
        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks)
        {
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener)
        {
            failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build()
        {
            return new GoogleApiClient(failedListeners);
        }
    }

    private final List<OnConnectionFailedListener> failedListeners;

    private GoogleApiClient(List<OnConnectionFailedListener> failedListeners)
    {
        this.failedListeners = new ArrayList<>(failedListeners);
    }

    /**
     * Tells each failed listener, at once, that the service is missing.
     */
    public void connect()
    {
        for (OnConnectionFailedListener listener : failedListeners)
        {
            listener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
        }
    }

    public void disconnect()
    {
    }

    public boolean isConnected()
    {
        return false;
    }
}
