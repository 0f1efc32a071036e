/*
 * Runs an interstitial ad through loading, showing and closing, one ad at a time. launchLoadFlow
 * walks the provider list from the start and asks each adapter in the collection to load, and the
 * adapters answer through onLoaded or onLoadFailed. A failure moves on to the next provider. A
 * success keeps the ad in loaded until showLoadedInterstitial hands it to its adapter, either at
 * once if loadAndShow asked for it or later. Adapters report a close through onClosed, which tells
 * every delegate.
 */
package com.welnorel.virtucig;

import com.badlogic.gdx.utils.Array;

/** Loads an interstitial from the first provider that has one, in the order set, and shows it once loaded. */
public class InterstitialsController {
    /**
     * Called once for each onClosed, in the order the delegates were added.
     */
    public interface Delegate {
        void onInterstitialClosed(InterstitialsController controller);
    }

    private final InterstitialCollection collection;
    private final Array<Delegate> delegates = new Array<Delegate>();
    /**
     * Starts empty, so a load flow before setProviders tries nothing.
     */
    private InterstitialInterface.Provider[] providers = {};
    /**
     * The index in providers of the next provider to try. It is reset only by launchLoadFlow.
     */
    private int next;
    /**
     * The adapter whose load has not answered yet, or null.
     */
    private InterstitialInterface loading;
    /**
     * An ad that is ready to show. It is cleared before it is shown, so it can be shown only once.
     */
    private InterstitialInterface loaded;
    /**
     * Set by loadAndShow so that a later onLoaded shows the ad at once. It is cleared when an ad
     * is shown or when every provider has failed.
     */
    private boolean showWhenLoaded;

    public InterstitialsController(InterstitialCollection collection) {
        this.collection = collection;
    }

    public void setProviders(InterstitialInterface.Provider[] providers) {
        this.providers = providers;
    }

    public void addDelegate(Delegate delegate) {
        delegates.add(delegate);
    }

    public void launchLoadFlow() {
        // A flow that is loading or already holds an ad is left alone, so repeated calls never
        // start a second load.
        if (loaded != null || loading != null) return;
        next = 0;
        loadNext();
    }

    public void loadAndShow() {
        showWhenLoaded = true;
        // If an ad is already loaded it is shown now. Otherwise the flag set above makes the ad
        // show on load.
        if (loaded != null) {
            showLoadedInterstitial();
        } else {
            launchLoadFlow();
        }
    }

    public void showLoadedInterstitial() {
        if (loaded == null) return;
        InterstitialInterface ad = loaded;
        // loaded and the flag are cleared before show runs, because an adapter may call onClosed
        // during show, and a delegate may start a new load from there.
        loaded = null;
        showWhenLoaded = false;
        ad.show(this);
    }

    private void loadNext() {
        // Providers that the collection lacks are skipped.
        while (next < providers.length) {
            // next is raised before load runs. A failure reported during load then resumes after
            // this provider. For example, with the order ADMOB, AMAZON, LOOPME where ADMOB is
            // missing and AMAZON fails, next goes 1, then 2, then 3, and LOOPME loads.
            InterstitialInterface ad = collection.get(providers[next++]);
            if (ad != null) {
                // loading must be set before load, because an adapter that answers inside load
                // reads it back through onLoaded.
                loading = ad;
                ad.load(this);
                // The return stops this loop even when a failure has already run a nested loadNext
                // during load.
                return;
            }
        }
        // With every provider tried, a later plain load must not show its ad by itself.
        showWhenLoaded = false;
    }

    public void onLoaded() {
        loaded = loading;
        loading = null;
        if (showWhenLoaded) showLoadedInterstitial();
    }

    public void onLoadFailed() {
        loading = null;
        loadNext();
    }

    public void onClosed() {
        for (Delegate delegate : delegates) {
            delegate.onInterstitialClosed(this);
        }
    }
}
