package com.a;

import android.content.Context;
import android.util.Log;

/**
 * Plain stand-in for an unnamed third-party SDK that the player starts; it only logs the start.
 */
public class k {
    public static void a(Context context) {
        Log.d("k", "started for " + context.getPackageName());
    }
}
