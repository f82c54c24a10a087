// Stand-in for Google Play services' PendingResult: a result that Play services delivers later.
package com.google.android.gms.common.api;

public interface PendingResult<T>
{
    void setResultCallback(ResultCallback<? super T> callback);
}
