/*
 * Plays VirtualCig end to end through GameHarness. Each test starts a new game, then taps actors,
 * holds the back key, sets the microphone level or the accelerometer, and advances frames. It
 * checks the game's actors, its configuration, the saved preferences, the ad log and calls on the
 * mocked sounds and GL. The helpers read the menu's state, and drawn reads which texture region an
 * actor draws.
 */
package com.welnorel.virtucig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyFloat;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.mockito.ArgumentCaptor;

public class VirtualCigTest {
    private GameHarness harness;
    private VirtualCig app;

    @Before
    public void start() throws Exception {
        harness = new GameHarness();
        app = harness.start();
    }

    /**
     * Taps the menu smokable in the given slot and returns the cigarette of the game that this
     * starts.
     */
    private VirtualCig.Cigarette play(int slot) {
        harness.tap(app.menu.cigs.get(slot));
        return app.game.cig;
    }

    /**
     * The menu is rebuilt so that it reflects the new count.
     */
    private void setSmoked(int count) {
        app.config.smokablesSmoked = count;
        app.menu.reInit();
    }

    private static TextureRegion drawn(Actor actor) {
        Batch batch = mock(Batch.class);
        actor.draw(batch, 1);
        ArgumentCaptor<TextureRegion> region = ArgumentCaptor.forClass(TextureRegion.class);
        // verify without a count demands exactly one call to the ten-argument region draw, so an
        // actor that draws with another overload, or draws twice, fails here.
        verify(batch).draw(region.capture(), anyFloat(), anyFloat(), anyFloat(), anyFloat(), anyFloat(), anyFloat(), anyFloat(), anyFloat(), anyFloat());
        return region.getValue();
    }

    private int filledIndicators() {
        int filled = 0;
        for (Actor indicator : app.menu.indicators) {
            // An indicator counts as filled only if it is visible and draws indi2.
            if (indicator.isVisible() && drawn(indicator) == app.assets.indi2) filled++;
        }
        return filled;
    }

    @Test
    public void startShowsTheMenuWithTheFirstBoxOpenAndAnAd() {
        assertTrue(app.menu.isVisible());
        assertSame(app.stage.getRoot(), app.assets.menuFonas.getParent());
        assertEquals(3, app.menu.individualBoxes.size);
        for (int slot = 0; slot < 9; slot++) assertEquals(slot < 3, app.menu.cigs.get(slot).isVisible());
        assertTrue(app.menu.papers.get(0).isVisible());
        assertFalse(app.menu.papers.get(1).isVisible());
        assertEquals(10, app.menu.indicators.size);
        assertEquals(0, filledIndicators());
        assertTrue(app.menu.lock.isVisible());
        assertEquals(Arrays.asList("load ADMOB", "show ADMOB"), harness.adLog);
    }

    @Test
    public void draggingThePaneScrollsWithoutStartingAGame() {
        ScrollPane pane = app.menu.pane;
        app.stage.touchDown(900, 400, 0, 0);
        for (int x = 880; x >= 300; x -= 20) {
            app.stage.touchDragged(x, 400, 0);
            harness.frames(1);
        }
        app.stage.touchUp(300, 400, 0, 0);
        harness.seconds(2);
        assertTrue(pane.getScrollX() > 400);
        assertNull(app.game);
    }

    @Test
    public void tappingASmokableStartsTheGameOfItsId() {
        VirtualCig.Cigarette cig = play(1);
        assertEquals(7, cig.id);
        assertTrue(cig.pipe);
        assertFalse(app.menu.isVisible());
        assertSame(app.stage.getRoot(), app.assets.gameFonas.getParent());
        assertNull(app.assets.menuFonas.getParent());
        assertEquals(1280, cig.getRight(), 0.01f);
        assertEquals("load ADMOB", harness.adLog.get(harness.adLog.size() - 1));
        verify(app.sounds.buttonSound).play(0.5f);
        harness.frames(1);
        assertSame(app.game, cig.smokeEffectActor.getParent());
    }

