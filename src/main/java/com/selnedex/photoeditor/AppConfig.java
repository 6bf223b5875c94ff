/*
 * Holds shared app state in a singleton that is created on first use: the reference screen size, a
 * typeface, the latest output file, URI and name lists, and thumbnail size. It also holds ad
 * helpers. Screens scale their layouts by dividing by the reference size, and they store the
 * editor's output file here so that later steps can read it. The interstitial field lasts across
 * calls. Each call to loadInterstitialAd creates an ad when none exists. Otherwise it keeps the
 * existing one, or on about half of calls shows it if it has loaded and then replaces it.
 */
package com.selnedex.photoeditor;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.jazzyapps.photoeditor.R;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class AppConfig {
	
	/**
	 * These are the reference dimensions. SecondScreen multiplies by these fields and divides by
	 * 720 or 1280, so with these defaults each scaled size equals its design value.
	 */
	public int screenWidth = 720, screenHeight = 1280;
	public Typeface typeface;
	public static AppConfig instance;
	public final String appName = "Photo Editor";
	/**
	 * SecondScreen sets this before it launches the editor. It reads it back to scan, display and
	 * share the result.
	 */
	public File imageFile;
	public ArrayList<Uri> imageUris = new ArrayList<Uri>();
	public ArrayList<String> imageNames = new ArrayList<String>();
	public int thumbWidth = 200, thumbHeight = 200;
	InterstitialAd interstitialAd = null;
	/**
	 * The first call creates the instance, and every later call returns that same object.
	 */
	public static AppConfig getInstance(){
		
		if(instance == null){
			instance = new AppConfig();
		}
		
		return instance;
	}

    public void showStartAppAd(Context context) {
        Random random = new Random();
        // nextInt(2) returns 0 or 1 with equal chance, so the ad is shown on about half of calls.
        int x = random.nextInt(2);
        if (x == 0) {
            StartAppAd.showAd(context);
        }
    }

    public void loadInterstitialAd(Context context) {
        Log.e("Load Ad", "Ad Loaded");
        // A new ad is requested when none exists yet, or, further down, after the current one has
        // been shown.
        boolean loadNewAd = false;
        if (interstitialAd == null) {
            loadNewAd = true;
        }

        Random random = new Random();
        int x = random.nextInt(2);
        // On about half of calls the existing ad is checked. When it is loaded, it is shown and a
        // new instance replaces it.
        if (x == 0) {
            Log.e("Load Ad", "Ad Loaded 1");
            if (interstitialAd != null) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    loadNewAd = true;
                }

            }
        }

        Log.e("Load Ad", "Ad Loaded 2");
        // When this is false, the existing ad stays in place, either still loading or waiting for
        // a later call to show it.
        if (loadNewAd) {
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(context.getResources().getString(R.string.interstitial_id));
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            interstitialAd.loadAd(adRequest);
            // Each override only calls through to StubAdListener, whose bodies are empty.
            interstitialAd.setAdListener(new StubAdListener(context) {
                @Override
                public void onAdFailedToLoad(int error) {
                    super.onAdFailedToLoad(error);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void c() {
                    super.c();
                }
            });
        }
    }
}
