/*
 * Drives VirtualCig without a window. The libGDX globals are replaced with Mockito mocks whose
 * answers the test controls, and the preferences live in a temporary file. start builds these
 * globals and an ad collection whose adapters answer inside the call, then creates and sizes the
 * game and renders one frame. frames, seconds, tap and back then advance the game by calling
 * render directly. Because start replaces the globals and the preferences object each time, a
 * second start behaves like a new process that reads the same saved file.
 */
package com.welnorel.virtucig;

import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.RETURNS_DEFAULTS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.AudioRecorder;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.GdxNativesLoader;
import java.io.File;
import java.io.IOException;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Runs VirtualCig as the desktop start does, with libGDX's devices replaced by ones the test feeds. */
public class GameHarness {
    /**
     * Each adapter call is appended as "load " or "show " plus the provider, in call order.
     */
    public final List<String> adLog = new ArrayList<String>();
    /**
     * This list is checked on every load, so a test can change it between loads.
     */
    public final List<InterstitialInterface.Provider> failing = new ArrayList<InterstitialInterface.Provider>();
    public final File prefsFile;
    public Preferences prefs;
    /**
     * Every microphone read fills the buffer with this value alternating in sign. For example,
     * 5000 gives 5000, -5000, 5000, and so on.
     */
    public short micLevel;
    /**
     * getDeltaTime answers through a lambda that reads this field, so a change takes effect on the
     * next frame.
     */
    public float delta = 1 / 60f;
    public VirtualCig app;

    public GameHarness() throws IOException {
        GdxNativesLoader.load();
        File folder = Files.createTempDirectory("virtucig").toFile();
        // deleteOnExit removes files in the reverse order they were registered. The prefs file
        // therefore goes before its folder, which must be empty to be deleted.
        folder.deleteOnExit();
        prefsFile = new File(folder, "prefs");
        prefsFile.deleteOnExit();
    }

    /** Starts the game as a new process would, reading the saved preferences again. */
    public VirtualCig start() {
        // The preferences are read from the same file on each start, so values flushed earlier
        // carry over to the next start.
        prefs = new HeadlessPreferences(new FileHandle(prefsFile));
        Gdx.files = new HeadlessFiles();
        Gdx.app = mock(Application.class);
        when(Gdx.app.getType()).thenReturn(Application.ApplicationType.Desktop);
        when(Gdx.app.getPreferences(anyString())).thenReturn(prefs);
        Gdx.graphics = mock(Graphics.class);
        when(Gdx.graphics.getWidth()).thenReturn(1280);
        when(Gdx.graphics.getHeight()).thenReturn(720);
        when(Gdx.graphics.getDeltaTime()).thenAnswer(i -> delta);
        // Shader, program and texture creation get handle 1, and compile and link status checks
        // report success, so shader setup passes. Every other GL call gets Mockito's default
        // answer.
        Gdx.gl = Gdx.gl20 = mock(GL20.class, invocation -> {
            String name = invocation.getMethod().getName();
            if (name.equals("glCreateShader") || name.equals("glCreateProgram") || name.equals("glGenTexture")) return 1;
            if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
                int pname = invocation.getArgument(1);
                // The status is written into index 0 of the IntBuffer the caller passed.
                if (pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS) invocation.<IntBuffer>getArgument(2).put(0, 1);
                return null;
            }
            return RETURNS_DEFAULTS.answer(invocation);
        });
        Gdx.audio = mock(Audio.class);
        when(Gdx.audio.newSound(org.mockito.ArgumentMatchers.any())).thenAnswer(i -> mock(Sound.class));
        // Only a request for 22050 Hz in mono gets a recorder. Any other arguments get the mock's
        // default null. The recorder answers read by filling the caller's array in place.
        when(Gdx.audio.newAudioRecorder(22050, true)).thenAnswer(i -> mock(AudioRecorder.class, read -> {
            if (read.getMethod().getName().equals("read")) {
                short[] samples = read.getArgument(0);
                for (int s = 0; s < samples.length; s++) samples[s] = (short) (s % 2 == 0 ? micLevel : -micLevel);
            }
            return null;
        }));
        Gdx.input = mock(Input.class);
        Gdx.net = mock(Net.class);

        // Each adapter answers inside load or show, so a whole load or show finishes before the
        // call returns.
        InterstitialCollection ads = new InterstitialCollection();
        for (final InterstitialInterface.Provider provider : InterstitialInterface.Provider.values()) {
            ads.put(provider, new InterstitialInterface() {
                @Override
                public void load(InterstitialsController controller) {
                    adLog.add("load " + provider);
                    if (failing.contains(provider)) controller.onLoadFailed();
                    else controller.onLoaded();
                }

                @Override
                public void show(InterstitialsController controller) {
                    adLog.add("show " + provider);
                    controller.onClosed();
                }
            });
        }
        // The same constructor arguments as the desktop start, so the game sees the same
        // microphone read size.
        app = new VirtualCig(ads, null, null, 896);
        app.create();
        app.resize(1280, 720);
        // One frame is rendered, so the game's first render has already run when start returns.
        frames(1);
        return app;
    }

    public void frames(int count) {
        for (int i = 0; i < count; i++) app.render();
    }

    public void seconds(float seconds) {
        // The count is rounded. At 1/60 s, 0.2 seconds is 12 frames and 1.1 seconds is 66.
        frames(Math.round(seconds / delta));
    }

    /** A tap at the actor's centre, as the window would report it. */
    public void tap(Actor actor) {
        Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        // The stage takes window coordinates with y pointing down, so the stage y is flipped
        // against the mocked 720-pixel height.
        app.stage.touchDown((int) point.x, 720 - (int) point.y, 0, 0);
        app.stage.touchUp((int) point.x, 720 - (int) point.y, 0, 0);
        frames(1);
    }

    /** Holds the back key for the given time, then releases it. */
    public void back(float heldSeconds) {
        // The key reads as pressed on every frame of the hold.
        when(Gdx.input.isKeyPressed(Input.Keys.BACK)).thenReturn(true);
        seconds(heldSeconds);
        when(Gdx.input.isKeyPressed(Input.Keys.BACK)).thenReturn(false);
        // Two frames after the release give the game time to act on it.
        frames(2);
    }
}
