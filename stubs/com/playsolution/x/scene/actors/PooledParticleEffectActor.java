// Stand-in for the com.playsolution.x helper library, which no registry serves: written from its callers.
package com.playsolution.x.scene.actors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool.PooledEffect;
import com.badlogic.gdx.scenes.scene2d.Actor;

/** Runs a pooled particle effect at the actor's position. */
public class PooledParticleEffectActor extends Actor {
    private PooledEffect effect;

    public void setEffect(PooledEffect effect) {
        this.effect = effect;
    }

    public void start() {
        effect.start();
    }

    public void allowCompletion() {
        effect.allowCompletion();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        effect.setPosition(getX(), getY());
        effect.update(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        effect.draw(batch);
    }
}
