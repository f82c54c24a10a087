// Stand-in for Google Play services' appindexing Action: a user action on a page, reported to the app index.
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Action
{
    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    public static Action newAction(String type, String name, Uri webUrl, Uri appUri)
    {
        return new Action();
    }
}
