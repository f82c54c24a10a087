// Stand-in for an outside SDK's service (known only as BuildOpenedUserServ_'s superclass); the SDK is absent, so it does nothing.
package com.cat;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ar extends Service
{
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
