// Stand-in for an outside SDK's broadcast receiver (known only as Drive_AnimateMoveRec_'s superclass); the SDK is absent, so it does nothing.
package com.cat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ap extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
