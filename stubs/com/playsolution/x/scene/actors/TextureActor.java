// Stand-in for the com.playsolution.x helper library, which no registry serves: written from its callers.
package com.playsolution.x.scene.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.playsolution.x.graphics.XTextureRegion;

/** An actor that draws one region at its scaled size times a size scale. */
public class TextureActor extends Actor {
    private XTextureRegion region;
    private float sizeScale = 1;

    public TextureActor(XTextureRegion region) {
        setRegion(region);
    }

    public void setRegion(XTextureRegion region) {
        this.region = region;
        setSize(region.getPrefWidth() * sizeScale, region.getPrefHeight() * sizeScale);
    }

    public void setSizeScale(float sizeScale) {
        this.sizeScale = sizeScale;
        setRegion(region);
    }

    public float getHalfHeight() {
        return getHeight() / 2;
    }

    public void alignToGroupCenter(Group group) {
        XGroup.centerX(this, group);
        XGroup.centerY(this, group);
    }

    public void alignToGroupCenterX(Group group) {
        XGroup.centerX(this, group);
    }

    public void alignToGroupCenterY(Group group) {
        XGroup.centerY(this, group);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        batch.draw(region, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
    }
}
