package com.google.android.gms.ads;

/**
 * Stand-in for Google's mobile ads SDK, which is not served here: g is the banner size that
 * SecondScreen asks for.
 */
public class AdSize {

    public static final AdSize g = new AdSize();
}
