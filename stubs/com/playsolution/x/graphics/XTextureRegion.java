// Stand-in for the com.playsolution.x helper library, which no registry serves: written from its callers.
package com.playsolution.x.graphics;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

/** A region that knows the scale it is drawn at. */
public class XTextureRegion extends TextureRegion {
    private final float scale;

    public XTextureRegion(TextureRegion region, float scale) {
        super(region);
        this.scale = scale;
    }

    public float getPrefWidth() {
        return getRegionWidth() * scale;
    }

    public float getPrefHeight() {
        return getRegionHeight() * scale;
    }
}
