// Stand-in for the com.playsolution.x helper library, which no registry serves: written from its callers.
package com.playsolution.x.scene.steps;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class ActorSteps {
    public static Action moveTo(float x, float y, float seconds, Interpolation interpolation) {
        return Actions.moveTo(x, y, seconds, interpolation);
    }
}
