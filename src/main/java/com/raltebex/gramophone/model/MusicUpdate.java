/*
 * Holds fixed app switches, read through App.getMusicUpdate(). There are no setters, so the values
 * keep their defaults.
 */
package com.raltebex.gramophone.model;

/**
 * The app's switches.
 */
public class MusicUpdate {

    private boolean tubeDownload = true;
    // Chance in percent that the interstitial shows when a screen is left
    private int showAdProbability = 30;

    public boolean isTubeDownload() {
        return tubeDownload;
    }

    public int getShowAdProbability() {
        return showAdProbability;
    }
}
