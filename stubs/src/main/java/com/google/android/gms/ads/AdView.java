// Stand-in for the ads SDK's banner view, which isn't served here; no ad service is rebuilt. There is no ad
// network, so every load fails, reported later on the main thread as the SDK reports its answers.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    /** The error code of every failed load: there is no ad network. */
    private static final int NO_AD_NETWORK = 0;

    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(NO_AD_NETWORK);
                }
            }
        });
    }
}
