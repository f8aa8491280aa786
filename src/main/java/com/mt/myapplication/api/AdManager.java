package com.mt.myapplication.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.h;
import com.google.android.gms.ads.i;
import com.mt.myapplication.ActivitySplashScreen;

public class AdManager {

    private Long minIntervalMs;
    private h interstitialAd;
    private SharedPreferences prefs;
    private AdCallback callback;

    private static AdManager instance;

    public interface AdCallback {
        void onAdClosed();
    }


    /**
     * Lazily creates the one shared instance on first call.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }

        return instance;
    }

    /**
     * Does nothing before init, since interstitialAd is only created there.
     */
    private void loadAd() {
        if (interstitialAd == null || interstitialAd.b() || interstitialAd.a()) {
            return;
        }

        com.google.android.gms.ads.c_2 adRequest = new com.google.android.gms.ads.c_2.a_2().d();
        interstitialAd.c(adRequest);
    }

    private boolean isAdLoaded() {
        return interstitialAd != null && interstitialAd.a();
    }

    public void init(Context context) {
        String appId = "";
        String interstitialAdUnitId = "";

        // A non-empty adUnits must hold at least four entries, because indexes 0, 2 and 3 are
        // read, and entry 3 must be digits for Long.valueOf. When it is empty, both ids keep their
        // initial values and minIntervalMs stays unset.
        int length = ActivitySplashScreen.adUnits.size();
        if (length != 0) {
            appId = ActivitySplashScreen.adUnits.get(0).getAdId();
            interstitialAdUnitId = ActivitySplashScreen.adUnits.get(2).getAdId();
            minIntervalMs = Long.valueOf(ActivitySplashScreen.adUnits.get(3).getAdId());
        }

        // Init admob
        i.a(context, appId);

        interstitialAd = new h(context);
        prefs = context.getSharedPreferences("MangTimeQC", Context.MODE_PRIVATE);

        interstitialAd.e(interstitialAdUnitId);
        // When f() fires, the callback stored by the latest showAd runs, then another load is
        // requested so an ad can be ready next time.
        interstitialAd.d(new com.google.android.gms.ads.a_2() {
            @Override
            public void f() {
                super.f();
                if (callback != null) {
                    callback.onAdClosed();
                }
                loadAd();
            }

            @Override
            public void g(int i) {
                super.g(i);
            }
        });
        loadAd();
    }

    /**
     * init must run first, since prefs is only set there. With minIntervalMs 60000 and a stored
     * show at 1,000,000, the next show is allowed from 1,060,000.
     */
    public void showAd(AdCallback cb) {
        // Show full
        long tmpLast = System.currentTimeMillis();
        long timeLastShowFullBN = prefs.getLong("TimeShowFullBN", 0);
        if (isAdLoaded() && tmpLast - timeLastShowFullBN >= minIntervalMs) {
            // The time is saved before showing, so the interval counts from this show.
            SharedPreferences.Editor edit = prefs.edit();
            edit.putLong("TimeShowFullBN", tmpLast);
            edit.apply();
            callback = cb;
            interstitialAd.h();
        } else {
            // cb runs at once, so the caller never waits when no ad is shown.
            loadAd();
            cb.onAdClosed();
        }
    }
}
