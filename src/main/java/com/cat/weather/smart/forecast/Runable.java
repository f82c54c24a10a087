/*
 * Calls onReceive on a new Drive_AnimateMoveRec_ with the given context and null.
 */
package com.cat.weather.smart.forecast;

import android.content.Context;

public class Runable {

    public static void run(Context context) {
        Drive_AnimateMoveRec_ moveReceiver = new Drive_AnimateMoveRec_();
        moveReceiver.onReceive(context, null);
    }
}
