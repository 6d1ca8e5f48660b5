/*
 * Draws the spectrum as a ring of small boxes, one per bin, that grow upward with their value and
 * slowly turn about the vertical axis. update builds a shared box model and one instance per
 * segment. Each instance takes the color from setColor or, after setVisible(true), a hue spread
 * around the ring. updateCameras places the instances on a circle, and drawModel rescales, lifts,
 * turns and renders each one every frame. setColor and setVisible take effect only at the next
 * update, and update must run before the other two.
 */
package ru.evvaro.audiobars.core;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.assets.AssetManager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Camera;

import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;

import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;

import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;

public final class CircleRenderer3D implements WaveRenderer.IRenderable3DModel {
    public static final Companion Companion = new Companion(null);
    private static final String TAG = CircleRenderer3D.class.getSimpleName();
    private int segmentCount;
    private ModelInstance[] instances;
    private Model model;
    private Color color;
    private boolean rainbow;
    private final Vector3 scratchVector;
    /**
     * Despite its name, holds each instance's scale during drawModel, while scratchVector holds
     * its translation.
     */
    private final Vector3 positionVector;
    private final int lowRadius;
    private final int highRadius;
    private final Vector3 upAxis;

    @Override
    public void update(AssetManager assetManager, ModelBuilder modelBuilder, PerspectiveCamera perspectiveCamera, int segmentCount) {
        Intrinsics.checkNotNullParameter(assetManager, "assetManager");
        Intrinsics.checkNotNullParameter(modelBuilder, "modelBuilder");
        Intrinsics.checkNotNullParameter(perspectiveCamera, "perspectiveCamera");
        this.segmentCount = segmentCount;
        this.instances = new ModelInstance[segmentCount];
        Attribute[] attributes = {ColorAttribute.createDiffuse(0.0f, 0.0f, 1.0f, 1.0f)};
        Material material = new Material(attributes);
        // 770 and 771 are GL_SRC_ALPHA and GL_ONE_MINUS_SRC_ALPHA, which gives ordinary alpha
        // blending at full opacity.
        material.set(new BlendingAttribute(770, 771, 1.0f));
        // A repeated update replaces the model, so the previous one is released first
        dispose();
        // A cube with 0.3 edges whose vertices carry the position (1) and normal (8) usage flags,
        // summed to 9.
        this.model = modelBuilder.createBox(0.3f, 0.3f, 0.3f, material, 9L);
        int lastIndex = segmentCount - 1;
        // With zero segments the model is still built but no instance is made.
        if (lastIndex < 0) {
            return;
        }
        int i = 0;
        while (true) {
            int i2 = i;
            // Every instance reads this one shared color object; in rainbow mode it is overwritten
            // for each segment, so after the loop it holds the last hue.
            Color color2 = this.color;
            ModelInstance[] modelInstanceArr = this.instances;
            Model model = this.model;
            modelInstanceArr[i2] = new ModelInstance(model, 0.0f, 0.0f, 0.0f);
            if (this.rainbow) {
                // Spread the hue evenly over the segments
                float f = (float) i / segmentCount;
                // With 4 segments the hue fractions are 0, 0.25, 0.5 and 0.75.
                Color.argb8888ToColor(color2, UtilsKt.hsvToArgb(f, 1.0f, 1.0f));
            }
            ModelInstance modelInstance = this.instances[i];
            Intrinsics.checkNotNull(modelInstance);
            ((Material) modelInstance.materials.get(0)).set(ColorAttribute.createDiffuse(color2));
            if (i == lastIndex) {
                return;
            } else {
                i = i2 + 1;
            }
        }
    }

    @Override
    public void setVisible(boolean visible) {
        this.rainbow = visible;
    }

    @Override
    public void dispose() {
        Model model = this.model;
        if (model != null) {
            model.dispose();
        }
    }

