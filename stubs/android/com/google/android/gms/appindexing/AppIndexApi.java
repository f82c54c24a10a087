// Stand-in for Google Play services' AppIndexApi: with Play services absent, nothing is indexed.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public class AppIndexApi
{
    AppIndexApi()
    {
    }

    public void start(GoogleApiClient client, Action action)
    {
    }

    public void end(GoogleApiClient client, Action action)
    {
    }
}
