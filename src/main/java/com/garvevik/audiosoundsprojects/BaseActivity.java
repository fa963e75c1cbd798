package com.garvevik.audiosoundsprojects;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ads.InterstitialAds;

/**
 * The base of the player screen: it sets the content view and shows interstitial ads unless the
 * ads are removed.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Subclasses set this before or inside setupContentView, which runs during onCreate.
     */
    protected boolean customLayoutEnabled = false;
    private InterstitialAds interstitialAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs right after the AppCompat setup in super.onCreate, so subclasses can build their
        // views here.
        setupContentView();
    }

    public abstract void setupContentView();

    public abstract boolean isRemoveAdsPurchased();

    protected void initializeAds() {
        interstitialAds = new InterstitialAds(this);
    }

    /**
     * initializeAds must run first; until then interstitialAds is null, unless ads are removed.
     */
    protected void showInterstitialAd() {
        if (!isRemoveAdsPurchased()) {
            interstitialAds.show();
        }
    }
}
