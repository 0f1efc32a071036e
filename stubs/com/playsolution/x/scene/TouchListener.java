// Stand-in for the com.playsolution.x helper library, which no registry serves: written from its callers.
package com.playsolution.x.scene;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/** touched() runs when a touch goes down on the actor, clicked() on a completed tap. */
public class TouchListener extends ClickListener {
    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        if (!super.touchDown(event, x, y, pointer, button)) return false;
        touched();
        return true;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        clicked();
    }

    public void touched() {
    }

    public void clicked() {
    }
}
