package ru.evvaro.audiobars.core;

import kotlin.Lazy;
import kotlin.LazyKt;

import shaders.WaterShader;

import attributes.ColorAttribute;

import builders.MeshPartBuilder;
import builders.ModelBuilder;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GLTexture;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

import g3d.Attribute;
import g3d.Environment;
import g3d.Material;
import g3d.Model;
import g3d.ModelBatch;
import g3d.ModelInstance;

import gdx.Gdx;

import glutils.FrameBuffer;
import glutils.GLFrameBuffer;
import glutils.ShapeRenderer;

import math.Intersector;
import math.Plane;
import math.Vector3;

/**
 * Renders the scene into a 512x512 offscreen buffer. It then draws a water quad with WaterShader,
 * which samples that buffer on unit 1 and the water texture on unit 0.
 */
public final class WaterRenderer {
    public static final Companion Companion = new Companion();
    private FrameBuffer frameBuffer;
    private final Lazy waterOrthoCamera$delegate;
    private final ModelBuilder modelBuilder;
    private Material environment;
    private WellPerspectiveCamera perspectiveCamera;
    private ModelInstance currentInstance;
    private Model spareModel;
    private Model tallModel;
    private Model wideModel;
    private ModelInstance tallInstance;
    private ModelInstance wideInstance;
    private boolean initialized;
    private Texture waterTexture;
    private WaterShader waterMesh;

    public WaterRenderer(ModelBuilder modelBuilder) {
        this.modelBuilder = modelBuilder;
        this.waterOrthoCamera$delegate = LazyKt.lazy(() -> new OrthographicCamera());
    }

    /**
     * The quad is made of two triangles that share the topLeft-bottomRight diagonal.
     */
    private final Model buildWaterModel(Camera camera, float width, float height, Material material) {
        // Screen corners projected onto the y = 0 plane
        Plane plane = new Plane(new Vector3(0.0f, 1.0f, 0.0f), 0.0f);
        Vector3 topLeft = new Vector3();
        Vector3 topRight = new Vector3();
        Vector3 bottomLeft = new Vector3();
        Vector3 bottomRight = new Vector3();
        Intersector.a(camera.a(0.0f, 0.0f), plane, topLeft);
        Intersector.a(camera.a(width, 0.0f), plane, topRight);
        Intersector.a(camera.a(0.0f, height), plane, bottomLeft);
        Intersector.a(camera.a(width, height), plane, bottomRight);
        this.modelBuilder.a();
        MeshPartBuilder part = this.modelBuilder.l("part1", 4, 25L, material);
        part.i(topLeft, bottomRight, topRight);
        part.i(bottomLeft, bottomRight, topLeft);
        Model model = this.modelBuilder.g();
        return model;
    }

    /**
     * The ortho camera is created on first use, so the setters below work even before init.
     */
    private final OrthographicCamera getWaterOrthoCamera() {
        return (OrthographicCamera) this.waterOrthoCamera$delegate.getValue();
    }