    @Test
    public void inhalingBurnsFiftyTimesFasterThanIdleWithGlowAndSmokeSound() {
        VirtualCig.Cigarette cig = play(0);
        harness.seconds(1);
        float idle = cig.burnPerc;
        harness.micLevel = 5000;
        harness.seconds(1);
        float inhaled = cig.burnPerc - idle;
        assertEquals(50, inhaled / idle, 5);
        assertTrue(cig.burning);
        assertEquals((1280 - cig.getX()) * cig.burnPerc + cig.getX(), cig.redEffectActor.getX(), 1);
        assertSame(app.game, cig.redEffectActor.getParent());
        verify(app.sounds.smokeSound).loop();

        harness.micLevel = 4800;
        harness.seconds(0.2f);
        assertFalse("below the threshold is no inhale", cig.burning);
        harness.seconds(1);
        verify(app.sounds.smokeSound, atLeastOnce()).stop();
    }

    @Test
    public void anInhaleOverThreeSecondsIsExhaledThenTheMicIsNotReadForThreeSeconds() {
        VirtualCig.Cigarette cig = play(0);
        harness.micLevel = 6000;
        harness.seconds(3.2f);
        assertTrue(cig.hasExhale);
        harness.micLevel = 0;
        harness.seconds(0.2f);
        assertTrue(cig.exhaling);
        assertSame(app.game, cig.exhaleEffectActor.getParent());
        harness.micLevel = 6000;
        harness.seconds(2.5f);
        assertFalse("the mic is not read while exhaling", cig.burning);
        harness.seconds(1);
        assertTrue(cig.burning);
    }

    @Test
    public void theSpeedSettingAndTheKindSetTheBurnRate() {
        app.config.smokeSpeed = VirtualCig.Config.FAST;
        assertEquals(0.8f * 2, play(0).burnRate, 1e-6);
        harness.back(0.1f);
        assertEquals(0.2f * 2, play(2).burnRate, 1e-6);
    }

    @Test
    public void pipesHaveNoGlowAndAreNeverDrawnShorter() {
        VirtualCig.Cigarette pipe = play(1);
        harness.micLevel = 6000;
        harness.seconds(2);
        assertNull(pipe.constRedEffectActor);
        assertNull(pipe.redEffectActor.getParent());
        assertTrue(pipe.burnPerc > 0);
        Batch batch = mock(Batch.class);
        pipe.draw(batch, 1);
        verify(batch).draw(pipe.normal.getTexture(), pipe.getX(), pipe.getY(), pipe.getWidth(), pipe.getHeight(), pipe.normRegX, pipe.normRegY,
                pipe.normal.getRegionWidth(), pipe.normal.getRegionHeight(), false, false);
    }

    @Test
    public void aJumpInTheAccelerometerShakesTheAshOff() {
        when(Gdx.input.getAccelerometerZ()).thenReturn(9.8f);
        VirtualCig.Cigarette cig = play(0);
        harness.frames(2);
        assertFalse("the first reading is only the baseline", cig.ashesShaken);
        cig.burnPerc = 0.3f;
        when(Gdx.input.getAccelerometerX()).thenReturn(2f);
        harness.frames(1);
        assertFalse("a small change is no shake", cig.ashesShaken);
        when(Gdx.input.getAccelerometerX()).thenReturn(19.6f);
        harness.frames(1);
        assertTrue(cig.ashesFalling);
        assertEquals(cig.burnPerc, cig.shakenBurnPerc, 0.01f);
        harness.seconds(1);
        assertFalse(cig.ashesFalling);
        assertTrue(cig.ashesShaken);
    }

