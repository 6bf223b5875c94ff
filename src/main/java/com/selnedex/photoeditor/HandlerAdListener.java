/*
 * Forwards a banner's load success to a Handler as a message with what set to 0x7B, the code
 * SecondScreen's handler checks before it reveals the ad container. Every other callback does
 * nothing.
 */
package com.selnedex.photoeditor;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.ads.AdListener;

public class HandlerAdListener  extends AdListener {

    Handler handler;
    private Context context;

    public HandlerAdListener(Context aContext, Handler mHandler) {
        this.context = aContext;
        this.handler = mHandler;
    }

    @Override
    public void onAdLoaded() {
        Message m = new Message();
        m.what = 0x7B;
        // A null handler is accepted, and the load event is then dropped.
        if (handler != null) {
            handler.sendMessage(m);
        }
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