    /**
     * Any previous buffer is disposed first, so calling this again does not leak. The size stays
     * 512x512 whatever the screen size is.
     */
    private final void recreateFrameBuffer() {
        GLFrameBuffer oldBuffer = this.frameBuffer;
        if (oldBuffer != null) {
            oldBuffer.dispose();
        }
        this.frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, 512, 512, false);
    }

    private final void setupPerspectiveCamera() {
        WellPerspectiveCamera camera = new WellPerspectiveCamera(67.0f, Gdx.b.f(), Gdx.b.a());
        this.perspectiveCamera = camera;
        camera.a.s(10.0f, 20.0f, 0.0f);
        Camera perspective = this.perspectiveCamera;
        perspective.d(Vector3.j);
        perspective.h = 1.0f;
        perspective.i = 300.0f;
    }

    /**
     * The shader is rebuilt only when mode changes. The old shader is disposed before the new one
     * is initialised.
     */
    private final void updateWaterMesh(boolean mode) {
        WaterShader currentShader = this.waterMesh;
        if (currentShader != null) {
            if (currentShader.getMode() == mode) {
                return;
            }
        }
        WaterShader oldShader = this.waterMesh;
        if (oldShader != null) {
            oldShader.dispose();
        }
        WaterShader newShader = new WaterShader(mode);
        this.waterMesh = newShader;
        newShader.init();
    }

    /**
     * One model is cached per orientation and built on first use. Later size changes within the
     * same orientation reuse the cached quad. A square view counts as tall.
     */
    private final void selectWaterModel(float width, float height, PerspectiveCamera camera) {
        ModelInstance instance;
        if (width > height) {
            if (this.wideModel == null) {
                Model oldModel = this.wideModel;
                if (oldModel != null) {
                    oldModel.dispose();
                }
                Material material = this.environment;
                this.wideModel = buildWaterModel(camera, width, height, material);
                this.wideInstance = new ModelInstance(this.wideModel);
            }
            instance = this.wideInstance;
        } else {
            if (this.tallModel == null) {
                Model oldModel = this.tallModel;
                if (oldModel != null) {
                    oldModel.dispose();
                }
                Material material = this.environment;
                this.tallModel = buildWaterModel(camera, width, height, material);
                this.tallInstance = new ModelInstance(this.tallModel);
            }
            instance = this.tallInstance;
        }
        this.currentInstance = instance;
    }

    public final void shiftWater(float amount) {
        UtilsKt.orientCamera(getWaterOrthoCamera(), false, -amount);
    }

    public final void setWaterHeight(float height) {
        getWaterOrthoCamera().a.c = height;
        getWaterOrthoCamera().j();
    }

    public final void translateWater(float offset) {
        getWaterOrthoCamera().m(0.0f, offset);
        getWaterOrthoCamera().j();
    }

    public final void setWaterDepth(float zoom) {
        getWaterOrthoCamera().o = zoom;
        getWaterOrthoCamera().j();
    }

    /**
     * Clearing initialized makes the next init rebuild the material, buffer, texture and camera.
     * The models are set to null, so the next updateView builds them again.
     */
    public final void release() {
        this.initialized = false;
        GLFrameBuffer buffer = this.frameBuffer;
        if (buffer != null) {
            buffer.dispose();
        }
        Texture texture = this.waterTexture;
        if (texture != null) {
            texture.dispose();
        }
        WaterShader shader = this.waterMesh;
        if (shader != null) {
            shader.dispose();
        }
        Model spare = this.spareModel;
        if (spare != null) {
            spare.dispose();
        }
        Model tall = this.tallModel;
        if (tall != null) {
            tall.dispose();
        }
        Model wide = this.wideModel;
        if (wide != null) {
            wide.dispose();
        }
        this.waterTexture = null;
        this.waterMesh = null;
        this.spareModel = null;
        this.tallModel = null;
        this.wideModel = null;
        this.perspectiveCamera = null;
    }

    /**
     * Setup runs only once until release is called, but mode is applied on every call.
     */
    public final void init(boolean mode) {
        if (!this.initialized) {
            Attribute[] attributes = {ColorAttribute.g(0.2f, 0.25f, 0.3f, 1.0f)};
            this.environment = new Material(attributes);
            recreateFrameBuffer();
            Texture texture = this.waterTexture;
            if (texture == null) {
                texture = new Texture(Gdx.e.b("data/textures/water.png"));
            }
            this.waterTexture = texture;
            setupPerspectiveCamera();
            this.initialized = true;
        }
        updateWaterMesh(mode);
    }

    /**
     * Call this only after init. perspectiveCamera is null before init and after release.
     */
    public final void updateView(float width, float height, float depth) {
        getWaterOrthoCamera().l(false, width, height);
        getWaterOrthoCamera().a.e = depth;
        getWaterOrthoCamera().j();
        WellPerspectiveCamera wellPerspectiveCamera = this.perspectiveCamera;
        wellPerspectiveCamera.setViewportSize(width, height);
        selectWaterModel(width, height, this.perspectiveCamera);
    }

    /**
     * currentInstance must already be set by updateView. When drawContent is false, only the
     * background quad is drawn into the buffer. A 3D model takes precedence over the sprite and
     * shape.
     */
    public final void render(ModelBatch modelBatch, com.badlogic.gdx.graphics.g2d.k_2 batch, WaveRenderer.IRenderable3DModel model, Environment sceneEnvironment, PerspectiveCamera camera, float[] fftArray, ShapeRenderer shapeRenderer, WaveRenderer.IRenderable2DShape shape, boolean drawContent, WaveRenderer.IRenderable2DSprite sprite) {
        GLFrameBuffer buffer = this.frameBuffer;
        buffer.begin();
        modelBatch.a(this.perspectiveCamera);
        modelBatch.d(this.currentInstance, sceneEnvironment);
        modelBatch.end();
        if (model != null && drawContent) {
            modelBatch.a(camera);
            model.drawModel(modelBatch, sceneEnvironment, fftArray, camera, false);
            modelBatch.end();
        } else if (drawContent) {
            batch.setProjectionMatrix(getWaterOrthoCamera().f);
            batch.begin();
            if (sprite != null) {
                sprite.drawSprite(batch, fftArray);
            }
            batch.end();
            if (shapeRenderer != null) {
                shapeRenderer.setProjectionMatrix(getWaterOrthoCamera().f);
                shapeRenderer.a(ShapeRenderer.ShapeType.Filled);
                if (shape != null) {
                    shape.drawFilled(shapeRenderer, fftArray);
                }
                shapeRenderer.end();
            }
        }
        // The buffer is ended before its color texture is bound, so it is not sampled while still
        // being drawn into. Unit 0 is bound last and stays the active unit for the final draw.
        GLFrameBuffer finishedBuffer = this.frameBuffer;
        finishedBuffer.end();
        GLFrameBuffer colorBuffer = this.frameBuffer;
        ((Texture) colorBuffer.v()).bind(1);
        GLTexture texture = this.waterTexture;
        texture.bind(0);
        modelBatch.a(this.perspectiveCamera);
        modelBatch.i(this.currentInstance, this.waterMesh);
        modelBatch.end();
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
