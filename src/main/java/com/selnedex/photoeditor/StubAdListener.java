/*
 * An AdListener whose overridden callbacks all have empty bodies. AppConfig extends it anonymously
 * for interstitials, and those overrides call through to these empty methods.
 */
package com.selnedex.photoeditor;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

public class StubAdListener extends AdListener {

    private Context context;

    public StubAdListener(Context context) {
        this.context = context;
    }

    @Override
    public void onAdLoaded() {

    }

    @Override
    public void b() {

    }

    @Override
    public void c() {

    }

    @Override
    public void d() {
    }

    @Override
    public void onAdFailedToLoad(int error) {
        switch (error) {
            default:
                break;
        }
    }

}
