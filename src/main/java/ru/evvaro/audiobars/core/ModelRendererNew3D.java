/*
 * Draws one sphere with a DefaultShader of its own through a private RenderContext, bypassing the
 * ModelBatch and environment passed to drawModel. update builds the sphere, moves the renderable
 * of its first node part into a reused Renderable and compiles the shader for it. drawModel then
 * wraps one render call in begin and end on both the context and the shader. update must run
 * before drawModel, and dispose releases the model and shader.
 */
package ru.evvaro.audiobars.core;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.badlogic.gdx.assets.AssetManager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Camera;

import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;

import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.model.NodePart;

import com.badlogic.gdx.graphics.g3d.shaders.DefaultShader;

import com.badlogic.gdx.graphics.g3d.utils.DefaultTextureBinder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;

import com.badlogic.gdx.math.Vector3;

public final class ModelRendererNew3D implements WaveRenderer.IRenderable3DModel {
    public static final Companion Companion = new Companion(null);
    private static final String TAG = MultiBarsRenderer3D.class.getSimpleName();
    private Model model;
    private Color color;
    private boolean rainbow;
    private RenderContext renderContext;
    private Shader shader;
    private final Vector3 tmpPosition;
    private final Vector3 tmpTarget;

    @Override
    public void update(AssetManager assetManager, ModelBuilder modelBuilder, PerspectiveCamera perspectiveCamera, int segmentCount) {
        Intrinsics.checkNotNullParameter(assetManager, "assetManager");
        Intrinsics.checkNotNullParameter(modelBuilder, "modelBuilder");
        Intrinsics.checkNotNullParameter(perspectiveCamera, "perspectiveCamera");
        // A repeated update replaces the model and shader, so the previous ones are released first
        dispose();
        // A sphere 10 units across with 20 by 20 divisions; 25 sums the position (1), normal (8)
        // and texture coordinate (16) usage flags.
        this.model = modelBuilder.createSphere(10.0f, 10.0f, 10.0f, 20, 20, new Material(), 25L);
        Model model = this.model;
        Intrinsics.checkNotNull(model);
        // Take the renderable of the first node part and render it with a dedicated shader
        ((NodePart) ((Node) model.nodes.get(0)).parts.get(0)).setRenderable(this.renderable);
        // The shader below is built from the renderable as it stands here, with no environment and
        // an identity transform, and nothing changes them later, so the sphere stays at the
        // origin.
        this.renderable.environment = null;
        this.renderable.worldTransform.idt();
        this.renderContext = new RenderContext(new DefaultTextureBinder(1, 1));
        this.shader = new DefaultShader(this.renderable);
        Shader shader = this.shader;
        Intrinsics.checkNotNull(shader);
        shader.init();
    }

    /**
     * Created once with the object and refilled by each update; field initializers run before the
     * constructor body, so it exists when update is first called.
     */
    private final Renderable renderable = new Renderable();
    private final float[] fftBuffer = new float[1000];

    @Override
    public void setVisible(boolean z) {
        this.rainbow = z;
    }

    @Override
    public void drawModel(ModelBatch modelBatch, Environment environment, float[] fArr, PerspectiveCamera perspectiveCamera, boolean z) {
        Intrinsics.checkNotNullParameter(modelBatch, "modelBatch");
        Intrinsics.checkNotNullParameter(environment, "environment");
        Intrinsics.checkNotNullParameter(fArr, "fftArray");
        Intrinsics.checkNotNullParameter(perspectiveCamera, "perspectiveCamera");
        RenderContext renderContext = this.renderContext;
        Intrinsics.checkNotNull(renderContext);
        // The shader must begin inside an active render context and end before the context ends,
        // so this nesting order has to be kept.
        renderContext.begin();
        Shader shader = this.shader;
        Intrinsics.checkNotNull(shader);
        // Until update runs, shader and renderContext are null and checkNotNull throws.
        shader.begin(perspectiveCamera, this.renderContext);
        Shader shader2 = this.shader;
        Intrinsics.checkNotNull(shader2);
        shader2.render(this.renderable);
        Shader shader3 = this.shader;
        Intrinsics.checkNotNull(shader3);
        shader3.end();
        RenderContext renderContext2 = this.renderContext;
        Intrinsics.checkNotNull(renderContext2);
        renderContext2.end();
    }

    @Override
    public void dispose() {
        // Either may be null before the first update; after dispose the fields still refer to the
        // released objects until update replaces them.
        Model model = this.model;
        if (model != null) {
            model.dispose();
        }
        Shader shader = this.shader;
        if (shader != null) {
            shader.dispose();
        }
    }

    @Override
    public void setColor(Color color) {
        Intrinsics.checkNotNullParameter(color, "color");
        // Keeps the caller's object itself, not a copy.
        this.color = color;
    }

    @Override
    public void setColorValue(int i) {
        WaveRenderer.IRenderable3DModel.DefaultImpls.setColorValue(this, i);
    }

    @Override
    public void updateCameras(float width, float height, int barCount, Camera mainCamera, Camera mirroredCamera) {
    }

    public ModelRendererNew3D() {
        this.tmpPosition = new Vector3();
        this.tmpTarget = new Vector3();
        // Starts as the shared Color.WHITE instance rather than a copy.
        this.color = Color.WHITE;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
