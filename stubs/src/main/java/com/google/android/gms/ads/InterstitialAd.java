// Stand-in for the ads SDK's full-screen ad, which isn't served here: with no ad network it is never loaded,
// so there is never anything to show.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
