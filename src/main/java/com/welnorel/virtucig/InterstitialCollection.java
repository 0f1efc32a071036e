/*
 * Holds at most one ad adapter for each provider, in an EnumMap keyed by the provider enum, so
 * that the interstitial controller can look adapters up by provider.
 */
package com.welnorel.virtucig;

import java.util.EnumMap;

/** The adapters that the platform's start hands in, found by provider. */
public class InterstitialCollection {
    private final EnumMap<InterstitialInterface.Provider, InterstitialInterface> adapters = new EnumMap<InterstitialInterface.Provider, InterstitialInterface>(InterstitialInterface.Provider.class);

    /**
     * Putting a provider again replaces its earlier adapter. Returning this lets calls be chained.
     */
    public InterstitialCollection put(InterstitialInterface.Provider provider, InterstitialInterface adapter) {
        adapters.put(provider, adapter);
        return this;
    }

    /**
     * Gives null for a provider that was never put, and the controller then skips that provider.
     */
    public InterstitialInterface get(InterstitialInterface.Provider provider) {
        return adapters.get(provider);
    }
}
