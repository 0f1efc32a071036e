// Stand-in for the com.playsolution.x helper library, which no registry serves: written from its callers.
package com.playsolution.x.graphics;

/** The screen-density types: each names the folder its textures lie in and the screen height they are made for. */
public enum ResolutionType {
    XHDPI("xhdpi", 1f, 720);

    /** The types whose textures ship with the game. */
    public static final ResolutionType[] LIST = {XHDPI};

    public final String folder;
    public final int screenHeight;
    private final float scale;

    ResolutionType(String folder, float scale, int screenHeight) {
        this.folder = folder;
        this.scale = scale;
        this.screenHeight = screenHeight;
    }

    public float getScale() {
        return scale;
    }
}