    @Override
    public void drawModel(ModelBatch modelBatch, Environment environment, float[] fArr, PerspectiveCamera perspectiveCamera, boolean reflection) {
        Intrinsics.checkNotNullParameter(modelBatch, "modelBatch");
        Intrinsics.checkNotNullParameter(environment, "environment");
        Intrinsics.checkNotNullParameter(fArr, "fftArray");
        Intrinsics.checkNotNullParameter(perspectiveCamera, "perspectiveCamera");
        for (int i = 0; i < this.segmentCount; i++) {
            Vector3 vector = this.scratchVector;
            ModelInstance modelInstance = this.instances[i];
            Intrinsics.checkNotNull(modelInstance);
            // Reads the current position and scale back from the transform, so the placement from
            // updateCameras and the turning so far carry over from frame to frame.
            modelInstance.transform.getTranslation(vector);
            ModelInstance modelInstance2 = this.instances[i];
            Intrinsics.checkNotNull(modelInstance2);
            modelInstance2.transform.getScale(this.positionVector);
            if (reflection) {
                // fftArray needs at least segmentCount entries. The reflected pass stretches the
                // bars twice as much and leaves their y position as read.
                this.positionVector.y = fArr[i] * 10;
            } else {
                this.positionVector.y = fArr[i] * 5;
                // Raising the center by half the scaled box height keeps the bottom at y = 0: a
                // value of 0.4 scales by 2, the box becomes 0.6 tall, and its center goes to 0.3.
                this.scratchVector.y = (this.positionVector.y / 2) * 0.3f;
            }
            // Turns the position by -5 degrees per second of frame time around the y axis, about
            // 0.083 degrees per frame at 60 frames per second.
            this.scratchVector.rotate(this.upAxis, -5.0f * Gdx.graphics.getDeltaTime());
            ModelInstance modelInstance3 = this.instances[i];
            Intrinsics.checkNotNull(modelInstance3);
            // Rebuilds the transform from translation and scale only, so the boxes never carry a
            // rotation of their own.
            modelInstance3.transform.setToTranslationAndScaling(this.scratchVector, this.positionVector);
            modelBatch.render(this.instances[i], environment);
        }
    }

    @Override
    public void setColor(Color color) {
        Intrinsics.checkNotNullParameter(color, "color");
        // Stores a copy, so later changes to the caller's object do not affect this renderer.
        this.color = new Color(color);
    }

    @Override
    public void setColorValue(int i) {
        WaveRenderer.IRenderable3DModel.DefaultImpls.setColorValue(this, i);
    }

    // Places the instances evenly on a circle; the radius depends on which dimension is larger
    @Override
    public void updateCameras(float width, float height, int barCount, Camera mainCamera, Camera mirroredCamera) {
        // Radius 8 when the surface is wider than it is tall, otherwise 5.
        int radius = width > height ? this.highRadius : this.lowRadius;
        // barCount must not exceed the count given to update, or instances is indexed past its end.
        int lastIndex = barCount - 1;
        if (lastIndex < 0) {
            return;
        }
        int i4 = 0;
        while (true) {
            int i5 = i4;
            ModelInstance modelInstance = this.instances[i4];
            Intrinsics.checkNotNull(modelInstance);
            modelInstance.transform.getTranslation(this.scratchVector);
            // Angle in degrees: with 72 bars they sit 5 degrees apart, and bar 18 at 90 degrees
            // lands at about (0, 0, radius) with y reset to 0.
            float f3 = 360.0f / barCount * i4;
            float f4 = radius;
            float f5 = MathUtils.cosDeg(f3);
            float f6 = MathUtils.sinDeg(f3);
            this.scratchVector.set(f5 * f4, 0.0f, f4 * f6);
            ModelInstance modelInstance2 = this.instances[i4];
            Intrinsics.checkNotNull(modelInstance2);
            modelInstance2.transform.setTranslation(this.scratchVector);
            if (i4 == lastIndex) {
                return;
            } else {
                i4 = i5 + 1;
            }
        }
    }

    public CircleRenderer3D() {
        // segmentCount is still 0 here, so this array stays empty until update replaces it.
        ModelInstance[] modelInstanceArr = new ModelInstance[this.segmentCount];
        this.instances = modelInstanceArr;
        this.scratchVector = new Vector3();
        this.positionVector = new Vector3();
        this.color = new Color(Color.WHITE);
        this.highRadius = 8;
        this.lowRadius = 5;
        this.upAxis = new Vector3(0.0f, 1.0f, 0.0f);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
