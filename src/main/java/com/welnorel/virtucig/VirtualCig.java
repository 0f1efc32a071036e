/*
 * Runs a libGDX app that shows a menu of nine smokables in three scrolling boxes. When one is
 * tapped, a play screen lets loud microphone input burn it down, with particle effects, a looping
 * sound and accelerometer shakes driving smoke, glow and falling ash. VirtualCig owns the stage,
 * the shared layout units and the back-key state; Assets, Sounds and Config hold textures and
 * effect pools, sounds and saved settings. Menu, Settings, Game and Cigarette are scene actors
 * that reach all of these through the outer instance. Each finished smokable raises a saved count
 * that fills progress indicators and unlocks boxes.
 */
package com.welnorel.virtucig;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.AudioRecorder;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.playsolution.x.graphics.ResolutionType;
import com.playsolution.x.graphics.XTextureRegion;
import com.playsolution.x.graphics.XTextureRegionFetcher;
import com.playsolution.x.particles.ParticleEffectPool;
import com.playsolution.x.particles.ParticleEffectReader;
import com.playsolution.x.resolvers.PathResolver;
import com.playsolution.x.resolvers.ResolutionResolver;
import com.playsolution.x.scene.TouchListener;
import com.playsolution.x.scene.actors.PooledParticleEffectActor;
import com.playsolution.x.scene.actors.TextureActor;
import com.playsolution.x.scene.actors.XGroup;

public class VirtualCig extends ApplicationAdapter {
    public Stage stage;
    public Batch batch;
    public Sounds sounds;
    public Assets assets;
    public Game game;
    /**
     * One percent of the screen height and width in pixels, set by resize. Layout code in every
     * inner class multiplies them, and they stay 0 until the first resize.
     */
    public float hPerc;
    public float wPerc;
    public Menu menu;
    public TextureActor backGround;
    public Config config;
    /**
     * Seconds the back or escape key has been held. time, released and backCalled are shared by
     * the act methods of Game, Menu and Settings. Each of those adds delta to time in a frame
     * where the key is down, so with two or three of these actors in the stage the 0.7-second
     * limit is reached sooner.
     */
    public float time;
    public boolean released;
    public boolean backCalled;
    public Preferences prefs;
    /**
     * Screen size from the last resize. Cigarette measures its burn against screenW as the right
     * edge.
     */
    public float screenH;
    public float screenW;
    /**
     * Samples read per microphone poll: 128 more than the value given to the constructor.
     */
    public final int audioBufferSize;
    /**
     * audioBufferSize / 1024. It scales both how often Cigarette polls the microphone and the
     * loudness threshold it compares against.
     */
    public final float audioRatio;
    public AudioRecorder mic;
    /**
     * Buffer Cigarette.act fills from mic. Its length equals audioBufferSize, the count it asks
     * mic to read.
     */
    public short[] samples;

    public final ShareInterface shareInterface;
    public final InterstitialCollection interstitialCollection;
    public final IBannerInterface banner;
    public final InterstitialsController interstitial;
    public final InterstitialsController moreGames;

    /**
     * Worked example: a buffer size of 896 gives audioBufferSize 1024 and audioRatio 1.0, and 1024
     * gives 1152 and 1.125. Both controllers share interstitialCollection but get separate
     * provider lists: moreGames gets its list here, interstitial in initAds from create.
     */
    public VirtualCig(InterstitialCollection interstitialCollection, IBannerInterface banner, ShareInterface shareInterface, int audioBufferSize) {
        this.audioBufferSize = audioBufferSize + 128;
        audioRatio = this.audioBufferSize / 1024f;
        this.shareInterface = shareInterface;
        this.interstitialCollection = interstitialCollection;
        this.banner = banner;
        interstitial = new InterstitialsController(interstitialCollection);
        moreGames = new InterstitialsController(interstitialCollection);
        // When a moreGames interstitial is closed, the delegate starts loading the next one, so a
        // fresh one is requested after each close.
        moreGames.addDelegate(new InterstitialsController.Delegate() {
            @Override
            public void onInterstitialClosed(InterstitialsController controller) {
                controller.launchLoadFlow();
            }
        });
        moreGames.setProviders(new InterstitialInterface.Provider[]{InterstitialInterface.Provider.CHARTBOOST_MORE_APPS,
                InterstitialInterface.Provider.UNKNOWN_MORE_APPS});
    }

    /**
     * Chooses the provider list for the main interstitial controller by platform: iOS gets a list
     * of three providers, other platforms a list of four. It reads Gdx.app.getType and is called
     * from create, once the application is running.
     */
    public void initAds() {
        if (Gdx.app.getType() == Application.ApplicationType.iOS) {
            interstitial.setProviders(new InterstitialInterface.Provider[]{InterstitialInterface.Provider.CHARTBOOST, InterstitialInterface.Provider.ADMOB, InterstitialInterface.Provider.UNKNOWN});
        } else {
            interstitial.setProviders(new InterstitialInterface.Provider[]{InterstitialInterface.Provider.ADMOB,
                    InterstitialInterface.Provider.AMAZON,
                    InterstitialInterface.Provider.LOOPME,
                    InterstitialInterface.Provider.UNKNOWN});
        }
    }

    @Override
    public void create() {
        initAds();
        Gdx.input.setCatchBackKey(true);
        stage = new Stage(new StretchViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()));
        batch = stage.getBatch();
        Gdx.input.setInputProcessor(stage);
        prefs = Gdx.app.getPreferences("prefs");
        config = new Config();
        sounds = new Sounds();
        assets = new Assets();
        mic = Gdx.audio.newAudioRecorder(22050, true);
        samples = new short[audioBufferSize];

        menu = new Menu();
        stage.addActor(menu);

