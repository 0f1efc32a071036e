// Stand-in for the com.playsolution.x helper library, which no registry serves: written from its callers.
package com.playsolution.x.graphics;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

/** Fetches scaled regions by name from the current atlas. */
public class XTextureRegionFetcher {
    private TextureAtlas atlas;
    private float scale = 1;

    public XTextureRegionFetcher(TextureAtlas atlas) {
        this.atlas = atlas;
    }

    public void setAtlas(TextureAtlas atlas) {
        this.atlas = atlas;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public XTextureRegion fetch(String name) {
        return new XTextureRegion(atlas.findRegion(name), scale);
    }
}
