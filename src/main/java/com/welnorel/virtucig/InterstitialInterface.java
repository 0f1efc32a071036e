package com.welnorel.virtucig;

/** One ad network's adapter, as the platform's start hands it in. */
public interface InterstitialInterface {
    enum Provider {
        CHARTBOOST, ADMOB, AMAZON, LOOPME, UNKNOWN, CHARTBOOST_MORE_APPS, UNKNOWN_MORE_APPS
    }

    /** Starts loading an ad, then calls the controller's onLoaded or onLoadFailed. */
    void load(InterstitialsController controller);

    /** Shows the loaded ad, then calls the controller's onClosed when it is closed. */
    void show(InterstitialsController controller);
}
