package com.example.umarkhalil.indianindependenceday.ads;

import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;

/**
 * Holds the one interstitial ad of the app, created at start with the application context.
 */
public class InterstitialAdsSingleton {

    private static InterstitialAdsSingleton instance;
    private InterstitialAd ad;

    public static InterstitialAdsSingleton getInstance() {
        if (instance == null) {
            instance = new InterstitialAdsSingleton();
        }
        return instance;
    }

    public void init(Context context) {
        if (ad == null) {
            ad = new InterstitialAd(context.getApplicationContext());
        }
    }

    public InterstitialAd getAd() {
        return ad;
    }
}
