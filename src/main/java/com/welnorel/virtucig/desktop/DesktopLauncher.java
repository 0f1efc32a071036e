/*
 * Starts the game in a 1280 by 720 desktop window. Each provider is registered with an adapter,
 * and the backend's input is replaced by ShakeInput. The two other arguments to the VirtualCig
 * constructor are passed as null.
 */
package com.welnorel.virtucig.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;
import com.welnorel.virtucig.InterstitialCollection;
import com.welnorel.virtucig.InterstitialInterface;
import com.welnorel.virtucig.VirtualCig;

public class DesktopLauncher {
    public static void main(String[] args) {
        InterstitialCollection ads = new InterstitialCollection();
        // Each Provider value gets an adapter, so any provider order the game sets finds one.
        for (InterstitialInterface.Provider provider : InterstitialInterface.Provider.values()) {
            ads.put(provider, new StandInInterstitial(provider));
        }
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("VirtualCig");
        config.setWindowedMode(1280, 720);
        // 896 + 128 gives 1024 samples a read and an audioRatio of 1.0.
        new Lwjgl3Application(new VirtualCig(ads, null, null, 896), config) {
            // The anonymous subclass of the application overrides the backend's input factory, so
            // the window is given this input in place of the standard one.
            @Override
            public Lwjgl3Input createInput(Lwjgl3Window window) {
                return new ShakeInput(window);
            }
        };
    }
}
