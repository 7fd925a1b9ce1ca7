package com.google.android.gms.internal;

/**
 * Stand-in for the Play services source type that ll reads from; nothing calls its members.
 */
public class bvs {
}
