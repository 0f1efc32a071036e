// Stand-in for the com.playsolution.x helper library, which no registry serves: written from its callers.
package com.playsolution.x.step;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

/** Steps are libGDX actions. */
public class Steps {
    public static Action sequence(Action... steps) {
        return Actions.sequence(steps);
    }

    public static Action run(Runnable runnable) {
        return Actions.run(runnable);
    }

    public static Action delay(float seconds, Action step) {
        return Actions.delay(seconds, step);
    }
}
