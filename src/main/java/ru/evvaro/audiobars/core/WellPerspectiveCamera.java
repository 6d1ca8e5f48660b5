/*
 * A perspective camera that can be tilted about the world up axis to an absolute angle and resized
 * in place.
 */
package ru.evvaro.audiobars.core;

import com.badlogic.gdx.graphics.PerspectiveCamera;

import com.badlogic.gdx.math.Vector3;

public final class WellPerspectiveCamera extends PerspectiveCamera {
    private final Vector3 upAxis;
    private float tilt;

    public final void setTilt(float angle) {
        // It rotates by the old angle minus the new one, so values are absolute rather than added:
        // going from 30 to 10 rotates by 20.
        if (this.tilt != angle) {
            rotate(this.upAxis, this.tilt - angle);
            update();
            this.tilt = angle;
        }
    }

    public final void setViewportSize(float viewportWidth, float viewportHeight) {
        this.viewportWidth = viewportWidth;
        this.viewportHeight = viewportHeight;
        update();
    }

    public WellPerspectiveCamera(float fieldOfView, float viewportWidth, float viewportHeight) {
        super(fieldOfView, viewportWidth, viewportHeight);
        this.upAxis = new Vector3(0.0f, 1.0f, 0.0f);
    }
}
