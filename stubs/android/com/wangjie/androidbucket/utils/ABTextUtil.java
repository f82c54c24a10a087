// Stand-in for AndroidBucket's ABTextUtil: only the dp to px conversion the app calls.
package com.wangjie.androidbucket.utils;

import android.content.Context;

public final class ABTextUtil
{
    private ABTextUtil()
    {
    }

    public static int dip2px(Context context, float dp)
    {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
