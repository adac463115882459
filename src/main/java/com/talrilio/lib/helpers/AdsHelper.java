/*
 * Loads Google Mobile Ads for one activity: a banner into a view of its layout with one test
 * device, and an interstitial that the caller keeps and shows once loaded.
 */
package com.talrilio.lib.helpers;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdsHelper {

    private Activity activity;

    public AdsHelper(Activity activity) {
        this.activity = activity;
    }

    public void loadBannerAd(int adViewId, String testDevice) {
        // The view with adViewId must be an AdView in the current content, or the cast fails.
        AdView adView = (AdView) this.activity.findViewById(adViewId);
        adView.loadAd(new AdRequest.Builder().addTestDevice(testDevice).build());
    }

    public InterstitialAd loadInterstitialAd(String adUnitId) {
        InterstitialAd adInterstitial = new InterstitialAd(this.activity);
        adInterstitial.setAdUnitId(adUnitId);
        adInterstitial.loadAd(new AdRequest.Builder().build());
        return adInterstitial;
    }
}
