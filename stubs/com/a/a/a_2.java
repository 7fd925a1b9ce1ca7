package com.a.a;

import android.app.Activity;
import android.util.Log;

/**
 * Plain stand-in for the same unnamed SDK's screen hooks: it is told of resume (a) and pause (b)
 * and only logs them.
 */
public class a_2 {
    public static void a(Activity activity) {
        Log.d("a_2", "resumed " + activity.getLocalClassName());
    }

    public static void b(Activity activity) {
        Log.d("a_2", "paused " + activity.getLocalClassName());
    }
}
