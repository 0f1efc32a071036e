// Stand-in for the com.playsolution.x helper library, which no registry serves: written from its callers.
package com.playsolution.x.particles;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;

/** Pools copies of one effect; libGDX's pool does the work. */
public class ParticleEffectPool extends com.badlogic.gdx.graphics.g2d.ParticleEffectPool {
    public ParticleEffectPool(ParticleEffect effect) {
        super(effect, 1, 16);
    }
}
