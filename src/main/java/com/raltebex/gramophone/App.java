/*
 * Keeps the running Application, the app-wide MusicUpdate switches and one interstitial ad in
 * static fields. All three are set once in onCreate, so every getter returns null until the
 * Application has been created.
 */
package com.raltebex.gramophone;

import android.app.Application;

import com.google.android.gms.ads.InterstitialAd;
import com.raltebex.gramophone.model.MusicUpdate;

public class App extends Application {

    private static App instance;
    private static MusicUpdate musicUpdate;
    private static InterstitialAd interstitialAd;

    public static App getInstance() {
        return instance;
    }

    public static MusicUpdate getMusicUpdate() {
        return musicUpdate;
    }

    public static InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        musicUpdate = new MusicUpdate();
        interstitialAd = new InterstitialAd(this);
    }
}
