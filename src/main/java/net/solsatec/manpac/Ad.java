/*
 * Loads ads for a page through the mobile ads SDK: a banner into a given AdView, and interstitials
 * built with the ad unit id from the string resources. newInterstitialAd must run before
 * loadInterstitial, because loadInterstitial loads the object that newInterstitialAd stored in the
 * interstitial field; prepareAd runs the two in that order. The nested listener calls prepareAd
 * when an interstitial is closed, so a new one starts loading for the next show.
 */
package net.solsatec.manpac;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Class includes functions to download advertisements
 */

public class Ad {

    private Context currentContext;
    private AdView adViewBanner;
    private InterstitialAd interstitialAd;

    public Ad(Context currentContext){

        this.currentContext = currentContext;
    }

    public Ad(AdView adViewBanner, Context currentContext) {

        this.adViewBanner = adViewBanner;
        this.currentContext = currentContext;
    }

    /**
     * Sends the banner request and returns true at once, without waiting for the load result. It
     * needs the two-argument constructor, because adViewBanner stays null otherwise.
     */
    boolean showBannerAd() {

        AdRequest adRequest = new AdRequest.Builder().setRequestAgent("android_studio:ad_template").build();
        adViewBanner.loadAd(adRequest);

        return true;
    }

    InterstitialAd newInterstitialAd() {

        interstitialAd = new InterstitialAd(currentContext);
        interstitialAd.setAdUnitId(currentContext.getString(R.string.interstitial_ad_unit_id));
        interstitialAd.setAdListener(new AdLs(this));
        return interstitialAd;
    }

    void loadInterstitial(){

        AdRequest adRequest = new AdRequest.Builder().setRequestAgent("android_studio:ad_template").build();
        interstitialAd.loadAd(adRequest);
    }

    void prepareAd(){

        newInterstitialAd();
        loadInterstitial();
    }

    /**
     * Builds and starts loading a new interstitial, replacing the field, and returns it, so each
     * call drops the previous object.
     */
    public InterstitialAd getInterstitialAd() {

        prepareAd();
        return interstitialAd;
    }

    public static class AdLs extends AdListener {
        Ad adTools;

        public AdLs(Ad adTools){
            this.adTools = adTools;
        }

        @Override
        public void onAdLoaded() {
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
        }

        @Override
        public void onAdClosed() {
            adTools.prepareAd();
        }
    }
}
