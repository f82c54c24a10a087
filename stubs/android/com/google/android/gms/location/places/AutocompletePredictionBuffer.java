// Stand-in for Google Play services' AutocompletePredictionBuffer: the predictions of one lookup, released after use.
package com.google.android.gms.location.places;

public interface AutocompletePredictionBuffer extends Iterable<AutocompletePrediction>
{
    void release();
}
