/*
 * Stand-in for the AdColony SDK's interstitial ad: show() opens and closes it at once (no ad is
 * shown), and from then on it is expired.
 */
package com.adcolony.sdk;

public class AdColonyInterstitial {
    private final AdColonyInterstitialListener mListener;
    private boolean mExpired = false;

    AdColonyInterstitial(AdColonyInterstitialListener listener) {
        mListener = listener;
    }

    public boolean show() {
        if (mExpired) return false;
        mExpired = true;
        AdColony.post(new Runnable() {
            @Override
            public void run() {
                mListener.onOpened(AdColonyInterstitial.this);
                mListener.onClosed(AdColonyInterstitial.this);
            }
        });
        return true;
    }

    public boolean isExpired() {
        return mExpired;
    }
}
