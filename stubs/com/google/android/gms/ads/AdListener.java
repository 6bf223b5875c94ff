package com.google.android.gms.ads;

/**
 * Stand-in for Google's mobile ads SDK, which is not served here: ad callbacks that do nothing.
 * onAdLoaded is the "ad loaded" call.
 */
public class AdListener {

    public void onAdLoaded() {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }

    public void onAdFailedToLoad(int error) {
    }
}
