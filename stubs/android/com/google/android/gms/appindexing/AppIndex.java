// Stand-in for Google Play services' AppIndex: the app indexing part of Play services, absent here.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public final class AppIndex
{
    public static final Api API = new Api("AppIndex.API");

    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    private AppIndex()
    {
    }
}
