package com.google.android.gms.internal;

/**
 * Stand-in for the Play services value type that ll builds; nothing calls its members.
 */
public class bjt {
}
