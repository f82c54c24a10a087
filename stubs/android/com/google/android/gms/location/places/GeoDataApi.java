// Stand-in for Google Play services' GeoDataApi: with Play services absent, a lookup never gets an answer.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;

public class GeoDataApi
{
    GeoDataApi()
    {
    }

    /**
     * bounds stands for the area that biases the results; the callers pass null.
     * The result's callback is never called.
     */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query,
            Object bounds, AutocompleteFilter filter)
    {
        return new PendingResult<AutocompletePredictionBuffer>()
        {
            @Override
            public void setResultCallback(ResultCallback<? super AutocompletePredictionBuffer> callback)
            {
            }
        };
    }
}
