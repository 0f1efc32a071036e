// Stand-in for the com.playsolution.x helper library, which no registry serves: written from its callers.
package com.playsolution.x.particles;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

/** Reads libGDX particle effects with their images from one atlas, scaled by the current scale. */
public class ParticleEffectReader {
    private final TextureAtlas atlas;
    private float scale = 1;

    public ParticleEffectReader(TextureAtlas atlas) {
        this.atlas = atlas;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public ParticleEffect readParticleEffect(FileHandle file) {
        ParticleEffect effect = new ParticleEffect();
        effect.load(file, atlas);
        effect.scaleEffect(scale);
        return effect;
    }
}
