package com.google.android.gms.ads.d;

/**
 * Stand-in for the ad service's reward item; the stand-in never hands one out.
 */
public interface a_2 {
}
