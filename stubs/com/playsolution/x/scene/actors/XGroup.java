// Stand-in for the com.playsolution.x helper library, which no registry serves: written from its callers.
package com.playsolution.x.scene.actors;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

/** A group that centres itself on another. */
public class XGroup extends Group {
    public void alignToGroupCenter(Group group) {
        centerX(this, group);
        centerY(this, group);
    }

    public void alignToGroupCenterX(Group group) {
        centerX(this, group);
    }

    public void alignToGroupCenterY(Group group) {
        centerY(this, group);
    }

    /** Centres the actor on the group's width, in the group's own coordinates. */
    static void centerX(Actor actor, Group group) {
        actor.setX((group.getWidth() - actor.getWidth()) / 2);
    }

    static void centerY(Actor actor, Group group) {
        actor.setY((group.getHeight() - actor.getHeight()) / 2);
    }
}
