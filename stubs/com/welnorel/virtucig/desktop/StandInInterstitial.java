// Stand-in for the ad networks, a service this desktop build has none of: every load succeeds, and a show
// logs the provider and reports the close at once.
package com.welnorel.virtucig.desktop;

import com.badlogic.gdx.Gdx;
import com.welnorel.virtucig.InterstitialInterface;
import com.welnorel.virtucig.InterstitialsController;

public class StandInInterstitial implements InterstitialInterface {
    private final Provider provider;

    public StandInInterstitial(Provider provider) {
        this.provider = provider;
    }

    @Override
    public void load(InterstitialsController controller) {
        Gdx.app.log("Ads", "loaded " + provider);
        controller.onLoaded();
    }

    @Override
    public void show(InterstitialsController controller) {
        Gdx.app.log("Ads", "shown " + provider);
        controller.onClosed();
    }
}
