package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's listener type: no ad events are ever sent.
 */
public abstract class AdListener {
}
