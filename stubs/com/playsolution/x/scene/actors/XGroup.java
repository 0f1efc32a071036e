// Stand-in for the com.playsolution.x helper library, which no registry serves: written from its callers.
package com.playsolution.x.scene.actors;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;

/** A group that centres itself on another and runs steps. */
public class XGroup extends Group {
    public void addStep(Action step) {
        addAction(step);
    }

    public void alignToGroupCenter(Group group) {
        alignToGroupCenterX(group);
        alignToGroupCenterY(group);
    }

    public void alignToGroupCenterX(Group group) {
        setX((group.getWidth() - getWidth()) / 2);
    }

    public void alignToGroupCenterY(Group group) {
        setY((group.getHeight() - getHeight()) / 2);
    }
}
