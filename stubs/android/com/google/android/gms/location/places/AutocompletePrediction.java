// Stand-in for Google Play services' AutocompletePrediction: one place suggested for typed text.
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public interface AutocompletePrediction
{
    CharSequence getPrimaryText(CharacterStyle matchStyle);
}
