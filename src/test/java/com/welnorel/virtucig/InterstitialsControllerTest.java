/*
 * Tests InterstitialsController against a shared collection of fake adapters. The adapters log
 * each load and show, fail when their provider is in the failing list, and call onClosed inside
 * show. An adapter added as answering later only records the controller in pending, so the test
 * decides when its load finishes and can check what happens in between.
 */
package com.welnorel.virtucig;

import static org.junit.Assert.assertEquals;

import com.welnorel.virtucig.InterstitialInterface.Provider;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class InterstitialsControllerTest {
    private final List<String> log = new ArrayList<String>();
    private final List<Provider> failing = new ArrayList<Provider>();
    private final List<InterstitialsController> pending = new ArrayList<InterstitialsController>();
    private final InterstitialCollection collection = new InterstitialCollection();

    /**
     * When answersLater is set, the controller is stored in pending and no answer is given.
     * Otherwise failing is consulted when load runs.
     */
    private void add(final Provider provider, final boolean answersLater) {
        collection.put(provider, new InterstitialInterface() {
            @Override
            public void load(InterstitialsController controller) {
                log.add("load " + provider);
                if (answersLater) pending.add(controller);
                else if (failing.contains(provider)) controller.onLoadFailed();
                else controller.onLoaded();
            }

            @Override
            public void show(InterstitialsController controller) {
                log.add("show " + provider);
                controller.onClosed();
            }
        });
    }

    private InterstitialsController controller(Provider... order) {
        InterstitialsController controller = new InterstitialsController(collection);
        controller.setProviders(order);
        return controller;
    }

    @Test
    public void providersAreTriedInOrderSkippingMissingAndFailedOnes() {
        add(Provider.AMAZON, false);
        add(Provider.LOOPME, false);
        add(Provider.UNKNOWN, false);
        failing.add(Provider.AMAZON);
        controller(Provider.ADMOB, Provider.AMAZON, Provider.LOOPME, Provider.UNKNOWN).loadAndShow();
        assertEquals(Arrays.asList("load AMAZON", "load LOOPME", "show LOOPME"), log);
    }

    @Test
    public void onlyALoadedAdIsShownAndOnlyOnce() {
        add(Provider.ADMOB, true);
        InterstitialsController controller = controller(Provider.ADMOB);
        controller.showLoadedInterstitial();
        controller.launchLoadFlow();
        controller.launchLoadFlow();
        controller.showLoadedInterstitial();
        assertEquals(Arrays.asList("load ADMOB"), log);
        pending.get(0).onLoaded();
        assertEquals(Arrays.asList("load ADMOB"), log);
        controller.launchLoadFlow();
        controller.showLoadedInterstitial();
        controller.showLoadedInterstitial();
        assertEquals(Arrays.asList("load ADMOB", "show ADMOB"), log);
    }

    @Test
    public void loadAndShowShowsAsSoonAsTheLoadSucceeds() {
        add(Provider.ADMOB, true);
        controller(Provider.ADMOB).loadAndShow();
        pending.get(0).onLoaded();
        assertEquals(Arrays.asList("load ADMOB", "show ADMOB"), log);
    }

    @Test
    public void whenEveryProviderFailsNothingIsShownAndALaterLoadStartsOver() {
        add(Provider.ADMOB, false);
        failing.add(Provider.ADMOB);
        InterstitialsController controller = controller(Provider.ADMOB);
        controller.loadAndShow();
        failing.clear();
        controller.launchLoadFlow();
        assertEquals(Arrays.asList("load ADMOB", "load ADMOB"), log);
        controller.showLoadedInterstitial();
        assertEquals("show ADMOB", log.get(2));
    }

    @Test
    public void delegatesHearEachClose() {
        add(Provider.CHARTBOOST_MORE_APPS, false);
        InterstitialsController controller = controller(Provider.CHARTBOOST_MORE_APPS);
        final List<InterstitialsController> closed = new ArrayList<InterstitialsController>();
        controller.addDelegate(closed::add);
        controller.loadAndShow();
        controller.loadAndShow();
        assertEquals(Arrays.asList(controller, controller), closed);
    }
}
