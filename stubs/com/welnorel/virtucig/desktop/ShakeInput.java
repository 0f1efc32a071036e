// Stand-in for a phone's accelerometer, which a desktop lacks: it reads gravity at rest, and a shake
// of twice gravity along X while the S key is held.
package com.welnorel.virtucig.desktop;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.lwjgl3.DefaultLwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;

public class ShakeInput extends DefaultLwjgl3Input {
    public ShakeInput(Lwjgl3Window window) {
        super(window);
    }

    @Override
    public float getAccelerometerX() {
        return isKeyPressed(Input.Keys.S) ? 19.6f : 0;
    }

    @Override
    public float getAccelerometerZ() {
        return 9.8f;
    }
}
