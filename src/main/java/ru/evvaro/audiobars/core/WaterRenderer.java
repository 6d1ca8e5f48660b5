/*
 * Draws a water surface that shows the visualisation. In render, a first pass draws the water quad
 * and then the caller's 3D model, or else its 2D sprite and shapes, into a 512 x 512 offscreen
 * framebuffer. A second pass draws the same quad with the WaterShader, with the framebuffer's
 * colour texture on texture unit 1 and a water texture on unit 0. init must run before updateView,
 * and updateView before render. release frees the GL objects so that init builds them again. The
 * shift, set and translate methods change only the lazily created orthographic camera used for 2D
 * content.
 */
package ru.evvaro.audiobars.core;

import kotlin.Lazy;
import kotlin.LazyKt;

import shaders.WaterShader;

import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;

import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GLTexture;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.GLFrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;

public final class WaterRenderer {
    public static final Companion Companion = new Companion();
    private FrameBuffer frameBuffer;
    private final Lazy waterOrthoCamera$delegate;
    private final ModelBuilder modelBuilder;
    private Material environment;
    private WellPerspectiveCamera perspectiveCamera;
    private ModelInstance currentInstance;
    private Model spareModel;
    /**
     * These are the meshes for landscape and portrait screens; selectWaterModel builds each one
     * once, and release frees it.
     */
    private Model tallModel;
    private Model wideModel;
    private ModelInstance tallInstance;
    private ModelInstance wideInstance;
    /**
     * This stays false until init has created the framebuffer, material, texture and camera, and
     * release sets it back to false.
     */
    private boolean initialized;
    private Texture waterTexture;
    private WaterShader waterMesh;

    public WaterRenderer(ModelBuilder modelBuilder) {
        this.modelBuilder = modelBuilder;
        this.waterOrthoCamera$delegate = LazyKt.lazy(() -> new OrthographicCamera());
    }

    private final Model buildWaterModel(Camera camera, float width, float height, Material material) {
        // Screen corners projected onto the y = 0 plane
        Plane plane = new Plane(new Vector3(0.0f, 1.0f, 0.0f), 0.0f);
        Vector3 topLeft = new Vector3();
        Vector3 topRight = new Vector3();
        Vector3 bottomLeft = new Vector3();
        Vector3 bottomRight = new Vector3();
        Intersector.intersectRayPlane(camera.getPickRay(0.0f, 0.0f), plane, topLeft);
        Intersector.intersectRayPlane(camera.getPickRay(width, 0.0f), plane, topRight);
        Intersector.intersectRayPlane(camera.getPickRay(0.0f, height), plane, bottomLeft);
        Intersector.intersectRayPlane(camera.getPickRay(width, height), plane, bottomRight);
        // The four hit points become two triangles that share the topLeft to bottomRight diagonal
        // and together cover the whole quad.
        this.modelBuilder.begin();
        MeshPartBuilder part = this.modelBuilder.part("part1", 4, 25L, material);
        part.triangle(topLeft, bottomRight, topRight);
        part.triangle(bottomLeft, bottomRight, topLeft);
        Model model = this.modelBuilder.end();
        return model;
    }

    private final OrthographicCamera getWaterOrthoCamera() {
        return (OrthographicCamera) this.waterOrthoCamera$delegate.getValue();
    }

