/*
 * Keeps one shared interstitial-ad manager. It reads its app id, ad unit id and minimum show
 * interval from the ad list held by ActivitySplashScreen, keeps an ad loading, and shows it no
 * more often than that interval. init must run before showAd, because init creates the ad and the
 * preferences that showAd reads. The last show time is stored in shared preferences, so the
 * interval holds across app restarts. A showAd call runs its callback at once when no ad is shown,
 * or from the close listener after an ad is shown.
 */
package com.mt.myapplication.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.mt.myapplication.ActivitySplashScreen;

public class AdManager {

    private Long minIntervalMs;
    private InterstitialAd interstitialAd;
    private SharedPreferences prefs;
    private AdCallback callback;

    private static AdManager instance;

    public interface AdCallback {
        void onAdClosed();
    }


    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }

        return instance;
    }

    private void loadAd() {
        // Returns early when init has not created the ad yet, or when a load is already pending or
        // finished, so repeated calls do not stack requests.
        if (interstitialAd == null || interstitialAd.isLoading() || interstitialAd.isLoaded()) {
            return;
        }

        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    private boolean isAdLoaded() {
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    public void init(Context context) {
        String appId = "";
        String interstitialAdUnitId = "";

        // A non-empty list is read at entries 0, 2 and 3, so it needs at least four items, and
        // entry 3 must parse as a long. With an empty list the defaults are kept and minIntervalMs
        // stays null.
        int length = ActivitySplashScreen.adUnits.size();
        if (length != 0) {
            appId = ActivitySplashScreen.adUnits.get(0).getAdId();
            interstitialAdUnitId = ActivitySplashScreen.adUnits.get(2).getAdId();
            minIntervalMs = Long.valueOf(ActivitySplashScreen.adUnits.get(3).getAdId());
        }

        // Init admob
        MobileAds.initialize(context, appId);

        interstitialAd = new InterstitialAd(context);
        prefs = context.getSharedPreferences("MangTimeQC", Context.MODE_PRIVATE);

        interstitialAd.setAdUnitId(interstitialAdUnitId);
        // When onAdClosed() fires, the callback stored by the latest showAd runs, then another load is
        // requested so an ad can be ready next time.
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (callback != null) {
                    callback.onAdClosed();
                }
                loadAd();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }
        });
        loadAd();
    }

    public void showAd(AdCallback cb) {
        // Show full
        long tmpLast = System.currentTimeMillis();
        long timeLastShowFullBN = prefs.getLong("TimeShowFullBN", 0);
        // Shows an ad only when one is ready and at least minIntervalMs has passed since the
        // stored time; a stored 0 lets the first ready ad show. With an interval of 60000 and the
        // last show 45000 ms ago, it skips the ad and runs the callback at once.
        if (isAdLoaded() && tmpLast - timeLastShowFullBN >= minIntervalMs) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putLong("TimeShowFullBN", tmpLast);
            edit.apply();
            // The callback is stored rather than run now; the close listener set up in init runs
            // it when the ad is dismissed.
            callback = cb;
            interstitialAd.show();
        } else {
            // Requests a load so an ad may be ready next time, then continues the caller's flow
            // without waiting.
            loadAd();
            cb.onAdClosed();
        }
    }
}
