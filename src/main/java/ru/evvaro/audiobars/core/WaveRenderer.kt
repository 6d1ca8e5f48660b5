/*
 * Draws an audio spectrum visualisation with libGDX by switching among sprite, shape and 3D model
 * bar renderers, and layers optional particles, a wall, title text, water, a Bloom post-process
 * and an on-screen UI over them. Configuration methods choose or replace renderables.
 * loadResources, run from create, builds their assets, shaders and cameras. resize lays every
 * renderable out and reapplies the stored camera position settings, and render draws one frame in
 * a fixed layer order. The UI moves paired cameras through the lambda fields, and a silence check
 * on the lowest spectrum bands, backed by a delayed task on a one-thread scheduler, hides the bars
 * after five quiet seconds.
 */
package ru.evvaro.audiobars.core

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver
import com.badlogic.gdx.graphics.Camera
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.PerspectiveCamera
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.g3d.Environment
import com.badlogic.gdx.graphics.g3d.ModelBatch
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffectLoader
import com.badlogic.gdx.graphics.g3d.particles.ParticleSystem
import com.badlogic.gdx.graphics.g3d.particles.batches.BillboardParticleBatch
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder
import com.badlogic.gdx.graphics.glutils.ShaderProgram
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.badlogic.gdx.math.Rectangle
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.utils.GdxRuntimeException
import com.bitfire.postprocessing.PostProcessor
import com.bitfire.postprocessing.effects.Bloom
import com.bitfire.utils.ShaderLoader
import shapes.GradientShapeRenderer
import java.util.Locale
import java.util.TimerTask
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode
import kotlin.properties.Delegates

