package ru.evvaro.audiobars.core;

import U1.DefaultConstructorMarker;
import U1.Intrinsics;

import W.AssetManager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.a_2;

import d0.Environment;
import d0.Material;
import d0.Model;
import d0.ModelBatch;
import d0.Renderable;
import d0.Shader;

import h0.Node;
import h0.NodePart;

import m0.DefaultShader;

import n0.DefaultTextureBinder;
import n0.ModelBuilder;
import n0.RenderContext;

import r0.Vector3;

/**
 * Draws a single model with its own shader and render context; the model batch and spectrum values
 * are not used for drawing.
 */
public final class ModelRendererNew3D implements WaveRenderer.IRenderable3DModel {
    public static final Companion Companion = new Companion(null);
    private static final String TAG = MultiBarsRenderer3D.class.getSimpleName();
    private Model model;
    private Color color;
    private boolean rainbow;
    private RenderContext mesh;
    private Shader batch;
    private final Vector3 tmpPosition;
    private final Vector3 tmpTarget;

    @Override
    public void update(AssetManager assetManager, ModelBuilder modelBuilder, PerspectiveCamera perspectiveCamera, int segmentCount) {
        Intrinsics.f(assetManager, "assetManager");
        Intrinsics.f(modelBuilder, "modelBuilder");
        Intrinsics.f(perspectiveCamera, "perspectiveCamera");
        this.model = modelBuilder.f(10.0f, 10.0f, 10.0f, 20, 20, new Material(), 25L);
        Model model = this.model;
        Intrinsics.checkNotNull(model);
        // Take the renderable of the first node part and render it with a dedicated shader
        ((NodePart) ((Node) model.e.get(0)).i.get(0)).c(this.renderContext);
        this.renderContext.d = null;
        this.renderContext.a.l();
        this.mesh = new RenderContext(new DefaultTextureBinder(1, 1));
        // The shader is built from the renderable filled above, so it must come after that step.
        this.batch = new DefaultShader(this.renderContext);
        Shader shader = this.batch;
        Intrinsics.checkNotNull(shader);
        shader.m();
    }

    /**
     * Field initialisers run before the constructor body regardless of position, so this
     * renderable exists before update runs.
     */
    private final Renderable renderContext = new Renderable();
    private final float[] fftBuffer = new float[1000];

    @Override
    public void setVisible(boolean z) {
        this.rainbow = z;
    }

    @Override
    public void drawModel(ModelBatch modelBatch, Environment environment, float[] fArr, PerspectiveCamera perspectiveCamera, boolean z) {
        Intrinsics.f(modelBatch, "modelBatch");
        Intrinsics.f(environment, "environment");
        Intrinsics.f(fArr, "fftArray");
        Intrinsics.f(perspectiveCamera, "perspectiveCamera");
        RenderContext renderContext = this.mesh;
        Intrinsics.checkNotNull(renderContext);
        renderContext.a();
        Shader shader = this.batch;
        Intrinsics.checkNotNull(shader);
        // update must run first; until then batch and mesh are null and checkNotNull throws.
        shader.s(perspectiveCamera, this.mesh);
        Shader shader2 = this.batch;
        Intrinsics.checkNotNull(shader2);
        shader2.B(this.renderContext);
        Shader shader3 = this.batch;
        Intrinsics.checkNotNull(shader3);
        shader3.end();
        RenderContext renderContext2 = this.mesh;
        Intrinsics.checkNotNull(renderContext2);
        renderContext2.b();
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
        Intrinsics.f(color, "color");
        this.color = color;
    }

    @Override
    public void setColorValue(int i) {
        WaveRenderer.IRenderable3DModel.DefaultImpls.setColorValue(this, i);
    }

    @Override
    public void updateCameras(float f, float f2, int i, a_2 camera, a_2 camera2) {
    }

    public ModelRendererNew3D() {
        this.tmpPosition = new Vector3();
        this.tmpTarget = new Vector3();
        this.color = Color.l;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
