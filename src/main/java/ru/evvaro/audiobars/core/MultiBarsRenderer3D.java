/*
 * Draws a grid of translucent unit boxes as an audio bar display, three rows deep with one column
 * per spectrum value. update builds one shared box model and one instance per bar, and colours
 * each bar either by its column's hue or with the stored colour. updateCameras then sizes the bars
 * and lays them out from the camera geometry, and drawModel runs each frame to stretch every bar's
 * height from the spectrum array. update must run before the other two, because until then the bar
 * array is empty. The scratch vectors and currentIndex are reused by every call.
 */
package ru.evvaro.audiobars.core;

import com.badlogic.gdx.assets.AssetManager;

import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;

import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.PerspectiveCamera;

import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.badlogic.gdx.math.Vector3;

import com.badlogic.gdx.math.MathUtils;

public final class MultiBarsRenderer3D implements WaveRenderer.IRenderable3DModel {
    public static final Companion companion = new Companion(null);
    private static final String TAG = MultiBarsRenderer3D.class.getSimpleName();
    private int barCount;
    /**
     * Fixed row count: update sets barCount to rows times the column count, so 10 columns give 30
     * bars.
     */
    private final int rows = 3;
    /**
     * barCount is still zero here, so this array stays empty until update replaces it.
     */
    private ModelInstance[] bars = new ModelInstance[this.barCount];
    private int columns;
    private int currentIndex;
    private Model model;

    // scratch vectors for the translation and scale of each bar's transform
    private final Vector3 transform = new Vector3();
    private final Vector3 scale = new Vector3();
    private Color color = new Color(Color.WHITE);

    /**
     * Set only through setVisible and read only by update, so a change shows after the next
     * update.
     */
    private boolean hueCycling;

    @Override
    public void update(AssetManager assetManager, ModelBuilder modelBuilder, PerspectiveCamera perspectiveCamera, int colals) {
        Intrinsics.checkNotNullParameter(assetManager, "assetManager");
        Intrinsics.checkNotNullParameter(modelBuilder, "modelBuilder");
        Intrinsics.checkNotNullParameter(perspectiveCamera, "perspectiveCamera");
        this.columns = colals;
        this.barCount = this.rows * colals;
        this.bars = new ModelInstance[this.barCount];
        // Every bar starts from this material: diffuse blue plus blending with opacity 0.8. The
        // loop below overwrites each instance's diffuse colour.
        Material attribute = new Material(new Attribute[]{ColorAttribute.createDiffuse(0.0f, 0.0f, 1.0f, 1.0f)});
        attribute.set(new BlendingAttribute(770, 771, 0.8f));
        // A repeated update replaces the model, so the previous one is released first
        dispose();
        // The model must be released before this call, not after, or the new instances would be
        // built on a disposed model. On the first update model is still null and dispose skips it.
        this.model = modelBuilder.createBox(1.0f, 1.0f, 1.0f, attribute, 9L);
        int length = this.bars.length;
        for (int i = 0; i < length; i++) {
            this.bars[i] = new ModelInstance(this.model, 0.0f, 0.0f, 0.0f);
            if (this.hueCycling) {
                // Hue comes from the column only, so all three rows of a column match: with 4
                // columns, bar 5 is column 1 and gets hue 0.25. The conversion writes into
                // this.color in place, so afterwards the field holds the last bar's colour.
                Color.argb8888ToColor(this.color, UtilsKt.hsvToArgb((float) (i % colals) / colals, 1.0f, 1.0f));
            } else {
                // Without hue cycling every bar takes the colour from setColor, forced fully
                // opaque.
                this.color.a = 1.0f;
            }
            ModelInstance instance = this.bars[i];
            Intrinsics.checkNotNull(instance);
            ((Material) instance.materials.get(0)).set(ColorAttribute.createDiffuse(this.color));
        }
    }

    @Override
    public void setVisible(boolean visible) {
        this.hueCycling = visible;
    }