    @Test
    public void finishingCountsOnceSavesAndShowsTheLoadedAdASecondLater() {
        VirtualCig.Cigarette cig = play(2);
        harness.adLog.clear();
        cig.burnPerc = cig.maxBurnPerc - 0.0001f;
        harness.micLevel = 6000;
        harness.seconds(0.5f);
        assertTrue(cig.finished);
        assertEquals(cig.maxBurnPerc, cig.burnPerc, 0);
        assertTrue(app.game.anotherOne.isVisible());
        assertEquals(1, app.config.smokablesSmoked);
        assertEquals(1, harness.prefs.getInteger("cigarettesSmoked"));
        verify(app.sounds.smokeSound, atLeastOnce()).stop();
        assertTrue(harness.adLog.isEmpty());
        harness.seconds(1);
        assertEquals(Arrays.asList("show ADMOB"), harness.adLog);
        harness.seconds(2);
        assertEquals(1, app.config.smokablesSmoked);
    }

    @Test
    public void replayReturnsToTheMenuWithTheProgressFilled() {
        app.config.smokablesSmoked = 3;
        play(0).burnPerc = 1;
        harness.frames(1);
        harness.tap(app.game.anotherOne);
        assertTrue(app.menu.isVisible());
        assertNull(app.game.getParent());
        assertSame(app.stage.getRoot(), app.assets.menuFonas.getParent());
        assertEquals(4, filledIndicators());
    }

    @Test
    public void theCountOpensTheBoxesAndFillsTheIndicators() {
        int[][] cases = {{9, 9, 1}, {10, 10, 2}, {14, 3, 2}, {20, 9, 2}, {21, 0, 3}, {30, 0, 3}};
        for (int[] c : cases) {
            setSmoked(c[0]);
            assertEquals("filled at " + c[0], c[1], filledIndicators());
            for (int box = 0; box < 3; box++) {
                boolean open = box < c[2];
                assertEquals(open, app.menu.cigs.get(box * 3).isVisible());
                assertSame(open ? app.assets.openBox : app.assets.closedBox, drawn(app.menu.boxTextureActors.get(box)));
            }
            assertEquals(c[0] < 21, app.menu.lock.isVisible());
        }
        assertEquals(21, app.config.smokablesSmoked);
    }

    @Test
    public void theLevelRule() {
        int[][] cases = {{0, 0}, {9, 0}, {10, 1}, {11, 1}, {20, 1}, {21, 2}, {40, 2}};
        for (int[] c : cases) {
            app.config.smokablesSmoked = c[0];
            assertEquals("level at " + c[0], c[1], app.config.getLevel());
        }
    }

    @Test
    public void aShortBackPressLeavesAnUnfinishedGameAndShowsTheLoadedAd() {
        play(0);
        harness.adLog.clear();
        harness.back(1);
        assertFalse("a long press is cancelled", app.menu.isVisible());
        harness.back(0.1f);
        assertTrue(app.menu.isVisible());
        assertNull(app.game.getParent());
        assertSame(app.stage.getRoot(), app.assets.menuFonas.getParent());
        verify(app.sounds.smokeSound, atLeastOnce()).stop();
        harness.seconds(1.1f);
        assertEquals(Arrays.asList("show ADMOB"), harness.adLog);
        verify(Gdx.app, never()).exit();
    }

    @Test
    public void backDoesNotLeaveAFinishedGame() {
        play(0).burnPerc = 1;
        harness.frames(1);
        harness.back(0.1f);
        assertFalse(app.menu.isVisible());
    }

    @Test
    public void theAdAfterBackIsSkippedWhenAGameStartsWithinTheSecond() {
        play(0);
        harness.back(0.1f);
        harness.adLog.clear();
        play(0);
        harness.seconds(1.1f);
        assertFalse(harness.adLog.contains("show ADMOB"));
    }

    @Test
    public void backClosesTheSettingsAndOnTheMenuExits() {
        harness.tap(app.menu.settingsButton);
        harness.seconds(1);
        harness.back(0.1f);
        harness.seconds(1);
        assertFalse(app.menu.settings.isVisible());
        harness.back(0.1f);
        verify(Gdx.app).exit();
    }

