package com.google.android.gms.internal.ads;

import android.util.Log;

/**
 * Stand-in for the ad SDK's internal logger.
 */
public final class d6 {
    public static void b(String message, Throwable error) {
        Log.e("Ads", message, error);
    }
}