        interstitial.loadAndShow();
    }

    @Override
    public void render() {
        // Clears to fully transparent black, then advances every actor by the frame time before
        // drawing. Act logic such as mic polling and the back-key checks therefore runs once per
        // frame.
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.act(Gdx.graphics.getDeltaTime());
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        wPerc = width / 100f;
        hPerc = height / 100f;
        screenW = width;
        screenH = height;
        stage.getViewport().update(width, height);
        menu.setSize(width, height);
        if (game != null) {
            game.setSize(width, height);
        }

        assets.menuFonas.setSize(width, height);
        assets.gameFonas.setSize(width, height);
    }

    @Override
    public void resume() {
    }

    @Override
    public void dispose() {
        assets.dispose();
        sounds.dispose();
        mic.dispose();
        stage.dispose();
    }

    /**
     * Loads the two atlases for a resolution chosen from the screen size, fetches the texture
     * regions the menu and game use, and builds the particle effect pools. fetcher is shared and
     * stateful: it reads from whichever atlas was last set, so every getRegion result depends on
     * the last setAtlas call.
     */
    public class Assets implements Disposable {
        /**
         * Resolved once, when Assets is constructed, from the screen size at that moment. Later
         * resizes don't change which atlas set is loaded.
         */
        public ResolutionType resolution = new ResolutionResolver().setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()).setSupportedTypes(ResolutionType.LIST).resolve();
        final static public float SCALE_MOD = 1f;
        /**
         * Resolution scale times SCALE_MOD, applied to every region the fetcher returns.
         */
        float scale;
        public TextureAtlas gameAtlas;
        public TextureAtlas menuAtlas;
        public XTextureRegionFetcher fetcher;
        public TextureRegion fontRegion;
        /**
         * Indexed by menu slot, not by the number in the region name. See the assignments in the
         * constructor.
         */
        public XTextureRegion[] cigRegions;
        public XTextureRegion cig1norm;
        public XTextureRegion cig2norm;
        public XTextureRegion cig3norm;
        public XTextureRegion cig4norm;
        public XTextureRegion cig5norm;
        public XTextureRegion cig6norm;
        public XTextureRegion cig7norm;
        public XTextureRegion cig8norm;
        public XTextureRegion cig9norm;
        public XTextureRegion cig1button;
        public XTextureRegion cig2button;
        public XTextureRegion cig3button;

        public ParticleEffectPool slimCigaretesZarijos;
        public ParticleEffectPool slimCigaretesR;

        public ParticleEffectPool cigaretesZarijos;
        public ParticleEffectPool cigaroZarijos;

        public ParticleEffectPool cigaretesR;
        public ParticleEffectPool cigaretesDumas;
        public ParticleEffectPool cigaretesDumuIsputimas;
        public ParticleEffectPool cigaretesNukratymas;

        public ParticleEffectPool cigaroR;
        public ParticleEffectPool cigaroDumas;
        public ParticleEffectPool cigaroDumuIsputimas;
        public ParticleEffectPool cigaroNukratymas;

        public ParticleEffectPool pipeSmoke;

        public ParticleEffectPool peaceCigSmoke;
        public ParticleEffectPool peaceCigarSmoke;
        public ParticleEffectPool peacePipeSmoke;
        public ParticleEffectPool peaceCigSmokeExhale;
        public ParticleEffectPool peaceCigarSmokeExhale;

        public ParticleEffectPool kingCigSmoke;
        public ParticleEffectPool kingCigarSmoke;
        public ParticleEffectPool kingPipeSmoke;
        public ParticleEffectPool kingCigSmokeExhale;
        public ParticleEffectPool kingCigarSmokeExhale;
        public ParticleEffectPool kingPipeSmokeExhale;

        public ParticleEffectReader particleEffectReader;

        public TextureActor gameFonas;
        public TextureActor menuFonas;
        public XTextureRegion start;
        public XTextureRegion logo;
        public XTextureRegion soundOn;
        public XTextureRegion soundOff;

        public XTextureRegion openBox;
        public XTextureRegion closedBox;
        public XTextureRegion closeButton;
        public XTextureRegion optionBox;
        public XTextureRegion fast;
        public XTextureRegion normal;
        public XTextureRegion slow;
        public XTextureRegion settings;
        public XTextureRegion smokingSpeed;
        public XTextureRegion tutorialButton;
        public XTextureRegion tutorial;
        public XTextureRegion share;

        public XTextureRegion indi1;
        public XTextureRegion indi2;
        public XTextureRegion lock;
        public XTextureRegion lockBox;

        public XTextureRegion paperKing;
        public XTextureRegion paperPeace;
        public XTextureRegion paperSir;


        public Assets() {
            PathResolver pathResolver = new PathResolver();
            scale = resolution.getScale() * SCALE_MOD;
            // Both pack paths come from the same resolver: data/textures/, then a part that
            // depends on the resolution, then the pack name.
            gameAtlas = new TextureAtlas(Gdx.files.internal(pathResolver.setBegin("data/textures/")
                    .setEnd("/Game/Game.pack")
                    .setResolution(resolution)
                    .resolve()));
            menuAtlas = new TextureAtlas(Gdx.files.internal(pathResolver.setBegin("data/textures/")
                    .setEnd("/Menu/Menu.pack")
                    .setResolution(resolution)
                    .resolve()));

            fetcher = new XTextureRegionFetcher(gameAtlas);
            fetcher.setScale(scale);
            fontRegion = new TextureRegion(gameAtlas.findRegion("font"));
            // Slot order is 0 Cig1, 1 Cig8, 2 Cig5, 3 cig2, 4 Cig9, 5 Cig6, 6 Cig3, 7 Cig7, 8
            // Cig4. Menu puts slots 0–2 in the first box, 3–5 in the second and 6–8 in the third.
            // initGame switches on the same slot, so each box gets one id below 3, one from 3 to 5
            // and one of 6 or more.
            cigRegions = new XTextureRegion[Config.CIG_COUNT];
            cigRegions[0] = cig1norm = fetcher.fetch("Cig1");
            cigRegions[3] = cig2norm = fetcher.fetch("cig2");
            cigRegions[6] = cig3norm = fetcher.fetch("Cig3");
            cigRegions[8] = cig4norm = fetcher.fetch("Cig4");
            cigRegions[2] = cig5norm = fetcher.fetch("Cig5");
            cigRegions[5] = cig6norm = fetcher.fetch("Cig6");
            cigRegions[7] = cig7norm = fetcher.fetch("Cig7");
            cigRegions[1] = cig8norm = fetcher.fetch("Cig8");
            cigRegions[4] = cig9norm = fetcher.fetch("Cig9");


            // The reader's scale applies to the effects read after it is set. The scale is fixed
            // from XHDPI rather than from the resolved resolution. par1.prc and par1a.prc are read
            // twice: at 0.55 of the base scale for the slim pools and at the base scale for the
            // others.
            particleEffectReader = new ParticleEffectReader(gameAtlas);
            particleEffectReader.setScale(ResolutionType.XHDPI.getScale() *2*0.55f);
            slimCigaretesZarijos = new ParticleEffectPool(particleEffectReader.readParticleEffect(Gdx.files.internal("data/par1.prc")));
            slimCigaretesR = new ParticleEffectPool(particleEffectReader.readParticleEffect(Gdx.files.internal("data/par1a.prc")));

            particleEffectReader.setScale(ResolutionType.XHDPI.getScale() *2);
            cigaretesZarijos = new ParticleEffectPool(particleEffectReader.readParticleEffect(Gdx.files.internal("data/par1.prc")));
            cigaroZarijos = new ParticleEffectPool(particleEffectReader.readParticleEffect(Gdx.files.internal("data/par2.prc")));

            cigaretesR = new ParticleEffectPool(particleEffectReader.readParticleEffect(Gdx.files.internal("data/par1a.prc")));
            cigaretesDumas = new ParticleEffectPool(particleEffectReader.readParticleEffect(Gdx.files.internal("data/par1smoke.prc")));
            cigaretesDumuIsputimas = new ParticleEffectPool(particleEffectReader.readParticleEffect(Gdx.files.internal("data/par1smokeExhale.prc")));

            cigaroR = new ParticleEffectPool(particleEffectReader.readParticleEffect(Gdx.files.internal("data/par2a.prc")));
            cigaroDumas = new ParticleEffectPool(particleEffectReader.readParticleEffect(Gdx.files.internal("data/par2smoke.prc")));
            cigaroDumuIsputimas = new ParticleEffectPool(particleEffectReader.readParticleEffect(Gdx.files.internal("data/par2smokeExhale.prc")));

            pipeSmoke = new ParticleEffectPool(particleEffectReader.readParticleEffect(Gdx.files.internal("data/pipeSmoke.prc")));

            peaceCigSmoke = new ParticleEffectPool(particleEffectReader.readParticleEffect(Gdx.files.internal("data/peaceCigSmoke.prc")));
            peaceCigarSmoke = new ParticleEffectPool(particleEffectReader.readParticleEffect(Gdx.files.internal("data/peaceCigarSmoke.prc")));
            peacePipeSmoke = new ParticleEffectPool(particleEffectReader.readParticleEffect(Gdx.files.internal("data/peacePipeSmoke.prc")));
            peaceCigSmokeExhale = new ParticleEffectPool(particleEffectReader.readParticleEffect(Gdx.files.internal("data/peaceCigSmokeExhale.prc")));
            peaceCigarSmokeExhale = new ParticleEffectPool(particleEffectReader.readParticleEffect(Gdx.files.internal("data/peaceCigarSmokeExhale.prc")));


            kingCigSmoke = new ParticleEffectPool(particleEffectReader.readParticleEffect(Gdx.files.internal("data/kingCigSmoke.prc")));
            kingCigarSmoke = new ParticleEffectPool(particleEffectReader.readParticleEffect(Gdx.files.internal("data/kingCigarSmoke.prc")));
            kingPipeSmoke = new ParticleEffectPool(particleEffectReader.readParticleEffect(Gdx.files.internal("data/kingPipeSmoke.prc")));
            kingCigSmokeExhale = new ParticleEffectPool(particleEffectReader.readParticleEffect(Gdx.files.internal("data/kingCigSmokeExhale.prc")));
            kingCigarSmokeExhale = new ParticleEffectPool(particleEffectReader.readParticleEffect(Gdx.files.internal("data/kingCigarSmokeExhale.prc")));
            kingPipeSmokeExhale = new ParticleEffectPool(particleEffectReader.readParticleEffect(Gdx.files.internal("data/kingPipeSmokeExhale.prc")));


            // gameFonas comes from the game atlas. After setAtlas, the rest of this constructor
            // fetches from the menu atlas, and the fetcher stays on it until initGame switches
            // back.
            gameFonas = new TextureActor(fetcher.fetch("Fonas2"));
            fetcher.setAtlas(menuAtlas);
            menuFonas = new TextureActor(fetcher.fetch("Fonas1"));
            // Adds the menu background straight to the stage, so the stage must exist before
            // Assets is built.
            stage.addActor(menuFonas);

            openBox = fetcher.fetch("Deze");
            closedBox = fetcher.fetch("Uzrakinta");
            closeButton = fetcher.fetch("Back");

            optionBox = fetcher.fetch("BoxOptionTuto");
            fast = fetcher.fetch("Fast");
            normal = fetcher.fetch("Normal");
            slow = fetcher.fetch("Slow");
            settings = fetcher.fetch("Settings");
            smokingSpeed = fetcher.fetch("SmokingSpeed");
            tutorialButton = fetcher.fetch("Tutorialb");
            tutorial = fetcher.fetch("IndicatorTuto");
            share = fetcher.fetch("Share");


            indi1 = fetcher.fetch("Indi1");
            indi2 = fetcher.fetch("Indi2");
            lock = fetcher.fetch("Lock");
            lockBox = fetcher.fetch("LockBox");

            paperKing = fetcher.fetch("PaperKing");
            paperPeace = fetcher.fetch("PaperPeace");
            paperSir = fetcher.fetch("PaperSir");

            
        }

        /**
         * Fetches from whichever atlas the shared fetcher was last pointed at. Callers that need
         * game-atlas regions, such as Replay or the burned regions, call it after initGame's
         * setAtlas.
         */
        public XTextureRegion getRegion(String name) {
            return fetcher.fetch(name);
        }

        @Override
        public void dispose() {
            gameAtlas.dispose();
            menuAtlas.dispose();
        }
    }

    /**
     * Play-screen group holding one Cigarette and a hidden replay button. Menu.initGame creates
     * it, and the replay button or a back press removes it again.
     */
    public class Game extends XGroup {
        public Cigarette cig;
        public TextureActor anotherOne;
        public boolean done = false;

        /**
         * All pools and numbers pass straight through to the Cigarette. The replay region is
         * fetched through the shared fetcher, which initGame has just pointed at the game atlas.
         */
        public Game(XTextureRegion cigRegion, XTextureRegion burnedCig, ParticleEffectPool effect, ParticleEffectPool effect2, ParticleEffectPool dumas, ParticleEffectPool isputimoDumas, ParticleEffectPool pelenuNukratymas, float maxBurnPerc, int id) {
            cig = new Cigarette(cigRegion, burnedCig, effect, effect2, dumas, isputimoDumas, pelenuNukratymas, maxBurnPerc, id);
            addActor(cig);
            anotherOne = new TextureActor(assets.getRegion("Replay"));
            addActor(anotherOne);
            anotherOne.setVisible(false);
            // Replay removes this group, refreshes the menu so the new count and unlocks show, and
            // makes the menu visible. menu.reInit also swaps the game background for the menu
            // background.
            anotherOne.addListener(new TouchListener() {
                @Override
                public void touched() {
                    remove();
                    menu.reInit();
                    menu.setVisible(true);
                }
            });

        }

        /**
         * Cigarette.act calls this on every frame once the burn reaches its limit. done makes the
         * sound stop, count increment and save happen once per Game. The interstitial is shown one
         * second later through a delayed action on this group.
         */
        public void onFinish(int cigType) {
            if (!done) {
                sounds.stopAllSounds();
                anotherOne.setVisible(true);
                config.smokablesSmoked++;
                done = true;
                config.save();
                addAction(Actions.delay(1, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        interstitial.showLoadedInterstitial();
                    }
                })));
            }
        }

        @Override
        public void setSize(float width, float height) {
            super.setSize(width, height);
            cig.alignToGroupCenterY(this);
            cig.setX(width - cig.getWidth());
            anotherOne.alignToGroupCenterX(this);
            anotherOne.setY(hPerc * 10);
        }


        @Override
        public void act(float delta) {
            super.act(delta);
            // A short press and release of the back key returns to the menu
            if (Gdx.input.isKeyPressed(Input.Keys.BACK) || Gdx.input.isKeyPressed(Input.Keys.ESCAPE)) {
                released = false;
                // backCalled follows cig.finished on every held frame. Once the cigarette has
                // finished, a back press doesn't leave the game; the replay button is the way out
                // then.
                backCalled = !cig.finished;
                time += delta;
                // Holding past 0.7 s of accumulated time cancels the press, so only a short tap
                // acts when the key is released.
                if (time > 0.7f) {
                    backCalled = false;
                }
            } else {
                // Only the first released frame after a short press gets here. Otherwise the else
                // branch re-arms released and resets time.
                if (released && backCalled) {
                    backCalled = false;
                    sounds.stopAllSounds();
                    // Unlike the replay button, this path doesn't call menu.reInit, so indicators
                    // and unlocks aren't refreshed here.
                    remove();
                    menu.setVisible(true);
                    assets.gameFonas.remove();
                    stage.addActor(assets.menuFonas);
                    assets.menuFonas.toBack();
                    // The delayed interstitial is skipped if the menu has been hidden again within
                    // the second, for example by starting another game.
                    menu.addAction(Actions.delay(1, Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            if (menu.isVisible())
                            interstitial.showLoadedInterstitial();
                        }
                    })));

                } else {
                    released = true;
                    time = 0;
                }
            }

        }

    }

    /**
     * Persistent settings and progress kept in the prefs store. Values are loaded once in the
     * constructor and written back together by save, so any change needs a save call to survive a
     * restart.
     */
    public class Config {
        public static final int CIG_COUNT = 9;
        public static final int CIGS_PER_BOX = 3;
        public static final int BOX_COUNT = 3;
        /**
         * Number of progress indicators. After the first level, each level step takes INDI_COUNT +
         * 1 smokables.
         */
        public static final int INDI_COUNT = 10;
        public static final int MAX_LEVEL = 2;
        public boolean soundsEnabled = true;
        public int smokablesSmoked;
        public boolean vibrationEnabled;
        public float smokeSpeed;
        /**
         * Multipliers applied to Cigarette's burnRate.
         */
        public final static float SLOW = 0.5f;
        public final static float NORMAL = 1f;
        public final static float FAST = 2f;
        public boolean firstV202Launch;
        /**
         * Count where progress stops: Menu.reInit clamps smokablesSmoked to this value and hides
         * the indicators and lock. 21 is also the first count for which getLevel returns
         * MAX_LEVEL.
         */
        public static final int MAX_SMOKABLE_SMOKED = 21;
        public static final boolean DEBUG = false;
        public static final boolean ADS_ENABLED = true;
        public int level;

        /**
         * Each value falls back to a default when its key is absent: count 0, vibration on,
         * firstV202Launch true, speed NORMAL. When firstV202Launch is true, resetData zeroes the
         * count, clears the flag and saves, so later launches read false and keep their count.
         * level is computed last because it depends on the final count.
         */
        public Config() {
            prefs = Gdx.app.getPreferences("prefs");
            smokablesSmoked = prefs.contains("cigarettesSmoked") ? prefs.getInteger("cigarettesSmoked") : 0;
            vibrationEnabled = prefs.contains("vibrationEnabled") ? prefs.getBoolean("vibrationEnabled") : true;
            firstV202Launch = prefs.contains("firstV202Launch") ? prefs.getBoolean("firstV202Launch") : true;
            smokeSpeed = prefs.contains("smokeSpeed") ? prefs.getFloat("smokeSpeed") : Config.NORMAL;
            if (firstV202Launch)
                resetData();
            level = getLevel();
        }


        public void resetData() {
            smokablesSmoked = 0;
            firstV202Launch = false;
            save();
        }

        /**
         * Below 10 smoked gives 0 and exactly 10 gives 1. Above 10 it is (smoked - 10) / 11 + 1
         * with integer division: 11 gives 1, 21 gives 2, 32 gives 3. The field level keeps that
         * uncapped value, while the return is capped at MAX_LEVEL, and callers such as reInit
         * assign the return to level.
         */
        public int getLevel() {
            if (smokablesSmoked == INDI_COUNT)
                level = 1;
            else if (smokablesSmoked < INDI_COUNT)
                level = 0;
            else {
                level = (smokablesSmoked - INDI_COUNT) / (INDI_COUNT + 1) + 1;
            }

            return level < MAX_LEVEL ? level : MAX_LEVEL;
        }

        /**
         * Writes every field in one go and flushes. cigarettesSmoked is the key that holds
         * smokablesSmoked.
         */
        public void save() {
            prefs.putBoolean("soundsEnabled", soundsEnabled);
            prefs.putBoolean("firstV202Launch", firstV202Launch);
            prefs.putBoolean("vibrationEnabled", vibrationEnabled);
            prefs.putInteger("cigarettesSmoked", smokablesSmoked);
            prefs.putFloat("smokeSpeed", smokeSpeed);
            prefs.flush();
        }
    }

    /**
     * Every sound or music loaded through loadSound or loadMusic is added to the sounds or musics
     * array, and those arrays are what stopAllSounds and dispose walk. Each play method checks
     * config.soundsEnabled, so Config must exist before any of them runs; the stop methods ignore
     * that setting.
     */
    public class Sounds implements Disposable {
        final static public String SOUNDS_FOLDER = "data/sounds/";
        public Sound buttonSound;
        public Sound smokeSound;

        public Array<Sound> sounds;
        public Array<Music> musics;

        /**
         * Stops every loaded sound, including the looping smoke sound. Musics are not touched.
         */
        public void stopAllSounds() {
            for (Sound sound : sounds) {
                sound.stop();
            }
        }

        public Sounds() {
            sounds = new Array<Sound>();
            musics = new Array<Music>();
            buttonSound = loadSound("Button.mp3");
            smokeSound = loadSound("Smoke.mp3");
        }

        public Sound loadSound(String path) {
            Sound sound = Gdx.audio.newSound(Gdx.files.internal(SOUNDS_FOLDER + path));
            sounds.add(sound);
            return sound;
        }

        public Music loadMusic(String path) {
            Music music = Gdx.audio.newMusic(Gdx.files.internal(SOUNDS_FOLDER + path));
            musics.add(music);
            return music;
        }

        public void play(Sound sound, float volume) {
            if (config.soundsEnabled) {
                sound.play(volume);
            }
        }

        public void play(Sound sound) {
            if (config.soundsEnabled) {
                sound.play();
            }
        }

        /**
         * Picks one entry of the given array at random and plays it, with the soundsEnabled check
         * of play(Sound).
         */
        public void playRandom(Array<Sound> sounds) {
            play(sounds.random());
        }

        public void play(Music music, boolean looping) {
            if (config.soundsEnabled) {
                music.setLooping(looping);
                music.play();
            }
        }

        public void stop(Sound sound) {
            sound.stop();
        }

        public void stop(Music music) {
            music.stop();
        }

        public void stop(Array<Music> musics) {
            for (Music music : musics) {
                music.stop();
            }
        }

        @Override
        public void dispose() {
            for (Sound sound : sounds) {
                sound.dispose();
            }
            for (Music music : musics) {
                music.dispose();
            }
        }
    }

    /**
     * Start-screen group with a left column (lock box, buttons, progress indicators, lock) and a
     * horizontal ScrollPane of three boxes, each holding three smokables and a paper. The
     * constructor builds and wires the actors, reInit refreshes progress and unlocks from Config,
     * setSize lays everything out, and initGame swaps to the play screen. Cigs are numbered by
     * slot 0–8, and slot i sits at position i % 3 of box i / 3.
     */
    public class Menu extends XGroup {
        public ScrollPane pane;
        public boolean first = true;
        public float mod1, mod2, modf;
        float lastSx = 0;

        /**
         * Stacked top-down in the left column by setSize, in insertion order: settings, tutorial,
         * share.
         */
        public Array<TextureActor> buttons = new Array<TextureActor>();
        public Settings settings = new Settings();
        /**
         * Field initializers run before the constructor body, so assets must already be built when
         * a Menu is created.
         */
        public TextureActor settingsButton = new TextureActor(assets.settings);
        public TextureActor tutorialButton;
        public Array<TextureActor> boxTextureActors;
        public Array<TextureActor> cigs;
        public Array<TextureActor> papers;
        public TextureActor lockBox;
        public XGroup allBoxGroup;
        public Array<XGroup> individualBoxes;
        public TextureActor shareButton;
        public Array<TextureActor> indicators;
        public TextureActor lock;


        public Menu() {
            settingsButton.addListener(new TouchListener() {
                @Override
                public void touched() {
                    settings.open();
                }

            });
            buttons.add(settingsButton);
            tutorialButton = new TextureActor(assets.tutorialButton);
            tutorialButton.addListener(new TouchListener() {
                @Override
                public void touched() {
                    showTutorial();
                    tutorial.alignToGroupCenter(Menu.this);
                    closeButton.setPosition(screenW - closeButton.getWidth() - wPerc * 20, screenH - closeButton.getHeight() - hPerc * 10);
                }
            });

            buttons.add(tutorialButton);

            boxTextureActors = new Array<TextureActor>(Config.BOX_COUNT);
            cigs = new Array<TextureActor>();
            allBoxGroup = new XGroup();
            individualBoxes = new Array<XGroup>(Config.BOX_COUNT);

            // Each slot's menu actor shows the same region that initGame later gives that slot's
            // Game.
            for (int i = 0; i < Config.CIG_COUNT; i++) {
                TextureActor cig = new TextureActor(assets.cigRegions[i]);
                cig.setSizeScale(0.3F);
                cig.setRotation(60);
                cigs.add(cig);
            }

            // Creates all three box groups and, on this first call, the ScrollPane around
            // allBoxGroup. The pane must exist before addActor(pane) on the next line.
            boxes(1);

            addActor(pane);
            {
                int i = 0;
                for (final TextureActor cig : cigs) {
                    // slot captures the loop index for the listener. Tapping slot 4, for example,
                    // calls initGame(cig, 4) and starts loading an interstitial.
                    final int slot = i;
                    cig.addListener(new TouchListener() {
                        @Override
                        public void clicked() {
                            initGame(cig, slot);
                            interstitial.launchLoadFlow();
                        }
                    });

                    i++;
                }
            }

            papers = new Array<TextureActor>(Config.BOX_COUNT);
            papers.add(new TextureActor(assets.paperSir));
            papers.add(new TextureActor(assets.paperPeace));
            papers.add(new TextureActor(assets.paperKing));


            {
                int i;
                int j = 0;
                // Box j receives cigs j*3 to j*3+2 and papers[j]. Paper order is Sir, Peace, King,
                // matching the box order.
                for (XGroup box : individualBoxes) {
                    for (i = 0; i < Config.CIGS_PER_BOX; i++) {
                        box.addActor(cigs.get(i + j * Config.CIGS_PER_BOX));
                    }
                    box.addActor(papers.get(j));

                    j++;
                }
            }

            lockBox = new TextureActor(assets.lockBox);
            addActor(lockBox);


            shareButton = new TextureActor(assets.share);
            shareButton.addListener(new TouchListener() {
                @Override
                public void clicked() {
                    Gdx.net.openURI("market://details?id=com.example.cigar.android");
                }
            });
            addActor(shareButton);

            buttons.add(shareButton);
            indicators = new Array<TextureActor>();

            {
                int i = 0;
                // At construction, indicators are hidden once the saved level is at MAX_LEVEL.
                // reInit, called just below, resets their visibility and regions from the count
                // anyway.
                while (i < Config.INDI_COUNT) {
                    TextureActor a = new TextureActor(assets.indi1);
                    indicators.add(a);
                    addActor(a);
                    if (config.level >= Config.MAX_LEVEL) {
                        a.setVisible(false);
                    }
                    i++;
                }
            }

            lock = new TextureActor(assets.lock);
            addActor(lock);

            // reInit runs only after indicators, lock, papers and boxes exist, because it touches
            // all of them.
            reInit();

            addActor(settingsButton);

            // Settings is added to the stage rather than to this group, so hiding the menu doesn't
            // hide it. It starts invisible until open slides it in.
            stage.addActor(settings);

            settings.setVisible(false);

            addActor(settingsButton);
            addActor(tutorialButton);

            // The button sound is a separate listener on each tappable actor, added on top of the
            // action listeners attached earlier.
            for (TextureActor a : cigs) {
                a.addListener(new TouchListener() {
                    @Override
                    public void clicked() {
                        sounds.play(sounds.buttonSound, 0.5F);
                    }
                });
            }

            shareButton.addListener(new TouchListener() {
                @Override
                public void clicked() {
                    sounds.play(sounds.buttonSound, 0.5F);
                }
            });

            tutorialButton.addListener(new TouchListener() {
                @Override
                public void clicked() {
                    sounds.play(sounds.buttonSound, 0.5F);
                }
            });

            settingsButton.addListener(new TouchListener() {
                @Override
                public void clicked() {
                    sounds.play(sounds.buttonSound, 0.5F);
                }
            });
        }

        public TextureActor tutorial;
        public TextureActor closeButton;
        private TextureActor tutorialBoxBgr;
        private XGroup tutorialBox;

        /**
         * Builds a fresh tutorial overlay on each call: a box background centered in the menu, the
         * tutorial image centered in it, and a close button at its top right. Closing removes all
         * three from the menu. The tutorialButton listener then re-centers the tutorial and moves
         * the close button 20% of the width and 10% of the height in from the screen's top right
         * corner.
         */
        public void showTutorial() {
            tutorial = new TextureActor(assets.tutorial);
            closeButton = new TextureActor(assets.closeButton);
            tutorialBoxBgr = new TextureActor(assets.optionBox);
            tutorialBox = new XGroup();
            tutorialBox.setSize(tutorialBoxBgr.getWidth(), tutorialBoxBgr.getHeight());
            tutorialBox.alignToGroupCenter(Menu.this);
            tutorialBox.addActor(tutorialBoxBgr);
            tutorialBoxBgr.alignToGroupCenter(tutorialBox);
            closeButton.setPosition(tutorialBoxBgr.getRight() - closeButton.getWidth(), tutorialBoxBgr.getTop() - closeButton.getHeight());
            closeButton.addListener(new TouchListener() {
                @Override
                public void clicked() {
                    sounds.play(sounds.buttonSound, 0.5F);
                }
            });
            addActor(tutorialBox);
            closeButton.addListener(new TouchListener() {
                @Override
                public void touched() {
                    tutorial.remove();
                    closeButton.remove();
                    tutorialBox.remove();
                }
            });
            addActor(tutorial);
            tutorial.alignToGroupCenter(tutorialBox);
            addActor(closeButton);

        }


        /**
         * Adds three open-box groups to allBoxGroup, boxTextureActors and individualBoxes. The
         * first call also wraps allBoxGroup in the ScrollPane with vertical scrolling disabled.
         * setSize and reInit use only the first BOX_COUNT entries.
         */
        public void boxes(int level) {
            XGroup box = new XGroup();
            box.setTransform(false);
            TextureActor boxActor = new TextureActor(assets.openBox);
            box.addActor(boxActor);
            box.setSize(boxActor.getWidth(), boxActor.getHeight());
            boxTextureActors.add(boxActor);
            allBoxGroup.addActor(box);
            individualBoxes.add(box);

            if (first) {
                pane = new ScrollPane(allBoxGroup);
                pane.setScrollingDisabled(false, true);
                first = false;
            }

            XGroup box1 = new XGroup();
            box1.setTransform(false);
            TextureActor boxActor1 = new TextureActor(assets.openBox);
            box1.addActor(boxActor1);
            box1.setSize(boxActor1.getWidth(), boxActor1.getHeight());
            boxTextureActors.add(boxActor1);
            allBoxGroup.addActor(box1);
            individualBoxes.add(box1);


            XGroup box2 = new XGroup();
            box2.setTransform(false);
            TextureActor boxActor2 = new TextureActor(assets.openBox);
            box2.addActor(boxActor2);
            box2.setSize(boxActor2.getWidth(), boxActor2.getHeight());
            boxTextureActors.add(boxActor2);
            allBoxGroup.addActor(box2);
            individualBoxes.add(box2);
        }

        /**
         * Switches to the menu background and recomputes the level before saving. Worked example:
         * 14 smoked gives 14 % 11 = 3, so the first three indicators show indi2 and the rest
         * indi1. At 21 or more the count is clamped to 21 and the indicators and lock are hidden;
         * the next save writes the clamped value.
         */
        public void reInit() {
            assets.gameFonas.remove();
            stage.addActor(assets.menuFonas);
            assets.menuFonas.toBack();
            config.level = config.getLevel();
            config.save();
            int i;
            int smoked = config.smokablesSmoked % (Config.INDI_COUNT + 1);
            if (config.smokablesSmoked >= Config.MAX_SMOKABLE_SMOKED) {
                config.smokablesSmoked = Config.MAX_SMOKABLE_SMOKED;
                for (TextureActor indi : indicators) {
                    indi.setVisible(false);
                }
                lock.setVisible(false);

            } else {
                i = 0;
                for (TextureActor indi : indicators) {
                    indi.setVisible(true);
                    if (i < smoked) {
                        indi.setRegion(assets.indi2);
                    } else {
                        indi.setRegion(assets.indi1);
                    }
                    i++;
                }
                lock.setVisible(true);
            }

            // Boxes up to the current level are unlocked
            for (i = 0; i < Config.BOX_COUNT; i++) {
                // Box i is open when i - 1 < level: level 0 opens box 0, level 1 opens boxes 0 and
                // 1, and level 2 opens all three. Closed boxes hide their paper and their three
                // cigs, so those slots can't be tapped.
                if (i - 1 < config.level) {
                    boxTextureActors.get(i).setRegion(assets.openBox);
                    papers.get(i).setVisible(true);
                    for (int j = 0; j < Config.CIGS_PER_BOX; j++) {
                        cigs.get(j + i * Config.CIGS_PER_BOX).setVisible(true);
                    }

                } else {
                    boxTextureActors.get(i).setRegion(assets.closedBox);
                    papers.get(i).setVisible(false);
                    for (int j = 0; j < Config.CIGS_PER_BOX; j++) {
                        cigs.get(j + i * Config.CIGS_PER_BOX).setVisible(false);
                    }
                }
            }
        }

        /**
         * Swaps the backgrounds and points the shared fetcher back at the game atlas, so the
         * burned-region and Replay lookups find their regions. It then builds a Game for the
         * tapped slot. Each case passes the slot's region, a burned region, glow and smoke pools,
         * a maximum burn fraction and an id. Cigarette treats ids 0–2 as fast-burning, 3–5 as
         * slower and 6–8 as pipes. Slots 3–5 use the peace pools and 6–8 the king pools.
         */
        public void initGame(TextureActor cig, int slot) {
            assets.menuFonas.remove();
            stage.addActor(assets.gameFonas);
            assets.gameFonas.toBack();
            assets.fetcher.setAtlas(assets.gameAtlas);
            switch (slot) {
                case 0: {
                    game = new Game(assets.cig1norm, assets.getRegion("cig1b"), assets.cigaretesZarijos, assets.cigaretesR, assets.cigaretesDumas, assets.cigaretesDumuIsputimas, assets.cigaretesR, 0.71f, 0);
                    break;
                }
                case 8: {
                    game = new Game(assets.cig4norm, assets.getRegion("cig4b"), assets.cigaroZarijos, assets.cigaroR, assets.kingCigarSmoke, assets.kingCigarSmokeExhale, assets.cigaroR, 0.76f, 3);
                    break;
                }
                case 5: {
                    game = new Game(assets.cig6norm, assets.getRegion("cig5b"), assets.cigaroZarijos, assets.cigaroR, assets.peaceCigarSmoke, assets.peaceCigarSmokeExhale, assets.cigaroR, 0.73f, 5);
                    break;
                }
                case 3: {
                    game = new Game(assets.cig2norm, assets.getRegion("cig2b"), assets.slimCigaretesZarijos, assets.slimCigaretesR, assets.peaceCigSmoke, assets.peaceCigSmokeExhale, assets.cigaretesR, 0.71f, 1);
                    break;
                }
                case 1: {
                    game = new Game(assets.cig8norm, assets.getRegion("cig5b"), assets.cigaroZarijos, assets.cigaroR, assets.pipeSmoke, assets.cigaroDumuIsputimas, assets.cigaroR, 0.85f, 7);
                    break;
                }
                case 6: {
                    game = new Game(assets.cig3norm, assets.getRegion("cig1b"), assets.cigaretesZarijos, assets.cigaretesR, assets.kingCigSmoke, assets.kingCigSmokeExhale, assets.cigaretesR, 0.71f, 2);
                    break;
                }
                case 2: {
                    game = new Game(assets.cig5norm, assets.getRegion("cig5b"), assets.cigaroZarijos, assets.cigaroR, assets.cigaroDumas, assets.cigaroDumuIsputimas, assets.cigaroR, 0.73f, 4);
                    break;
                }
                case 4: {
                    game = new Game(assets.cig9norm, assets.getRegion("cig5b"), assets.cigaroZarijos, assets.cigaroR, assets.peacePipeSmoke, assets.peaceCigarSmokeExhale, assets.cigaroR, 0.85f, 8);
                    break;
                }
                case 7: {
                    game = new Game(assets.cig7norm, assets.getRegion("cig5b"), assets.cigaroZarijos, assets.cigaroR, assets.kingPipeSmoke, assets.kingPipeSmokeExhale, assets.cigaroR, 0.85f, 6);
                    break;
                }
            }
            // game.setSize must run after the Game exists and before its first act. On that first
            // act, Cigarette places its exhale effect from its own position.
            stage.addActor(game);
            game.setSize(screenW, screenH);
            menu.setVisible(false);
        }

        @Override
        public void act(float delta) {
            super.act(delta);
            // A short press and release of the back key exits the app
            if (Gdx.input.isKeyPressed(Input.Keys.BACK) || Gdx.input.isKeyPressed(Input.Keys.ESCAPE)) {
                released = false;
                backCalled = true;
                time += delta;
                if (time > 0.7f) {
                    backCalled = false;
                }
            } else {
                // isVisible stops this from firing while a Game is shown, because the menu is
                // hidden then. This act still runs in that state, adding to time and clearing
                // released on held frames.
                if (released && backCalled && isVisible()) {
                    Gdx.app.exit();
                    backCalled = false;
                } else {
                    released = true;
                    time = 0;
                }
            }
        }

        @Override
        public void setSize(float width, float height) {
            super.setSize(width, height);
            float lw = lockBox.getWidth();
            settings.setSize(width, height);
            int i = 0;
            for (TextureActor a : buttons) {
                a.setPosition((lw - a.getWidth()) / 2, height - hPerc * 3 - a.getHeight() - (a.getHeight() + hPerc * 3) * i);
                i++;
            }

            tutorialButton.setY(tutorialButton.getY() - hPerc);

            float allBoxGroupW = 0;
            pane.setSize(width, height);
            float boxAreaW = width - lw;
            XGroup firstBox = individualBoxes.first();
            // Centers the first box in the area right of the column. With width 1000, lw 100, boxW
            // 300 and wPerc 10, it is placed at 400; the next boxes sit at 850 and 1300.
            // allBoxGroup then gets width 1600 + 75 = 1675, wider than the pane, which is what
            // lets it scroll.
            float firstBoxX = (boxAreaW + 2 * lw - firstBox.getWidth()) / 2;
            float boxY = (height - firstBox.getHeight()) / 2;
            float boxWPerc;
            for (i = 0; i < Config.BOX_COUNT; i++) {

                XGroup box = individualBoxes.get(i);
                float boxW = box.getWidth();
                boxWPerc = boxW / 100;
                box.setPosition(firstBoxX + (wPerc * 15 + boxW) * i, boxY);

                TextureActor paper = papers.get(i);
                // Paper and cig x offsets are percentages of the box width, while their y values
                // are percentages of the screen height. Cigs sit at 15%, 42% and 69% of the box
                // width.
                paper.setPosition(boxWPerc * 30f, hPerc * 60);
                for (int j = 0; j < Config.CIGS_PER_BOX; j++) {
                    TextureActor cig = cigs.get(j + i * Config.CIGS_PER_BOX);
                    cig.setPosition(boxWPerc * 15 + boxWPerc * 27 * j, hPerc * 13);
                }
                allBoxGroupW = firstBoxX + (wPerc * 15 + boxW) * i + boxW;
            }

            allBoxGroup.setSize(allBoxGroupW + wPerc * 7.5F, height);

            lockBox.setHeight(height);

            i = 0;
            float indiTop = 0;
            float indiX = (lw - indicators.first().getWidth()) / 2;
            for (TextureActor indi : indicators) {

                // Indicators stack upward from 5% of the height, each one its own height plus one
                // hPerc above the previous. The lock goes 3% of the height above the top
                // indicator.
                indi.setPosition(indiX, hPerc * 5 + indi.getHeight() * i + hPerc * i);
                i++;
                indiTop = indi.getTop();
            }

            lock.setPosition((lw - lock.getWidth()) / 2, hPerc * 3 + indiTop);
        }
    }

    /**
     * Play-screen smokable drawn as a strip whose left part disappears as burnPerc grows. act
     * polls the microphone to decide burning, advances burnPerc, drives the glow, smoke and exhale
     * effects and the looping sound, and turns accelerometer jumps into falling ash. draw crops
     * the texture by burnPerc and draws the burned end and the ash pieces. Pipes (ids 6–8) get no
     * constant glow, no cropping and no ash.
     */
    public class Cigarette extends TextureActor {
        public boolean firstCigRun = true;
        public XTextureRegion burned;
        public XTextureRegion normal;
        public boolean finished = false;
        /**
         * Seconds of inhaling since the last exhale. Past 3 s, an exhale is queued.
         */
        public float inhaleTime = 0;
        public int readSamples = 0;
        /**
         * Seconds spent exhaling. After 3 s, mic polling resumes.
         */
        public float noInhaleTime = 0;
        /**
         * Burn fraction at which the smokable counts as finished; initGame passes values from 0.71
         * to 0.85.
         */
        public float maxBurnPerc;
        public int id;

        float x, hh, y;
        boolean completionAllowed = false;

        public int normRegX, normRegY;
        Sound sound = sounds.smokeSound;
        float volume = 0.5f;
        long soundId;
        public boolean playing = false;

        private int normRegW, normRegH;
        public float lastShakenBurnPerc = 1;

        public boolean burning;
        public boolean first = true;
        public boolean ashesFalling = false;
        public boolean ashesShaken = false;
        public int lastAccel;
        public float ashX, ashY;
        public float currentAshX;
        /**
         * Fall-speed multiplier for the ash. It is reset to 1 on each shake and raised by 0.3
         * every frame, so the ash accelerates.
         */
        public float interpol = 1;
        public float shakenBurnPerc;
        /**
         * Burned fraction, from 0 up to maxBurnPerc. The horizontal positions of the glow, the
         * smoke and the crop edge are all x + (screenW - x) * burnPerc.
         */
        public float burnPerc;
        public boolean pipe;
        /**
         * Base rate by id times config.smokeSpeed, fixed when the Cigarette is built, so a speed
         * change applies from the next game.
         */
        float burnRate;
        public boolean hasExhale;
        public boolean exhaling;

        PooledParticleEffectActor smokeEffectActor;
        PooledParticleEffectActor constRedEffectActor;
        PooledParticleEffectActor redEffectActor;
        PooledParticleEffectActor exhaleEffectActor;
        PooledParticleEffectActor ashEffectActor;


        /**
         * Keeps the normal region's texel rectangle so draw can crop it. effect feeds
         * redEffectActor, and effect2 feeds constRedEffectActor, which starts at once for
         * non-pipes. dumas feeds smokeEffectActor, which starts at once. isputimoDumas feeds
         * exhaleEffectActor, which waits for the first exhale. None of them is added to the Game
         * until the first act.
         */
        public Cigarette(XTextureRegion cigRegion, XTextureRegion burnedCig, ParticleEffectPool effect, ParticleEffectPool effect2, ParticleEffectPool dumas, ParticleEffectPool isputimoDumas, ParticleEffectPool pelenuNukratymas, float maxBurnPerc, int id) {
            super(cigRegion);
            this.burned = burnedCig;
            this.normal = cigRegion;


            this.maxBurnPerc = maxBurnPerc;
            this.id = id;
            normRegX = cigRegion.getRegionX();
            normRegY = cigRegion.getRegionY();
            normRegW = cigRegion.getRegionWidth();
            normRegH = cigRegion.getRegionHeight();
            burning = false;
            burnPerc = 0;
            redEffectActor = Pools.obtain(PooledParticleEffectActor.class);
            redEffectActor.setEffect(effect.obtain());
            // Worked example at NORMAL speed: id 0 at rate 0.8 gains 0.025 * 0.8 = 0.02 per second
            // of inhaling, so it needs 35.5 s to reach 0.71. An id from 3 to 5 at 0.2 needs 146 s
            // for 0.73, and a pipe at 0.15 about 227 s for 0.85. FAST halves these times and SLOW
            // doubles them.
            if (id < 3) {
                burnRate = 0.8f;
            } else if (id < 6) {
                burnRate = 0.2f;
            } else {
                burnRate = 0.15f;
                pipe = true;
            }
            burnRate *= config.smokeSpeed;
            if (!pipe) {
                constRedEffectActor = Pools.obtain(PooledParticleEffectActor.class);
                constRedEffectActor.setEffect(effect2.obtain());
                constRedEffectActor.start();
            }

            smokeEffectActor = Pools.obtain(PooledParticleEffectActor.class);
            smokeEffectActor.setEffect(dumas.obtain());
            smokeEffectActor.start();

            exhaleEffectActor = Pools.obtain(PooledParticleEffectActor.class);
            exhaleEffectActor.setEffect(isputimoDumas.obtain());

        }


        @Override
        public void act(float delta) {
            super.act(delta);

            // Loud enough microphone input counts as inhaling
            readSamples++;
            long sampleSum = 0;
            // With audioRatio 1.0, the mic is read on every 4th frame. With 1.125 the divisor is
            // 4.5, so the remainder is zero only on every 9th frame. Between polls, burning keeps
            // its last value; while exhaling it stays false.
            if (readSamples % (4 * audioRatio) == 0) {
                if (!exhaling) {
                    mic.read(samples, 0, audioBufferSize);
                    for (short a : samples) {
                        sampleSum += Math.abs(a);
                    }
                    // The sum of absolute sample values must exceed 5,000,000 times audioRatio. At
                    // ratio 1.0 that means 1024 samples averaging above about 4883 in the 16-bit
                    // range.
                    if (sampleSum > 5000000 * audioRatio) {
                        burning = true;
                    } else {
                        burning = false;
                    }
                }
            }

            x = getX();
            hh = getHalfHeight();
            y = getY();
            // The effect actors are added here rather than in the constructor. The Cigarette is
            // built inside the Game constructor, before the outer game field refers to the new
            // Game.
            if (firstCigRun) {
                if (!pipe) {
                    game.addActor(constRedEffectActor);
                }
                game.addActor(smokeEffectActor);
                exhaleEffectActor.setPosition(getRight(), y);
                firstCigRun = false;
            }

            // Idle branch: fades the smoke loop out, lets the inhale glow finish, keeps a very
            // slow burn and handles the exhale.
            if (!burning || finished) {
                if (playing) {
                    // Volume drops by delta each frame from 0.5, so the loop fades to silence in
                    // about half a second. It then stops and the volume resets for the next
                    // inhale.
                    sound.setVolume(soundId, volume);
                    volume -= delta;
                    if (volume <= 0) {
                        sound.stop();
                        volume = 0.5f;
                        playing = false;
                    }
                }
                // The idle rate, 0.0005 * delta * burnRate, is one fiftieth of the inhaling rate.
                burnPerc += 0.0005 * delta * burnRate;
                redEffectActor.allowCompletion();
                // completionAllowed is set on every burning frame. The first idle frame after an
                // inhale re-adds and restarts the smoke effect once, and for pipes sends it behind
                // the pipe.
                if (completionAllowed) {
                    game.addActor(smokeEffectActor);
                    smokeEffectActor.start();
                    if (pipe) {
                        smokeEffectActor.toBack();
                    }
                    completionAllowed = false;
                }


                // An exhale queued by more than 3 s of inhaling starts on the first idle frame.
                // The exhale effect plays, inhaleTime resets, and exhaling blocks mic polling for
                // the next 3 s.
                if (hasExhale) {
                    game.addActor(exhaleEffectActor);
                    exhaleEffectActor.start();
                    inhaleTime = 0;
                    exhaling = true;
                    burning = false;
                    hasExhale = false;
                }
                if (exhaling) {
                    noInhaleTime += delta;
                }

                if (noInhaleTime > 3) {
                    exhaling = false;
                    noInhaleTime = 0;
                }
            } else {
                // Inhaling branch: the smoke sound loops from the current volume, the glow follows
                // the burn edge for non-pipes, and the idle smoke is allowed to finish.
                if (!playing) {
                    soundId = sound.loop();
                    sound.setVolume(soundId, volume);
                    playing = true;
                }
                inhaleTime += delta;
                if (inhaleTime > 3) {
                    hasExhale = true;
                }
                burnPerc += (0.025 * delta * burnRate);

                if (!pipe) {
                    redEffectActor.start();
                    // The glow sits at the burn edge, half the cigarette's height up. With x 200,
                    // screenW 1000 and burnPerc 0.25, its x is 800 * 0.25 + 200 = 400.
                    redEffectActor.setPosition((screenW - x) * burnPerc + x, hh + y);
                    game.addActor(redEffectActor);
                }

                smokeEffectActor.allowCompletion();
                completionAllowed = true;
            }


            // burnPerc is clamped at maxBurnPerc, so this branch stays true on every later frame.
            if (burnPerc >= maxBurnPerc) {
                burnPerc = maxBurnPerc;
                finished = true;
                game.onFinish(id);
            }
            if (!pipe) {
                // The constant glow sits half a width percent right of the burn edge, and the
                // smoke exactly on it.
                constRedEffectActor.setPosition((screenW - x) * burnPerc + x + wPerc * 0.5f, hh + y);
                smokeEffectActor.setPosition((screenW - x) * burnPerc + x, hh + y);
                // A sharp change in acceleration shakes the ash off
                int accel = (int) (Math.abs(Gdx.input.getAccelerometerX()) + Math.abs(Gdx.input.getAccelerometerY()) + Math.abs(Gdx.input.getAccelerometerZ()));
                // first seeds lastAccel on the first frame so the initial reading isn't taken as a
                // jump.
                if (first) {
                    lastAccel = accel;
                }
                // This fires on a jump in the truncated sum of absolute accelerometer axes since
                // the last frame. The limit is 16 × ((1 − burnPerc) + shakenBurnPerc) / 3. With burnPerc
                // 0.4 and shakenBurnPerc 0 that is 3.2, so the more is burned since the last shake, the
                // smaller the jump needed.
                if (Math.abs(accel - lastAccel) > 16f * (((1 - burnPerc) + shakenBurnPerc) / 3) && !ashesFalling) {
                    // ashX uses shakenBurnPerc from before this shake, so the falling piece starts
                    // where the previously shaken-off part ended.
                    ashX = screenW - getWidth() * (1 - shakenBurnPerc);
                    currentAshX = ashX;
                    ashY = getY();
                    // shakenBurnPerc records how far the cigarette had burned at this shake. The burned
                    // drawing and the next threshold are measured from it.
                    shakenBurnPerc = burnPerc;

                    ashesFalling = true;
                    ashesShaken = true;
                    interpol = 1;
                }
                // Falling stops once the ash is more than 1.1 times the burned region's height
                // below the screen bottom.
                if (ashesFalling & ashY < -burned.getPrefHeight() * 1.1f) {
                    ashesFalling = false;
                    lastShakenBurnPerc = shakenBurnPerc;
                }

                if (ashesFalling) {
                    // Each frame the ash drifts left by 0.1% of the width per second and falls by
                    // 70% of the height per second, times interpol.
                    ashX -= wPerc * 0.1 * delta;
                    ashY -= hPerc * 70 * delta * interpol;
                    interpol += 0.3;
                }
                lastAccel = accel;
                first = false;
            } else {
                // Pipe branch: the smoke is placed once, 10% of the width right of the pipe's left
                // edge at its top. It stays there, because a pipe's smoke doesn't follow the burn.
                if (pipe) {
                    if (first) {
                        smokeEffectActor.setPosition(x + wPerc * 10, getTop());
                        smokeEffectActor.toBack();
                        first = false;
                    }
                }
            }
        }

        int w;
        int rw;

        @Override
        public void draw(Batch batch, float parentAlpha) {
            w = (int) ((screenW - getX()) * burnPerc);
            rw = (int) (normRegW * burnPerc);
            // ashWidth spans from the left edge of the shaken piece to the current burn edge.
            float ashWidth = getX() + w - currentAshX;
            // The burned part is drawn only for ids below 6, that is cigarettes and cigars. Its
            // width comes from shakenBurnPerc, the burn value saved at the last shake, so it changes only
            // when ash is shaken off.
            if (id > 2 && id < 6 && ashesShaken) {
                // Ids 4 and 5 draw the burned end raised by 2.315% of the height, at 0.87 of its
                // height and narrowed by 21 wPerc. Id 3 takes the else branch: raised by one
                // hPerc, full height, narrowed by 12 wPerc.
                if (id > 3 && id < 6) {
                    batch.draw(burned.getTexture(), screenW - getWidth() * (1 - shakenBurnPerc), getY() + hPerc * 2.315F, getWidth() - ((screenW - getX()) * shakenBurnPerc) - wPerc * 21, 0.87f * burned.getPrefHeight(), burned.getRegionX(), burned.getRegionY(), (int) (burned.getRegionWidth() * (1 - shakenBurnPerc)), burned.getRegionHeight(), false, false);
                } else {
                    batch.draw(burned.getTexture(), screenW - getWidth() * (1 - shakenBurnPerc), getY() + hPerc, getWidth() - ((screenW - getX()) * shakenBurnPerc) - wPerc * 12, burned.getPrefHeight(), burned.getRegionX(), burned.getRegionY(), (int) (burned.getRegionWidth() * (1 - shakenBurnPerc)), burned.getRegionHeight(), false, false);
                }
            } else if (id > 2 && id < 6) {
                if (id > 3 && id < 6) {
                    batch.draw(burned.getTexture(), screenW - getWidth() * (1 - shakenBurnPerc), getY() + hPerc * 2.315F, getWidth() - ((screenW - getX()) * shakenBurnPerc) - wPerc * 21, 0.87f * burned.getPrefHeight(), burned.getRegionX(), burned.getRegionY(), (int) (burned.getRegionWidth() * (1 - shakenBurnPerc)), burned.getRegionHeight(), false, false);
                } else {
                    batch.draw(burned.getTexture(), screenW - getWidth() * (1 - shakenBurnPerc), getY() + hPerc, getWidth() - ((screenW - getX()) * shakenBurnPerc) - wPerc * 12, burned.getPrefHeight(), burned.getRegionX(), burned.getRegionY(), (int) (burned.getRegionWidth() * (1 - shakenBurnPerc)), burned.getRegionHeight(), false, false);
                }
            } else if (id < 3) {
                // Ids 0–2 use the same placement as id 3 but are narrowed by 22 wPerc.
                batch.draw(burned.getTexture(), screenW - getWidth() * (1 - shakenBurnPerc), getY() + hPerc, getWidth() - ((screenW - getX()) * shakenBurnPerc) - wPerc * 22, burned.getPrefHeight(), burned.getRegionX(), burned.getRegionY(), (int) (burned.getRegionWidth() * (1 - shakenBurnPerc)), burned.getRegionHeight(), false, false);
            }


            if (id < 6) {
                batch.draw(normal.getTexture(), getX() + w, getY(), getWidth() - w, getHeight(), normRegX + rw, normRegY, normRegW - rw, normRegH, false, false);
                // Falling ash is two half-width copies of the burned region side by side, the
                // right one mirrored, drawn at half the parent alpha. The batch color's alpha is
                // restored afterwards so later draws aren't faded.
                if (ashesFalling) {
                    Color color = batch.getColor();
                    color.a = parentAlpha / 2.0f;
                    batch.setColor(color);
                    batch.draw(burned.getTexture(), ashX, ashY, ashWidth / 2, getHeight(), burned.getRegionX(), burned.getRegionY(), (int) (ashWidth / 2.0f), burned.getRegionHeight(), false, false);
                    batch.draw(burned.getTexture(), ashWidth / 2 + ashX, ashY, ashWidth / 2, getHeight(), burned.getRegionX(), burned.getRegionY(), (int) (ashWidth / 2.0f), burned.getRegionHeight(), true, false);
                    color.a = parentAlpha;
                    batch.setColor(color);
                }
            } else {
                // Pipes always draw their whole region.
                batch.draw(normal.getTexture(), getX(), getY(), getWidth(), getHeight(), normRegX, normRegY, normRegW, normRegH, false, false);
            }
        }
    }

    /**
     * Full-screen overlay, added to the stage, with a centered option box holding slow, normal and
     * fast buttons, a close button, and two markers on either side of the selected speed. open
     * slides it in from below; close slides it out above and hides it. Each speed button sets and
     * saves config.smokeSpeed and moves the markers.
     */
    public class Settings extends XGroup {
        public Array<TextureActor> modes = new Array<TextureActor>(3);
        public TextureActor background = new TextureActor(assets.optionBox);
        public TextureActor indi, indi2, slow, medium, fast, closeButton;
        /**
         * Background box bounds and marker height, cached by setSize. The speed listeners read ih
         * when moving the markers.
         */
        float x, w, y, h, ih;

        public Settings() {
            addActor(background);

            indi = new TextureActor(assets.indi2);
            indi2 = new TextureActor(assets.indi2);
            addActor(indi);
            addActor(indi2);

            slow = new TextureActor(assets.slow);
            slow.addListener(new TouchListener() {
                @Override
                public void touched() {
                    config.smokeSpeed = Config.SLOW;
                    config.save();
                    // The markers go 10 width percent outside each end of the chosen button,
                    // vertically centered on it.
                    indi.setPosition(slow.getX() - wPerc * 10, slow.getY() + (slow.getHeight() - ih) / 2);
                    indi2.setPosition(slow.getRight() - indi.getWidth() + wPerc * 10, slow.getY() + (slow.getHeight() - ih) / 2);
                }
            });

            modes.add(slow);


            medium = new TextureActor(assets.normal);
            medium.addListener(new TouchListener() {
                @Override
                public void touched() {
                    config.smokeSpeed = Config.NORMAL;
                    config.save();
                    indi.setPosition(medium.getX() - wPerc * 10, medium.getY() + (medium.getHeight() - ih) / 2);
                    indi2.setPosition(medium.getRight() - indi.getWidth() + wPerc * 10, medium.getY() + (medium.getHeight() - ih) / 2);
                }
            });
            modes.add(medium);


            fast = new TextureActor(assets.fast);
            fast.addListener(new TouchListener() {
                @Override
                public void touched() {
                    config.smokeSpeed = Config.FAST;
                    config.save();
                    indi.setPosition(fast.getX() - wPerc * 10, fast.getY() + (fast.getHeight() - ih) / 2);
                    indi2.setPosition(fast.getRight() - indi.getWidth() + wPerc * 10, fast.getY() + (fast.getHeight() - ih) / 2);
                }
            });

            modes.add(fast);

            for (TextureActor a : modes) {
                addActor(a);
                a.addListener(new TouchListener() {
                    @Override
                    public void clicked() {
                        sounds.play(sounds.buttonSound, 0.5F);
                    }
                });
            }

            closeButton = new TextureActor(assets.closeButton);
            closeButton.addListener(new TouchListener() {
                @Override
                public void touched() {
                    close();
                    sounds.play(sounds.buttonSound, 0.5F);
                }
            });
            addActor(closeButton);
        }

        public void close() {
            // Saves the config, cancels any running slide, and moves the panel to 1.1 times the
            // screen height over 0.75 s before hiding it. The panel stays visible while it slides.
            config.save();
            clearActions();
            addAction(Actions.sequence(Actions.moveTo(getX(), screenH * 1.1F, 0.75F, Interpolation.swingIn), Actions.run(new Runnable() {
                @Override
                public void run() {
                    setVisible(false);
                }
            })));
        }

        /**
         * clearActions stops a half-finished close from hiding the panel after it opens, and
         * toFront draws it over the other stage actors. It starts one panel height below the
         * screen. Menu.setSize sizes it to the screen, so the slide ends at y = (screenH - height)
         * / 2, which is 0.
         */
        public void open() {
            clearActions();
            toFront();
            setVisible(true);
            setPosition(getX(), -getHeight());
            addAction(Actions.moveTo(getX(), (screenH - getHeight()) / 2, 0.75F, Interpolation.swingOut));

        }

        @Override
        public void act(float delta) {
            super.act(delta);
            // A short press and release of the back key closes the settings
            if (Gdx.input.isKeyPressed(Input.Keys.BACK) || Gdx.input.isKeyPressed(Input.Keys.ESCAPE)) {
                released = false;
                backCalled = true;
                time += delta;
                if (time > 0.7f) {
                    backCalled = false;
                }
            } else {
                // isVisible keeps a back tap from closing the panel while it is hidden.
                if (released && backCalled && isVisible()) {
                    close();
                    backCalled = false;
                } else {
                    released = true;
                    time = 0;
                }
            }
        }

        @Override
        public void setSize(float width, float height) {
            // Centers the background, then spaces the three mode buttons inside it. With buttons
            // 60 high, hGap is 45 and their bottoms sit at y + 60, y + 165 and y + 270 for slow,
            // normal and fast.
            super.setSize(width, height);

            background.alignToGroupCenter(this);
            x = background.getX();
            w = background.getWidth();
            y = background.getY();
            h = background.getHeight();
            ih = indi.getHeight();
            float allH = 0;
            closeButton.setPosition(x + w - closeButton.getWidth(), y + h - closeButton.getHeight());

            for (TextureActor a : modes) {
                // allH adds up the heights of the mode buttons. The gap is that sum divided by the
                // button count plus one.
                allH += a.getHeight();
            }
            float hGap = allH / (modes.size + 1);
            int i = 0;
            TextureActor a;
            for (; i < modes.size; i++) {
                a = modes.get(i);
                a.setPosition((w - a.getWidth()) / 2 + x, (a.getHeight() + hGap) * (i + 1) + y - hGap);
            }
            ih = indi.getHeight();

            // smokeSpeed is compared with == against the constants the speed buttons store. Any
            // other stored value puts the markers on slow.
            if (config.smokeSpeed == Config.FAST) {
                indi.setPosition(fast.getX() - wPerc * 10, fast.getY() + (fast.getHeight() - ih) / 2);
                indi2.setPosition(fast.getRight() - indi.getWidth() + wPerc * 10, fast.getY() + (fast.getHeight() - ih) / 2);

            } else if (config.smokeSpeed == Config.NORMAL) {
                indi.setPosition(medium.getX() - wPerc * 10, medium.getY() + (medium.getHeight() - ih) / 2);
                indi2.setPosition(medium.getRight() - indi.getWidth() + wPerc * 10, medium.getY() + (medium.getHeight() - ih) / 2);

            } else {
                indi.setPosition(slow.getX() - wPerc * 10, slow.getY() + (slow.getHeight() - ih) / 2);
                indi2.setPosition(slow.getRight() - indi.getWidth() + wPerc * 10, slow.getY() + (slow.getHeight() - ih) / 2);

            }

        }
    }
}