    @Test
    public void settingsSetTheSpeedSaveItAndMoveTheMarkers() {
        VirtualCig.Settings settings = app.menu.settings;
        harness.tap(app.menu.settingsButton);
        harness.seconds(1);
        assertTrue(settings.isVisible());
        assertEquals(0, settings.getY(), 0.01f);
        harness.tap(settings.fast);
        assertEquals(VirtualCig.Config.FAST, app.config.smokeSpeed, 0);
        assertEquals(2f, harness.prefs.getFloat("smokeSpeed"), 0);
        assertEquals(settings.fast.getY() + (settings.fast.getHeight() - settings.indi.getHeight()) / 2, settings.indi.getY(), 0.01f);
        harness.tap(settings.slow);
        assertEquals(VirtualCig.Config.SLOW, app.config.smokeSpeed, 0);
        assertEquals(settings.slow.getRight() - settings.indi.getWidth() + app.wPerc * 10, settings.indi2.getX(), 0.01f);
        harness.tap(settings.closeButton);
        harness.seconds(1);
        assertFalse(settings.isVisible());
        assertEquals(0.8f * 0.5f, play(0).burnRate, 1e-6);
    }

    @Test
    public void theTutorialOpensAndItsCloseButtonRemovesIt() {
        harness.tap(app.menu.tutorialButton);
        Actor tutorial = app.menu.tutorial;
        assertSame(app.menu, tutorial.getParent());
        assertEquals(1280 - app.menu.closeButton.getWidth() - 256, app.menu.closeButton.getX(), 0.01f);
        harness.tap(app.menu.closeButton);
        assertNull(tutorial.getParent());
        assertNull(app.menu.closeButton.getParent());
    }

    @Test
    public void shareOpensTheStorePage() {
        harness.tap(app.menu.shareButton);
        verify(Gdx.net).openURI("market://details?id=com.example.cigar.android");
    }

    @Test
    public void buttonsPlayTheirSoundOnlyWhileSoundsAreEnabled() {
        Sound button = app.sounds.buttonSound;
        harness.tap(app.menu.tutorialButton);
        verify(button).play(0.5f);
        harness.tap(app.menu.closeButton);
        app.config.soundsEnabled = false;
        harness.tap(app.menu.shareButton);
        verify(button).play(anyFloat());
    }

    @Test
    public void theFirstStartResetsTheCountOnceAndLaterStartsKeepIt() {
        app.config.smokablesSmoked = 7;
        app.config.save();
        assertEquals(7, harness.start().config.smokablesSmoked);
        harness.prefs.remove("firstV202Launch");
        harness.prefs.flush();
        assertEquals(0, harness.start().config.smokablesSmoked);
        assertFalse(harness.prefs.getBoolean("firstV202Launch"));
        assertEquals(VirtualCig.Config.NORMAL, harness.app.config.smokeSpeed, 0);
    }

    @Test
    public void theMoreGamesControllerLoadsAgainAfterEachClose() {
        harness.adLog.clear();
        app.moreGames.loadAndShow();
        assertEquals(Arrays.asList("load CHARTBOOST_MORE_APPS", "show CHARTBOOST_MORE_APPS", "load CHARTBOOST_MORE_APPS"), harness.adLog);
    }

    @Test
    public void theLayoutFollowsTheWindowSize() {
        play(0);
        app.resize(800, 600);
        assertEquals(800, app.menu.getWidth(), 0);
        assertEquals(600, app.menu.pane.getHeight(), 0);
        assertEquals(800, app.assets.gameFonas.getWidth(), 0);
        assertEquals(600, app.menu.lockBox.getHeight(), 0);
        assertEquals(800, app.game.cig.getRight(), 0.01f);
        assertNotEquals(0, app.menu.individualBoxes.get(1).getX(), 0);
    }

    @Test
    public void disposeReleasesTheSoundsTheMicrophoneAndTheStage() {
        app.dispose();
        verify(app.mic).dispose();
        verify(app.sounds.buttonSound).dispose();
        verify(Gdx.gl, atLeastOnce()).glDeleteTexture(anyInt());
        verify(Gdx.gl).glDeleteProgram(anyInt());
        assertEquals(0, app.stage.getActors().size);
    }
}