class WaveRenderer(
    private var barCount: Int,
    private val mLocale: Locale,
    private var mPositionSettings: PositionSettings,
    private val uiEnabled: Boolean,
    private val compactMode: Boolean,
    private val landscape: Boolean,
    private val nextTrackListener: () -> Unit,
    private val previousTrackListener: () -> Unit,
    private val playPauseTrackListener: () -> Unit,
    private val sliderDrawerStateListener: (Boolean) -> Unit
) : AbstractFFTRenderer() {

    /**
     * Assigned in create; reading it earlier throws, so render, resize paths that use it and
     * dispose all require create to have run.
     */
    private var batch: SpriteBatch by Delegates.notNull()

    private var shaderEnabled: Boolean = false
    private var shadowEnabled: Boolean = false
    /**
     * Water is the one mode readable from outside; while it is on, render clears to black, skips
     * the wall, the shader passes and the bloom capture, and forces the shader provider out of
     * batch mode.
     */
    var waterEnabled: Boolean = false
        private set

    private var shadowRenderer: PostProcessor? = null

    /**
     * Recomputed on every resize as heightRatio times the height, truncated to whole pixels;
     * setSpriteAlpha passes it to the 2D renderables, so it is 0 until the first resize.
     */
    private var scaledHeight = 0f

    /**
     * Fixed screen projection for the wall, particles, title text and UI, so camera sliders never
     * move them.
     */
    private val uiCamera = OrthographicCamera()

    private var textureShader: ShaderProgram? = null
    private var colorShader: ShaderProgram? = null

    private var uiRenderer: UiRenderer? = null

    // Set while sound is present; cleared by the delayed silence task
    private var audioActive = false

    /**
     * At most one of spriteRenderable, shapeRenderable and modelRenderable is non-null;
     * replaceRenderable keeps this by disposing the other two.
     */
    private var spriteRenderable: IRenderable2DSprite? = null
    private var shapeRenderable: IRenderable2DShape? = null

    private var modelRenderable: IRenderable3DModel? = null

    private var particleRenderable: IRenderable2DParticle? = null
    private var particleRenderable3D: IRenderable3DParticle? = null

    private var environment: Environment? = null

    private var particleSystem: ParticleSystem? = null

    /**
     * zoomCamera is y-up and carries the main bar pass, while offsetCamera is set up y-down in
     * resize and carries the second, shader-coloured pass; the slider lambdas always move both.
     */
    private val zoomCamera = OrthographicCamera()
    private val offsetCamera = OrthographicCamera()

    private var shapeDrawer: ShapeRenderer? = null
    private var shapeBatch: GradientShapeRenderer? = null

    private var mainCamera: WellPerspectiveCamera? = null
    private var mirroredCamera: WellPerspectiveCamera? = null

    private var artistName = ""
    private var trackName = ""
    private var albumName = ""

    private var textRenderable: IRenderable2DText? = null

    /**
     * With a height of 1000, scaledHeight is 400 and resize places offsetCamera at y = 1000 * (1 -
     * 0.4) / 2 = 300.
     */
    private val heightRatio = 0.4f

    private var font: BitmapFont? = null

    /**
     * AssetManager shared by every renderable for loading; disposing it in dispose also frees what
     * they loaded through it.
     */
    private val renderContext = AssetManager()

    /**
     * Stay -1 until the matching shader is compiled and its "height" uniform is looked up; render
     * writes the frame height to them each frame.
     */
    private var textureHeightLocation = -1
    private var colorHeightLocation = -1

    /**
     * Lazy, and built on the lazy modelBuilder, so neither exists until water or a model
     * renderable first touches them.
     */
    private val waterRenderer by lazy { WaterRenderer(modelBuilder) }

    private val modelBuilder by lazy { ModelBuilder() }

    private val mExtShaderProvider by lazy { ExtShaderProvider() }

    /**
     * Lazy so that 2D-only modes never create a ModelBatch; dispose checks the same condition
     * before touching it.
     */
    private val modelBatch by lazy { ModelBatch(mExtShaderProvider) }

    /**
     * An empty string means the file has not been read yet; loadShaderSources fills each once and
     * both shaders reuse the text.
     */
    private var vertexShaderSource = ""
    private var fragmentShaderSource = ""

    /**
     * The slider value is a magnification factor, so zoom is its reciprocal: a value of 2 gives
     * zoom 0.5, and a value of 0 gives an infinite zoom.
     */
    private val zoomOrthoCamera: (Float) -> Unit = {
        val zoom = 1 / it
        zoomCamera.zoom = zoom
        zoomCamera.update()
        offsetCamera.zoom = zoom
        offsetCamera.update()
        if (waterEnabled) waterRenderer.setWaterDepth(zoom)
    }

    /**
     * Maps a percentage to a camera x: 0 gives width / 2, 100 gives 0 and -100 gives the full
     * width, so the scene moves opposite to the slider.
     */
    private val changeOrthoCameraPositionX: (Float) -> Unit = {
        val newX = width * (1 - ((it / 100 + 1) / 2))
        zoomCamera.position.x = newX
        zoomCamera.update()
        offsetCamera.position.x = newX
        offsetCamera.update()
        if (waterEnabled) waterRenderer.setWaterHeight(newX)
    }

    /**
     * Maps a slider value to a camera y: 0 gives height / 2, 75 gives 0 and -75 gives the full
     * height. zoomCamera moves to the new y, while offsetCamera is translated by the opposite
     * amount because it is y-down.
     */
    private val changeOrthoCameraPositionY: (Float) -> Unit = {
        val new = height * (1 - ((it / 100 + 0.75f) / 1.5f))
        val shift = zoomCamera.position.y - new
        zoomCamera.position.y = new
        zoomCamera.update()
        offsetCamera.translate(0f, shift)
        offsetCamera.update()
        if (waterEnabled) waterRenderer.translateWater(shift)
    }

    /**
     * Rotation is passed through unchanged to both cameras, with the flag telling orientCamera
     * which of the two is the y-down one.
     */
    private val changeOrthoCameraRotation: (Float) -> Unit = {
        UtilsKt.orientCamera(zoomCamera, false, it)
        UtilsKt.orientCamera(offsetCamera, true, it)
        if (waterEnabled) waterRenderer.shiftWater(it)
    }

    /**
     * Every perspective lambda dereferences both cameras, so it may run only after initCameras has
     * created them.
     */
    private val changePerspectiveCameraRotation: (Float) -> Unit = {
        mainCamera!!.setTilt(it)
        mirroredCamera!!.setTilt(it)
    }

    /**
     * The X slider drives the cameras' z coordinate, and the Y slider drives x plus 10, so a value
     * of 0 restores the x = 10 set in initCameras.
     */
    private val changePerspectiveCameraPositionX: (Float) -> Unit = {
        mainCamera!!.position.z = it
        mainCamera!!.update()
        mirroredCamera!!.position.z = it
        mirroredCamera!!.update()
    }

    /**
     * Called by resize after the X lambda and before the Z lambda; each writes a different axis,
     * so the order does not change the result.
     */
    private val changePerspectiveCameraPositionY: (Float) -> Unit = {
        val new = it + 10f
        mainCamera!!.position.x = new
        mainCamera!!.update()
        mirroredCamera!!.position.x = new
        mirroredCamera!!.update()
    }

    // The mirrored camera moves opposite to the main one
    private val changePerspectiveCameraPositionZ: (Float) -> Unit = {
        mainCamera!!.position.y = it + 20f
        mainCamera!!.update()
        mirroredCamera!!.position.y = -it - 20f
        mirroredCamera!!.update()
    }

    private var wallRenderable: IRenderable2DWall? = null

    /**
     * One worker thread that only runs the delayed silence task.
     */
    private val mScheduler by lazy { Executors.newScheduledThreadPool(1) }

    private var silenceFuture: ScheduledFuture<*>? = null

    /**
     * Keeps at most one pending silence task: while a scheduled one has neither run nor been
     * cancelled, repeated quiet frames reuse it instead of stacking timers.
     */
    private fun scheduleSilence() {
        val future = silenceFuture
        if (future != null && !future.isDone) {
            return
        }
        silenceFuture = mScheduler.schedule(mDelaySilenceTask, 5, TimeUnit.SECONDS)
    }

    /**
     * The task never touches audioActive on the scheduler thread; it posts the write to the libGDX
     * render thread, where checkSilence reads the flag.
     */
    private val mDelaySilenceTask by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        object : TimerTask() {
            override fun run() {
                Gdx.app.postRunnable {
                    audioActive = false
                }
            }
        }
    }

    /**
     * Cancelling marks the future done, so the next quiet frame schedules a fresh five-second
     * delay. Sound therefore restarts the countdown instead of pausing it.
     */
    private fun cancelSilence() {
        silenceFuture?.cancel(true)
        audioActive = true
    }

    /**
     * Also called by enableWater, because render does not draw a wall while water is on.
     */
    fun disposeWall() {
        wallRenderable?.dispose()
        wallRenderable = null
    }

    /**
     * Releasing water resources happens only on the on-to-off transition, so repeated calls are
     * harmless.
     */
    fun disableWater() {
        if (waterEnabled) {
            waterEnabled = false
            waterRenderer.release()
        }
    }

    /**
     * Water takes effect on the next loadResources and resize, which initialise it and its
     * cameras.
     */
    fun enableWater() {
        if (!waterEnabled) {
            disposeWall()
            waterEnabled = true
        }
    }

    /**
     * Main renderables load before effects, and text and wall lay themselves out last against the
     * same AssetManager. Changes made by the configure and select methods take effect only after
     * this runs.
     */
    fun loadResources() {
        loadMainRenderables()
        loadEffects()
        textRenderable?.layout(renderContext)
        wallRenderable?.layout(renderContext)
    }

    fun setBarCount(barCount: Int) {
        this.barCount = barCount
    }

    fun setShadowEnabled(enabled: Boolean) {
        shadowEnabled = enabled
    }

    fun setShaderEnabled(enabled: Boolean) {
        shaderEnabled = enabled
    }

    fun setPositionSettings(settings: PositionSettings) {
        this.mPositionSettings = settings
    }

    /**
     * Reuses an existing particle renderable and applies init to it. Disabling disposes it, so a
     * later enable starts from a new instance.
     */
    fun configureParticles(enabled: Boolean, init: ParticleRenderer2D.() -> Unit) {
        if (enabled) {
            val old = particleRenderable
            particleRenderable = old ?: ParticleRenderer2D()
            (particleRenderable as ParticleRenderer2D).init()
        } else {
            particleRenderable?.dispose()
            particleRenderable = null
        }
    }

    /**
     * Keeps a current pattern wall and replaces any other wall type with a new pattern. init then
     * runs on whichever instance ends up stored.
     */
    fun configureWallPattern(init: WallRendererPattern.() -> Unit) {
        val old = wallRenderable
        if (old != null) {
            if (old !is WallRendererPattern) {
                old.dispose()
                wallRenderable = WallRendererPattern()
            }
        } else {
            wallRenderable = WallRendererPattern()
        }
        (wallRenderable as WallRendererPattern).init()
    }

    /**
     * Colours are passed as ints. The renderer is created once and then only has its colours and
     * position updated. Position defaults to 90 when omitted.
     */
    fun configureTitle(primaryColor: Int, secondaryColor: Int, enabled: Boolean, position: Int = 90) {
        if (enabled) {
            if (textRenderable == null) {
                textRenderable = TitleTextRenderer2D()
            }
            (textRenderable as TitleTextRenderer2D).primaryColor = primaryColor
            (textRenderable as TitleTextRenderer2D).secondaryColor = secondaryColor
            (textRenderable as TitleTextRenderer2D).position = position
        } else {
            textRenderable?.dispose()
            textRenderable = null
        }
    }

    /**
     * When enabled, each 2D renderable gets scaledHeight; otherwise it gets 0. resize calls this
     * with water or shaders on, after recomputing scaledHeight.
     */
    fun setSpriteAlpha(enabled: Boolean) {
        spriteRenderable?.setAlpha(if (enabled) scaledHeight else 0f)
        shapeRenderable?.setAlpha(if (enabled) scaledHeight else 0f)
    }

    override fun pause() {
        shadowRenderer?.rebind()
    }

    /**
     * Any unlisted code falls back to ShapeRendererCat, the same class as 2456. The result is null
     * only when the chosen class matches none of the three renderable interfaces.
     */
    fun selectRenderer(type: Int): IRenderable? = replaceRenderable(
        when (type) {
            405 -> CircleRenderer3D::class.java
            2456 -> ShapeRendererCat::class.java
            9872 -> SpriteRenderer::class.java
            12314 -> ShapeRendererNew::class.java
            13314 -> ModelRendererNew3D::class.java
            17431 -> SpriteNonColorRenderer::class.java
            34250 -> MultiBarsRenderer3D::class.java
            else -> ShapeRendererCat::class.java
        }
    )

    /**
     * Leaves an existing plain wall in place and replaces any other wall kind, such as a pattern
     * wall.
     */
    fun createWallRenderer() {
        val old = wallRenderable
        if (old == null) {
            wallRenderable = WallRenderer()
        } else if (old !is WallRenderer) {
            old.dispose()
            wallRenderable = WallRenderer()
        }
    }

    // Keeps the current renderable if it already has the requested type, else replaces it
    private fun reuseOrCreate(renderable: IRenderable?, type: Class<*>): IRenderable {
        // Uses reflection with a public no-argument constructor. A class without one makes
        // getConstructor throw, and in that case the old renderable has already been disposed.
        if (renderable != null) {
            if (!type.isInstance(renderable)) {
                renderable.dispose()
                return type.getConstructor().newInstance() as IRenderable
            }
            return renderable
        }
        return type.getConstructor().newInstance() as IRenderable
    }

    // Only one of the sprite, shape and model renderables is active at a time
    private fun replaceRenderable(type: Class<*>): IRenderable? {
        // Interfaces are tested in order shape, sprite, model, so a class implementing several is
        // treated as the first one that matches.
        if (IRenderable2DShape::class.java.isAssignableFrom(type)) {
            shapeRenderable = reuseOrCreate(shapeRenderable, type) as IRenderable2DShape
            spriteRenderable?.dispose()
            spriteRenderable = null
            modelRenderable?.dispose()
            modelRenderable = null
            return shapeRenderable
        }
        if (IRenderable2DSprite::class.java.isAssignableFrom(type)) {
            spriteRenderable = reuseOrCreate(spriteRenderable, type) as IRenderable2DSprite
            shapeRenderable?.dispose()
            shapeRenderable = null
            modelRenderable?.dispose()
            modelRenderable = null
            return spriteRenderable
        }
        if (IRenderable3DModel::class.java.isAssignableFrom(type)) {
            modelRenderable = reuseOrCreate(modelRenderable, type) as IRenderable3DModel
            spriteRenderable?.dispose()
            spriteRenderable = null
            shapeRenderable?.dispose()
            shapeRenderable = null
            return modelRenderable
        }
        return null
    }

    private fun loadMainRenderables() {
        // Sprites need only the texture variant of the gradient shader, which is compiled once and
        // only when shaders are on.
        spriteRenderable?.draw(renderContext, barCount)
        if (spriteRenderable != null && shaderEnabled) {
            ensureTextureShader()
        }
        if (shapeRenderable != null) {
            // ShapeRenderer is created once and kept. With shaders on, the gradient batch is built
            // anew on every load, with room for 500 vertices and the colour shader.
            if (shapeDrawer == null) {
                shapeDrawer = ShapeRenderer()
                shapeDrawer!!.setAutoShapeType(true)
            }
            shapeRenderable!!.draw(renderContext, barCount)
            if (shaderEnabled) {
                ensureColorShader()
                shapeBatch = GradientShapeRenderer(500, colorShader)
                shapeBatch!!.setAutoShapeType(true)
            }
        }
        // Water turns batch mode off. The following block then sets it to shaderEnabled &&
        // !waterEnabled, which is still false while water is on.
        if (waterEnabled) {
            waterRenderer.init(spriteRenderable != null || shapeRenderable != null)
            mExtShaderProvider.setBatchMode(false)
        }
        // Cameras and lighting are built for models and for water, and must exist before the
        // update call below dereferences mainCamera.
        if (modelRenderable != null || waterEnabled) {
            initCameras()
            mExtShaderProvider.setBatchMode(shaderEnabled && !waterEnabled)
        }
        modelRenderable?.update(renderContext, modelBuilder, mainCamera!!, barCount)
    }

    private fun loadEffects() {
        // The 3D particle system is set up only when a 3D particle renderable exists. Its
        // billboard batch follows zoomCamera, and the renderable loads effects using the system's
        // batches.
        particleRenderable?.draw(renderContext, barCount)
        if (particleRenderable3D != null) {
            particleSystem = ParticleSystem.get()
            val billboardBatch = BillboardParticleBatch()
            billboardBatch.setCamera(zoomCamera)
            particleSystem = ParticleSystem.get()
            particleSystem!!.add(billboardBatch)
            val loadParameter = ParticleEffectLoader.ParticleEffectLoadParameter(particleSystem!!.batches)
            val loader = ParticleEffectLoader(InternalFileHandleResolver())
            particleRenderable3D?.updateParticles(renderContext, particleSystem!!, loader, loadParameter)
        }
    }

    /**
     * The SpriteBatch must exist before loadResources. The UI is built last so it sees whether a
     * model renderable was selected.
     */
    override fun create() {
        batch = SpriteBatch()
        loadResources()
        if (uiEnabled) createUi()
    }

    /**
     * Rebuilt on every resize while shadows are on. The previous processor is disposed, and the
     * Bloom buffers use a quarter of the screen size, for example 270 x 480 on a 1080 x 1920
     * screen.
     */
    private fun createShadowRenderer() {
        ShaderLoader.BasePath = "data/shaders/"
        shadowRenderer?.dispose()
        shadowRenderer = PostProcessor(false, false, false)
        val effect = Bloom((Gdx.graphics.width * 0.25f).toInt(), (Gdx.graphics.height * 0.25f).toInt())
        effect.setBloomIntesity(1.2f)
        effect.setBaseIntesity(1.0f)
        effect.setBlurPasses(1)
        shadowRenderer!!.addEffect(effect)
        shadowRenderer!!.setClearColor(color)
    }

    /**
     * After the superclass resize, width and height are read back as floats. Every camera is reset
     * with setToOrtho before the stored slider settings are reapplied, so the lambdas' relative
     * shifts start from a known position.
     */
    override fun resize(width: Int, height: Int) {
        super.resize(width, height)
        val w = this.width
        val h = this.height

        scaledHeight = (heightRatio * h).toInt().toFloat()

        // mainCamera and mirroredCamera are non-null here only if loadResources ran while a model
        // or water was active; otherwise these calls throw.
        if (modelRenderable != null || waterEnabled) {
            Gdx.gl.glViewport(0, 0, width, height)
            mainCamera!!.setViewportSize(w, h)
            mirroredCamera!!.setViewportSize(w, h)
        }

        zoomCamera.setToOrtho(false, w, h)
        zoomCamera.position.y = h / 2f
        zoomCamera.update()
        // Water and offsetCamera share the vertical centre of the band left above and below the
        // bars.
        val y = h * ((1 - heightRatio) / 2)
        if (waterEnabled) waterRenderer.updateView(w, h, y)
        offsetCamera.setToOrtho(true, w, h)
        offsetCamera.position.y = y
        offsetCamera.update()

        uiCamera.setToOrtho(false, w, h)
        uiCamera.update()

        // Settings are replayed in the order rotation, X, zoom, Y. changeOrthoCameraPositionY
        // measures its shift from the y just set by setToOrtho.
        changeOrthoCameraRotation(mPositionSettings.orthoRotation)
        changeOrthoCameraPositionX(mPositionSettings.orthoXOffset)
        zoomOrthoCamera(mPositionSettings.orthoZoom)
        changeOrthoCameraPositionY(mPositionSettings.orthoYOffset)

        spriteRenderable?.updateLayout(w, h, barCount)
        shapeRenderable?.updateLayout(w, h, barCount)
        particleRenderable?.updateLayout(w, h, barCount)
        modelRenderable?.updateCameras(w, h, barCount, mainCamera, mirroredCamera)
        textRenderable?.updateLayout(w, h, barCount)
        wallRenderable?.updateLayout(w, h, barCount)

        shadowRenderer?.setViewport(Rectangle(0f, 0f, w, h))
        if (shadowEnabled && !waterEnabled) {
            createShadowRenderer()
        }

        if (uiEnabled) {
            uiRenderer!!.resize(width, height)
        }
        // Perspective settings are reapplied only for models, although water also creates the
        // cameras.
        if (modelRenderable != null) {
            changePerspectiveCameraPositionX(mPositionSettings.perspectiveXOffset)
            changePerspectiveCameraPositionY(mPositionSettings.perspectiveYOffset)
            changePerspectiveCameraPositionZ(mPositionSettings.perspectiveZOffset)
            changePerspectiveCameraRotation(mPositionSettings.perspectiveRotation)
        }

        setSpriteAlpha(waterEnabled || shaderEnabled)
    }

    override fun setBaseColor(newColor: Int) {
        super.setBaseColor(newColor)
        shadowRenderer?.setClearColor(color)
    }

    /**
     * Layers are drawn in a fixed order: water, then the batch (wall, particles, bars, shader
     * bars, text), gradient and filled shapes, 3D models and particles, bloom, and finally the UI
     * so it is never bloomed.
     */
    override fun render() {
        if (color != null && !waterEnabled) {
            Gdx.gl.glClearColor(color!!.r, color!!.g, color!!.b, 1f)
        } else {
            Gdx.gl.glClearColor(0f, 0f, 0f, 1f)
        }
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT or GL20.GL_DEPTH_BUFFER_BIT)
        // While the low bands have been silent long enough, every bar and model pass is skipped;
        // the wall, particles, text and UI still draw.
        val enableRender = !checkSilence()

        if (waterEnabled) {
            waterRenderer.render(
                modelBatch, batch, modelRenderable, environment, mirroredCamera, spectrum,
                shapeDrawer, shapeRenderable, enableRender, spriteRenderable
            )
        }

        // Capture starts before any 2D or 3D drawing, so everything up to shadowRenderer.render
        // below goes through the post-process.
        if (shadowEnabled && !waterEnabled) {
            shadowRenderer!!.capture()
        }

        // The batch starts on the UI projection, so the wall and 2D particles are fixed to the
        // screen.
        batch.projectionMatrix = uiCamera.combined
        batch.begin()

        if (!waterEnabled) wallRenderable?.drawWall(batch, width.toFloat(), height.toFloat())

        particleRenderable?.drawParticles(batch, Gdx.graphics.deltaTime)

        if (spriteRenderable != null && enableRender) {
            batch.projectionMatrix = zoomCamera.combined
            spriteRenderable!!.drawSprite(batch, spectrum)
        }

        // Draws the same sprite bars a second time through offsetCamera with the texture shader.
        // The default shader and zoomCamera projection are restored afterwards so the text pass is
        // unaffected.
        if (shaderEnabled && !waterEnabled && enableRender && spriteRenderable != null) {
            batch.projectionMatrix = offsetCamera.combined
            batch.shader = textureShader
            textureShader!!.setUniformf(textureHeightLocation, height.toFloat())
            spriteRenderable!!.drawSprite(batch, spectrum)
            batch.shader = null
            batch.projectionMatrix = zoomCamera.combined
        }

        if (textRenderable != null) {
            batch.projectionMatrix = uiCamera.combined
            textRenderable!!.drawText(batch)
        }

        batch.end()

        // The gradient outline pass runs with alpha blending, through offsetCamera, and with the
        // frame height in the shader's uniform; blending is turned off again afterwards.
        if (shaderEnabled && !waterEnabled && shapeRenderable != null && enableRender) {
            Gdx.gl.glEnable(GL20.GL_BLEND)
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA)

            shapeBatch!!.projectionMatrix = offsetCamera.combined
            shapeBatch!!.begin(ShapeRenderer.ShapeType.Filled)
            shapeBatch!!.setUniformf(colorHeightLocation, height.toFloat())
            shapeRenderable!!.drawLines(shapeBatch!!, spectrum)
            shapeBatch!!.end()

            Gdx.gl.glDisable(GL20.GL_BLEND)
        }

        // The filled shapes always use zoomCamera, so they draw whether or not shaders are on.
        if (shapeRenderable != null && enableRender) {
            shapeDrawer!!.projectionMatrix = zoomCamera.combined
            shapeDrawer!!.begin(ShapeRenderer.ShapeType.Filled)
            shapeRenderable!!.drawFilled(shapeDrawer!!, spectrum)
            shapeDrawer!!.end()
        }

        // One ModelBatch pass on mainCamera. The particle system is updated and drawn before the
        // models, and the final flag asks models for their shader variant only without water.
        if (modelRenderable != null || particleSystem != null) {
            modelBatch.begin(mainCamera)
            if (particleSystem != null) {
                particleSystem!!.update()
                particleSystem!!.begin()
                particleSystem!!.draw()
                particleSystem!!.end()
                modelBatch.render(particleSystem)
            }
            if (enableRender) modelRenderable!!.drawModel(
                modelBatch,
                environment!!,
                spectrum,
                mainCamera!!,
                shaderEnabled && !waterEnabled
            )
            modelBatch.end()
        }

        // Ends the capture started above and draws the processed result to the screen.
        if (shadowEnabled && !waterEnabled) {
            shadowRenderer!!.render()
        }
        if (uiEnabled) uiRenderer!!.render()
    }

    // Returns true once the lowest bands have stayed quiet past the silence delay
    private fun checkSilence(): Boolean {
        // Only spectrum bands 0 to 4 are checked, so the array needs at least five entries. Any
        // value above 0.01 counts as sound, cancels the countdown and marks audio active.
        for (i in 0..4) {
            if (spectrum[i] > 0.01f) {
                cancelSilence()
                return false
            }
        }
        // Before any sound has been heard audioActive is false, so the bars stay hidden and no
        // task is scheduled.
        if (audioActive) {
            scheduleSilence()
        }
        return !audioActive
    }

    private fun loadShaderSources() {
        if (vertexShaderSource.isEmpty()) {
            vertexShaderSource = Gdx.files.internal("data/shaders/gradientV.glsl").readString()
        }
        if (fragmentShaderSource.isEmpty()) {
            fragmentShaderSource = Gdx.files.internal("data/shaders/gradientF.glsl").readString()
        }
    }

    /**
     * Both shader programs compile the same files and differ only in the define placed first. A
     * failed compile throws with the shader log instead of leaving a broken program.
     */
    private fun ensureColorShader() {
        if (colorShader == null) {
            loadShaderSources()
            colorShader = ShaderProgram("#define colorFlag\n$vertexShaderSource", "#define colorFlag\n$fragmentShaderSource")
            if (!colorShader!!.isCompiled) throw GdxRuntimeException(colorShader!!.log)
            colorHeightLocation = colorShader!!.getUniformLocation("height")
        }
    }

    private fun ensureTextureShader() {
        if (textureShader == null) {
            loadShaderSources()
            textureShader = ShaderProgram("#define textureFlag\n$vertexShaderSource", "#define textureFlag\n$fragmentShaderSource")
            if (!textureShader!!.isCompiled) throw GdxRuntimeException(textureShader!!.log)
            textureHeightLocation = textureShader!!.getUniformLocation("height")
        }
    }

    /**
     * Each piece is created only if missing, so repeated loads keep the camera positions and tilt
     * set by the sliders.
     */
    private fun initCameras() {
        if (mainCamera == null) {
            mainCamera = WellPerspectiveCamera(67f, Gdx.graphics.width.toFloat(), Gdx.graphics.height.toFloat())
            with(mainCamera!!) {
                position.set(10f, 20f, 0f)
                lookAt(Vector3.Zero)
                near = 1f
                far = 300f
                update()
            }
        }
        if (environment == null) {
            environment = Environment()
            // Grey ambient light at 0.4 plus one white directional light; drawModel receives this
            // environment.
            environment!!.set(ColorAttribute(ColorAttribute.AmbientLight, 0.4f, 0.4f, 0.4f, 1f))
            environment!!.add(DirectionalLight().set(1f, 1f, 1f, -0.5f, 0.8f, 0f))
        }
        // The mirrored camera sits at y = -20 against the main camera's 20, copies its clip planes
        // and flips the up vector's y, mirroring the view through the y = 0 plane.
        if (mirroredCamera == null) {
            mirroredCamera = WellPerspectiveCamera(67f, Gdx.graphics.width.toFloat(), Gdx.graphics.height.toFloat())
            with(mirroredCamera!!) {
                position.set(10f, -20f, 0f)
                lookAt(Vector3.Zero)
                near = mainCamera!!.near
                far = mainCamera!!.far
                up.set(mainCamera!!.up.x, -mainCamera!!.up.y, mainCamera!!.up.z)
                update()
            }
        }
    }

    /**
     * Hands the UI every camera lambda, so slider changes apply immediately. They are reapplied
     * from mPositionSettings on each resize.
     */
    private fun createUi() {
        uiRenderer = UiRenderer(
            compactMode, mLocale, modelRenderable != null,
            mPositionSettings, zoomOrthoCamera, changeOrthoCameraPositionX,
            changeOrthoCameraPositionY, changeOrthoCameraRotation, changePerspectiveCameraRotation,
            changePerspectiveCameraPositionX, changePerspectiveCameraPositionY, changePerspectiveCameraPositionZ,
            landscape, nextTrackListener, previousTrackListener,
            playPauseTrackListener, sliderDrawerStateListener
        )
        uiRenderer!!.initialize()
    }

    /**
     * Stores the three strings and forwards them to the title renderer if one exists; a title
     * created later does not receive them here.
     */
    override fun setShaderSources(artist: String, album: String, track: String) {
        this.artistName = artist
        this.albumName = album
        this.trackName = track

        textRenderable?.setTrackInfo(artist, album, track)
    }

    /**
     * Members built on demand are freed only when they exist; water is released only while it is
     * still enabled.
     */
    override fun dispose() {
        batch.dispose()
        renderContext.dispose()
        shapeDrawer?.dispose()
        shapeBatch?.dispose()
        spriteRenderable?.dispose()
        shapeRenderable?.dispose()
        // modelBatch is lazy. It is only disposed when a model renderable or water has used it, so
        // that dispose does not create it.
        if (modelRenderable != null || waterEnabled) {
            modelBatch.dispose()
            modelRenderable?.dispose()
        }
        particleRenderable?.dispose()
        particleRenderable3D?.dispose()
        wallRenderable?.dispose()
        textRenderable?.dispose()
        font?.dispose()
        if (waterEnabled) waterRenderer.release()
        textureShader?.dispose()
        colorShader?.dispose()
        shadowRenderer?.dispose()
        uiRenderer?.dispose()
        // The silence scheduler exists once a quiet frame has queued a task
        if (silenceFuture != null) mScheduler.shutdownNow()
    }

    /**
     * Every renderable supports disposal and a resize layout. The sub-interfaces add the draw
     * hooks that render calls for each layer.
     */
    interface IRenderable {
        fun dispose()
        fun updateLayout(width: Float, height: Float, barCount: Int)
    }

    interface IRenderable2D : IRenderable {
        fun draw(renderContext: AssetManager, barCount: Int)
    }

    interface IRenderable2DText : IRenderable2D {
        fun setTrackInfo(artistName: String, albumName: String, trackName: String)
        fun layout(renderContext: AssetManager)
        fun drawText(batch: SpriteBatch)
    }

    interface IRenderable2DSprite : IRenderable2D, IColorable {
        fun drawSprite(batch: SpriteBatch, spectrum: FloatArray)
        fun setAlpha(alpha: Float)
    }

    interface IColorable {
        fun setVisible(visible: Boolean)

        /**
         * Converts a packed ARGB int and then forces full opacity, so 0x80FF0000 becomes opaque
         * red instead of half-transparent red.
         */
        fun setColorValue(color: Int) {
            val newColor = Color()
            Color.argb8888ToColor(newColor, color)
            newColor.a = 1f
            setColor(newColor)
        }

        fun setColor(color: Color)
    }

    interface IRenderable2DShape : IRenderable2D, IColorable {
        fun drawLines(batch: GradientShapeRenderer, spectrum: FloatArray)
        fun drawFilled(batch: ShapeRenderer, spectrum: FloatArray)
        fun setAlpha(alpha: Float)
    }

    interface IRenderable2DParticle : IRenderable2D, IColorable {
        fun drawParticles(batch: SpriteBatch, delta: Float)
    }

    /**
     * Gets the shared particle system, loader and load parameter from loadEffects instead of
     * building its own.
     */
    interface IRenderable3DParticle : IRenderable {
        fun updateParticles(
            renderContext: AssetManager,
            particleSystem: ParticleSystem,
            loader: ParticleEffectLoader,
            loadParameter: ParticleEffectLoader.ParticleEffectLoadParameter
        )
    }

    /**
     * Laid out by loadResources and drawn first in the batch under the UI projection, with the
     * full screen size passed in.
     */
    interface IRenderable2DWall : IRenderable {
        fun layout(renderContext: AssetManager)
        fun drawWall(batch: SpriteBatch, w: Float, h: Float)
    }

    interface IRenderable3DModel : IRenderable, IColorable {
        // Models are laid out by updateCameras, which resize calls instead.
        override fun updateLayout(width: Float, height: Float, barCount: Int) {}
        fun update(renderContext: AssetManager, modelBuilder: ModelBuilder, mainCamera: PerspectiveCamera, barCount: Int)
        fun drawModel(batch: ModelBatch, environment: Environment, spectrum: FloatArray, mainCamera: PerspectiveCamera, reflection: Boolean)
        fun updateCameras(width: Float, height: Float, barCount: Int, mainCamera: Camera?, mirroredCamera: Camera?)
    }
}