    @Override
    public void drawModel(ModelBatch modelBatch, Environment environment, float[] fftArray, PerspectiveCamera perspectiveCamera, boolean fftReplay) {
        Intrinsics.checkNotNullParameter(modelBatch, "modelBatch");
        Intrinsics.checkNotNullParameter(environment, "environment");
        Intrinsics.checkNotNullParameter(fftArray, "fftArray");
        Intrinsics.checkNotNullParameter(perspectiveCamera, "perspectiveCamera");
        // Index / columns is the row and index % columns the column, so every row of a column
        // reads the same spectrum value, and fftArray needs at least columns entries. Before any
        // update barCount is zero, so the loop never runs and the modulo below never divides by
        // zero.
        this.currentIndex = 0;
        while (this.currentIndex < this.barCount) {
            ModelInstance instance = this.bars[this.currentIndex];
            Intrinsics.checkNotNull(instance);
            instance.transform.getTranslation(this.transform);
            ModelInstance instance2 = this.bars[this.currentIndex];
            Intrinsics.checkNotNull(instance2);
            instance2.transform.getScale(this.scale);
            float value = fftArray[this.currentIndex % this.columns];
            if (fftReplay) {
                // In replay mode the height is doubled and the y position is left as it was, so
                // the bar keeps its previous offset. Example: row 2 with value 0.6 gives 0.6 * 3 /
                // 3 = 0.6.
                this.scale.y = value * 3.0f / (this.currentIndex / this.columns + 1);
            } else {
                // Deeper rows shrink. Example: with 10 columns, index 23 is row 2, so a value of
                // 0.8 gives 0.8 * 1.5 / 3 = 0.4, and the bar is lifted by 0.2.
                float height = value * 1.5f / (this.currentIndex / this.columns + 1);
                this.scale.y = height;
                // move the bar up by half its height
                this.transform.y = height / 2;
            }
            ModelInstance instance3 = this.bars[this.currentIndex];
            Intrinsics.checkNotNull(instance3);
            // Rebuilds the whole transform from position and scale, so any rotation is dropped.
            // The x and z scale that updateCameras set survive because they were read back above.
            instance3.transform.setToTranslationAndScaling(this.transform, this.scale);
            modelBatch.render(this.bars[this.currentIndex], environment);
            this.currentIndex++;
        }
    }

    @Override
    public void setColorValue(int i) {
        WaveRenderer.IRenderable3DModel.DefaultImpls.setColorValue(this, i);
    }

    @Override
    public void updateCameras(float screenWidth, float screenHeight, int mode, Camera orthoCamera, Camera perspectiveCamera) {
        Intrinsics.checkNotNull(orthoCamera);
        // The distance from frustum plane 2 to the origin is divided by the camera's distance from
        // the origin to get an angle. That ratio must not exceed 1, or asin yields NaN; 57.295776
        // converts radians to degrees.
        float height = orthoCamera.frustum.planes[2].distance(Vector3.Zero);
        float fov = 90 - (((float) Math.asin((double) height / orthoCamera.position.dst(0.0f, 0.0f, 0.0f))) * 57.295776f);
        float distance = height / MathUtils.sinDeg(fov);
        float depth = distance * 0.7f;
        // mode acts as the column count and must be non-zero while bars exist, or the integer
        // division below throws. Example: distance 10 and mode 7 give depth 7 and barWidth 2, with
        // each bar 1.6 wide, leaving a 0.4 gap.
        float barWidth = 2 * distance * 0.7f / mode;
        float scaleFactor = 0.8f * barWidth;
        int length = this.bars.length;
        for (int i = 0; i < length; i++) {
            ModelInstance instance = this.bars[i];
            Intrinsics.checkNotNull(instance);
            instance.transform.getTranslation(this.transform);
            ModelInstance instance2 = this.bars[i];
            Intrinsics.checkNotNull(instance2);
            instance2.transform.getScale(this.scale);
            this.scale.x = scaleFactor;
            this.scale.z = scaleFactor;
            // i / mode is the row, stepped along x, and (-i) % mode is zero or negative in Java,
            // so column c sits c bar widths short of depth. Example with mode 4: bar 5 lands at x
            // = barWidth, z = depth - barWidth. y is reset to 0 until drawModel lifts it.
            this.transform.set(((i / mode) * barWidth), 0.0f, (depth + (((-i) % mode) * barWidth)));
            ModelInstance instance3 = this.bars[i];
            Intrinsics.checkNotNull(instance3);
            instance3.transform.setToTranslationAndScaling(this.transform, this.scale);
        }
    }

    @Override
    public void dispose() {
        Model model = this.model;
        if (model != null) {
            model.dispose();
        }
    }

    @Override
    public void setColor(Color color) {
        Intrinsics.checkNotNullParameter(color, "color");
        // Copied, so later edits to the caller's Color don't reach the bars; it is applied on the
        // next update.
        this.color = new Color(color);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