    private final void recreateFrameBuffer() {
        GLFrameBuffer oldBuffer = this.frameBuffer;
        if (oldBuffer != null) {
            oldBuffer.dispose();
        }
        // The offscreen target is always 512 x 512 RGBA8888 with no depth buffer, whatever the
        // screen size.
        this.frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, 512, 512, false);
    }

    private final void setupPerspectiveCamera() {
        // The view is fixed: a 67-degree field of view from (10, 20, 0), looking at the origin and
        // drawing depths 1 to 300. updateView later replaces the viewport size.
        WellPerspectiveCamera camera = new WellPerspectiveCamera(67.0f, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        this.perspectiveCamera = camera;
        camera.position.set(10.0f, 20.0f, 0.0f);
        Camera perspective = this.perspectiveCamera;
        perspective.lookAt(Vector3.Zero);
        perspective.near = 1.0f;
        perspective.far = 300.0f;
    }

    private final void updateWaterMesh(boolean mode) {
        WaterShader currentShader = this.waterMesh;
        if (currentShader != null) {
            // A shader of the requested mode is kept; only a change of mode disposes it and builds
            // and initialises a new one.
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

    private final void selectWaterModel(float width, float height, PerspectiveCamera camera) {
        ModelInstance instance;
        // A width greater than the height picks the wide model, and anything else, a square
        // included, picks the tall one. A model is built only while its field is null, so it keeps
        // the corners from the camera and size of the first call in that orientation until
        // release.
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
        // Rolls the 2D camera by -amount degrees from the upright orientation; earlier rolls are
        // not added to it.
        UtilsKt.orientCamera(getWaterOrthoCamera(), false, -amount);
    }

    public final void setWaterHeight(float height) {
        // Moves the 2D camera's x coordinate to the given value.
        getWaterOrthoCamera().position.x = height;
        getWaterOrthoCamera().update();
    }

    public final void translateWater(float offset) {
        getWaterOrthoCamera().translate(0.0f, offset);
        getWaterOrthoCamera().update();
    }

    public final void setWaterDepth(float zoom) {
        // A larger zoom shows more of the 2D scene, so content drawn into the framebuffer looks
        // smaller.
        getWaterOrthoCamera().zoom = zoom;
        getWaterOrthoCamera().update();
    }

    public final void release() {
        // Clearing the flag makes the next init rebuild its resources, and the null model fields
        // make the next updateView build both quads again.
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
        this.frameBuffer = null;
        this.waterTexture = null;
        this.waterMesh = null;
        this.spareModel = null;
        this.tallModel = null;
        this.wideModel = null;
        this.perspectiveCamera = null;
    }

    public final void init(boolean mode) {
        // Resources are created once per init and release cycle, and the water texture is loaded
        // only when none is held.
        if (!this.initialized) {
            Attribute[] attributes = {ColorAttribute.createDiffuse(0.2f, 0.25f, 0.3f, 1.0f)};
            this.environment = new Material(attributes);
            recreateFrameBuffer();
            Texture texture = this.waterTexture;
            if (texture == null) {
                texture = new Texture(Gdx.files.internal("data/textures/water.png"));
            }
            this.waterTexture = texture;
            setupPerspectiveCamera();
            this.initialized = true;
        }
        // This runs on every call, so init can also switch the shader mode.
        updateWaterMesh(mode);
    }

    public final void updateView(float width, float height, float depth) {
        // setToOrtho sizes the 2D camera to the view and centres it; the y position is then
        // replaced with depth, so depth sets the vertical offset of the 2D content.
        getWaterOrthoCamera().setToOrtho(false, width, height);
        getWaterOrthoCamera().position.y = depth;
        getWaterOrthoCamera().update();
        WellPerspectiveCamera wellPerspectiveCamera = this.perspectiveCamera;
        // The perspective camera is resized before the model is picked, because a newly built quad
        // is fitted to that camera's view.
        wellPerspectiveCamera.setViewportSize(width, height);
        selectWaterModel(width, height, this.perspectiveCamera);
    }

    public final void render(ModelBatch modelBatch, com.badlogic.gdx.graphics.g2d.SpriteBatch batch, WaveRenderer.IRenderable3DModel model, Environment sceneEnvironment, PerspectiveCamera camera, float[] fftArray, ShapeRenderer shapeRenderer, WaveRenderer.IRenderable2DShape shape, boolean drawContent, WaveRenderer.IRenderable2DSprite sprite) {
        GLFrameBuffer buffer = this.frameBuffer;
        // The first pass into the framebuffer draws the quad with its material, then the content.
        // A 3D model takes priority over the 2D sprite and shapes, and when drawContent is false
        // only the quad is drawn.
        buffer.begin();
        modelBatch.begin(this.perspectiveCamera);
        modelBatch.render(this.currentInstance, sceneEnvironment);
        modelBatch.end();
        if (model != null && drawContent) {
            modelBatch.begin(camera);
            model.drawModel(modelBatch, sceneEnvironment, fftArray, camera, false);
            modelBatch.end();
        } else if (drawContent) {
            // 2D content uses the orthographic camera, so the shift, translate and zoom settings
            // move it inside the framebuffer.
            batch.setProjectionMatrix(getWaterOrthoCamera().combined);
            batch.begin();
            if (sprite != null) {
                sprite.drawSprite(batch, fftArray);
            }
            batch.end();
            if (shapeRenderer != null) {
                shapeRenderer.setProjectionMatrix(getWaterOrthoCamera().combined);
                shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
                if (shape != null) {
                    shape.drawFilled(shapeRenderer, fftArray);
                }
                shapeRenderer.end();
            }
        }
        GLFrameBuffer finishedBuffer = this.frameBuffer;
        // The framebuffer is ended before its colour texture is bound, so the water pass draws to
        // the screen using the finished image.
        finishedBuffer.end();
        // Unit 1 gets the rendered scene and unit 0 the water texture; binding unit 0 last leaves
        // it as the active unit.
        GLFrameBuffer colorBuffer = this.frameBuffer;
        ((Texture) colorBuffer.getColorBufferTexture()).bind(1);
        GLTexture texture = this.waterTexture;
        texture.bind(0);
        modelBatch.begin(this.perspectiveCamera);
        // The second pass draws the same quad with the WaterShader in place of the material's
        // shading.
        modelBatch.render(this.currentInstance, this.waterMesh);
        modelBatch.end();
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
