/*
 * Declares one method that builds a T from a bvs and a JSON object.
 */
package com.google.android.gms.internal;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract interface ll<T extends bjt>
{
    T a(final bvs source, final JSONObject json) throws InterruptedException, ExecutionException, JSONException;
}
