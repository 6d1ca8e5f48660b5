/*
 * Builds and runs an on-screen control overlay on a scene2d Stage: a bottom bar with previous,
 * play/pause and next buttons, a slide-out drawer of camera sliders, and optional
 * render-statistics labels. The host constructs it with callbacks, calls initialize once, then
 * render each frame and resize on size changes, and dispose at the end. Slider changes go out
 * through the matching callback and are also written into the shared PositionSettings. Clicks on
 * empty space hide or show the bar and fade the drawer. Every texture the class creates is tracked
 * in one list so dispose can release it.
 */
package ru.evvaro.audiobars.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.I18NBundle;

import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.Delegates;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

public final class UiRenderer implements Disposable {
    private final boolean showStats;
    private final Locale locale;
    private final boolean perspective;
    private final PositionSettings positionSettings;
    private final Function1<Float, Unit> onZoomChanged;
    private final Function1<Float, Unit> onXChanged;
    private final Function1<Float, Unit> onYChanged;
    private final Function1<Float, Unit> onRotationChanged;
    private final Function1<Float, Unit> onPerspectiveRotation;
    private final Function1<Float, Unit> onPerspectiveXChanged;
    private final Function1<Float, Unit> onPerspectiveYChanged;
    private final Function1<Float, Unit> onPerspectiveZChanged;
    private final boolean startHidden;
    private final Function0<Unit> onNextTrackPressed;
    private final Function0<Unit> onPreviousTrackPressed;
    private final Function0<Unit> onPlayPausePressed;
    private final Function1<Boolean, Unit> onSliderDrawerStateChanged;
    private final ReadWriteProperty tableDelegate;
    private final ReadWriteProperty tableSlidersDelegate;
    private final String verticesPrefix;
    private final String textureBindsPrefix;
    private final String shaderSwitchesPrefix;
    private final String drawCallsPrefix;
    private final String fpsPrefix;
    /**
     * Layout sizes start from these fixed values, but initialize recomputes all of them from the
     * screen size before any widget is built.
     */
    private float margin;
    private float sliderWidth;
    private float sliderHeight;
    private float buttonWidth;
    private float buttonHeight;
    private float labelHeight;
    private float labelWidth;
    private float fontScale;
    private final ReadWriteProperty i18NBundleDelegate;
    private Stage stage;
    private Skin skin;
    private float sliderDrawerWidth;
    private float sliderDrawerHeight;
    private float topBarHeight;
    private final Table topBar;
    /**
     * Tracks whether the bottom bar is shown and the drawer faded in; it starts true even when
     * startHidden is set, because the drawer's slide position is tracked separately through its x
     * coordinate.
     */
    private boolean drawerVisible;
    /**
     * Owns every texture created by this class, from files or from generated pixmaps, so dispose
     * can release them all together.
     */
    private final Array textures;
    private Label verticesLabel;
    private Label textureBindsLabel;
    private Label shaderSwitchesLabel;
    private Label drawCallsLabel;
    private Label fpsLabel;
    private static final float animationDuration = 0.5F;
    private static final float defaultOrthoXOffset = 0.0F;
    private static final float defaultOrthoYOffset = 0.0F;
    private static final float defaultZoom = 1.0F;
    private static final float defaultPerspXOffset = 0.0F;
    private static final float defaultPerspYOffset = 0.0F;
    private static final float defaultPerspZOffset = 0.0F;
    private static final float defaultAngle = 0.0F;
    /**
     * Property descriptors for the three late-initialised delegates; indices 0, 1 and 2 are table,
     * tableSliders and i18NBundle, matching the getters and setters below.
     */
    static final KProperty[] propertyDelegates;
    public static final Companion Companion;

    public UiRenderer(boolean showStats, Locale locale, boolean perspective, PositionSettings positionSettings,
            Function1<Float, Unit> onZoomChanged, Function1<Float, Unit> onXChanged,
            Function1<Float, Unit> onYChanged, Function1<Float, Unit> onRotationChanged,
            Function1<Float, Unit> onPerspectiveRotation, Function1<Float, Unit> onPerspectiveXChanged,
            Function1<Float, Unit> onPerspectiveYChanged, Function1<Float, Unit> onPerspectiveZChanged,
            boolean startHidden, Function0<Unit> onNextTrackPressed, Function0<Unit> onPreviousTrackPressed,
            Function0<Unit> onPlayPausePressed, Function1<Boolean, Unit> onSliderDrawerStateChanged) {
        this.showStats = showStats;
        this.locale = locale;
        this.perspective = perspective;
        this.positionSettings = positionSettings;
        this.onZoomChanged = onZoomChanged;
        this.onXChanged = onXChanged;
        this.onYChanged = onYChanged;
        this.onRotationChanged = onRotationChanged;
        this.onPerspectiveRotation = onPerspectiveRotation;
        this.onPerspectiveXChanged = onPerspectiveXChanged;
        this.onPerspectiveYChanged = onPerspectiveYChanged;
        this.onPerspectiveZChanged = onPerspectiveZChanged;
        this.startHidden = startHidden;
        this.onNextTrackPressed = onNextTrackPressed;
        this.onPreviousTrackPressed = onPreviousTrackPressed;
        this.onPlayPausePressed = onPlayPausePressed;
        this.onSliderDrawerStateChanged = onSliderDrawerStateChanged;
        this.tableDelegate = Delegates.INSTANCE.notNull();
        this.tableSlidersDelegate = Delegates.INSTANCE.notNull();
        this.verticesPrefix = "Vertices: ";
        this.textureBindsPrefix = "Texture binds: ";
        this.shaderSwitchesPrefix = "Shader switches: ";
        this.drawCallsPrefix = "Draw calls: ";
        this.fpsPrefix = "FPS: ";
        this.margin = 10.0F;
        this.sliderWidth = 250.0F;
        this.sliderHeight = 35.0F;
        this.buttonWidth = 70.0F;
        this.buttonHeight = 35.0F;
        this.labelHeight = 35.0F;
        this.labelWidth = 100.0F;
        this.fontScale = 1.0F;
        this.i18NBundleDelegate = Delegates.INSTANCE.notNull();
        this.topBar = new Table();
        this.drawerVisible = true;
        this.textures = new Array(8);
    }

    /**
     * Appends one row to the slider table: reset button, slider, then a value label. The initial
     * value is set before the listener is attached, so building the row fires no callbacks. Later,
     * on any event the listener receives, the outer callback runs first, then the label is
     * reformatted from the bundle key with the current value, then settingUpdate stores the value.
     * Pressing reset calls slider.setValue(defaultValue), which raises the slider's own change
     * event and so goes through that same path; for example, resetting zoom from 1.4 updates the
     * camera, the label and PositionSettings to 1.0.
     */
    private void addSliderRow(Slider slider, float value, float defaultValue, Function1 onValueChanged, String labelName, Function1 settingUpdate) {
        slider.setValue(value);
        Label valueLabel = new Label(this.getI18NBundle().format(labelName, Float.valueOf(slider.getValue())), this.skin);
        valueLabel.setFontScale(this.fontScale);
        slider.addListener(event -> {
            onValueChanged.invoke(slider.getValue());
            valueLabel.setText(this.getI18NBundle().format(labelName, Float.valueOf(slider.getValue())));
            settingUpdate.invoke(slider.getValue());
            return true;
        });
        TextButton resetButton = new TextButton(this.getI18NBundle().format("reset"), this.skin);
        resetButton.getLabel().setFontScale(this.fontScale);
        resetButton.addListener(event -> resetButton.isPressed() ? slider.setValue(defaultValue) : true);
        this.getTable().add(resetButton).width(this.buttonWidth).height(this.buttonHeight);
        this.getTable().add(slider).width(this.sliderWidth).height(this.sliderHeight).pad(this.margin);
        this.getTable().add(valueLabel).width(this.labelWidth).height(this.labelHeight).left();
        this.getTable().row();
    }

    /**
     * Stacks five labels down from the top-left corner, each labelHeight below the one above. With
     * a 1080-pixel-high screen and labelHeight about 77.14, they sit at y of about 1002.9, 925.7,
     * 848.6, 771.4 and 694.3. Only the FPS label gets new text later, from render; the others keep
     * their prefix text.
     */
    private final void createStatusLabels() {
        this.verticesLabel = new Label(this.verticesPrefix, this.skin);
        this.verticesLabel.setFontScale(this.fontScale);
        this.verticesLabel.setPosition(this.margin, Gdx.graphics.getHeight() - this.labelHeight);
        this.stage.addActor(this.verticesLabel);
        this.textureBindsLabel = new Label(this.textureBindsPrefix, this.skin);
        this.textureBindsLabel.setFontScale(this.fontScale);
        this.textureBindsLabel.setPosition(this.margin, this.verticesLabel.getY() - this.labelHeight);
        this.stage.addActor(this.textureBindsLabel);
        this.shaderSwitchesLabel = new Label(this.shaderSwitchesPrefix, this.skin);
        this.shaderSwitchesLabel.setFontScale(this.fontScale);
        this.shaderSwitchesLabel.setPosition(this.margin, this.textureBindsLabel.getY() - this.labelHeight);
        this.stage.addActor(this.shaderSwitchesLabel);
        this.drawCallsLabel = new Label(this.drawCallsPrefix, this.skin);
        this.drawCallsLabel.setFontScale(this.fontScale);
        this.drawCallsLabel.setPosition(this.margin, this.shaderSwitchesLabel.getY() - this.labelHeight);
        this.stage.addActor(this.drawCallsLabel);
        this.fpsLabel = new Label(this.fpsPrefix, this.skin);
        this.fpsLabel.setFontScale(this.fontScale);
        this.fpsLabel.setPosition(this.margin, this.drawCallsLabel.getY() - this.labelHeight);
        this.stage.addActor(this.fpsLabel);
    }

    /**
     * Rows are added in the order angle, y offset, x offset, zoom, so they appear in that order
     * top to bottom. Angle spans 0 to 360 in steps of 1, offsets -100 to 100 in steps of 1, and
     * zoom 0.5 to 2 in steps of 0.01.
     */
    private final void buildOrthoCamControls() {
        this.addSliderRow(new Slider(0.0F, 360.0F, 1.0F, false, this.skin), this.positionSettings.getOrthoRotation(),
                defaultAngle, this.onRotationChanged, "angle", new Function1<Float, Unit>() {
            @Override
            public Unit invoke(Float angle) {
                UiRenderer.this.getPositionSettings().setOrthoRotation(angle);
                return Unit.INSTANCE;
            }
        });
        this.addSliderRow(new Slider(-100.0F, 100.0F, 1.0F, false, this.skin), this.positionSettings.getOrthoYOffset(),
                defaultOrthoYOffset, this.onYChanged, "yOffset", new Function1<Float, Unit>() {
            @Override
            public Unit invoke(Float f) {
                UiRenderer.this.getPositionSettings().setOrthoYOffset(f);
                return Unit.INSTANCE;
            }
        });
        this.addSliderRow(new Slider(-100.0F, 100.0F, 1.0F, false, this.skin), this.positionSettings.getOrthoXOffset(),
                defaultOrthoXOffset, this.onXChanged, "xOffset", new Function1<Float, Unit>() {
            @Override
            public Unit invoke(Float f) {
                UiRenderer.this.getPositionSettings().setOrthoXOffset(f);
                return Unit.INSTANCE;
            }
        });
        this.addSliderRow(new Slider(0.5F, 2.0F, 0.01F, false, this.skin), this.positionSettings.getOrthoZoom(),
                defaultZoom, this.onZoomChanged, "zoom", new Function1<Float, Unit>() {
            @Override
            public Unit invoke(Float f) {
                UiRenderer.this.getPositionSettings().setOrthoZoom(f);
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Same row layout as the orthographic controls, but the three offsets share a narrower range
     * of -30 to 30, and each slider writes to the perspective fields of PositionSettings.
     */
    private final void buildPerspectiveCamControls() {
        this.addSliderRow(new Slider(0.0F, 360.0F, 1.0F, false, this.skin), this.positionSettings.getPerspectiveRotation(),
                defaultAngle, this.onPerspectiveRotation, "angle", new Function1<Float, Unit>() {
            @Override
            public Unit invoke(Float f) {
                UiRenderer.this.getPositionSettings().setPerspectiveRotation(f);
                return Unit.INSTANCE;
            }
        });
        this.addSliderRow(new Slider(-30.0F, 30.0F, 1.0F, false, this.skin), this.positionSettings.getPerspectiveYOffset(),
                defaultPerspYOffset, this.onPerspectiveYChanged, "yOffset", new Function1<Float, Unit>() {
            @Override
            public Unit invoke(Float f) {
                UiRenderer.this.getPositionSettings().setPerspectiveYOffset(f);
                return Unit.INSTANCE;
            }
        });
        this.addSliderRow(new Slider(-30.0F, 30.0F, 1.0F, false, this.skin), this.positionSettings.getPerspectiveXOffset(),
                defaultPerspXOffset, this.onPerspectiveXChanged, "xOffset", new Function1<Float, Unit>() {
            @Override
            public Unit invoke(Float f) {
                UiRenderer.this.getPositionSettings().setPerspectiveXOffset(f);
                return Unit.INSTANCE;
            }
        });
        this.addSliderRow(new Slider(-30.0F, 30.0F, 1.0F, false, this.skin), this.positionSettings.getPerspectiveZOffset(),
                defaultPerspZOffset, this.onPerspectiveZChanged, "zOffset", new Function1<Float, Unit>() {
            @Override
            public Unit invoke(Float f) {
                UiRenderer.this.getPositionSettings().setPerspectiveZOffset(f);
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Makes a one-pixel texture filled with the given colour, for stretching as a background. The
     * pixmap is disposed at once because the texture has already taken its pixel data, while the
     * texture is kept in the list for later disposal. RGBA4444 stores each channel, alpha
     * included, in 4 bits.
     */
    private final TextureRegionDrawable createColorDrawable(Color color) {
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA4444);
        pixmap.setColor(color);
        pixmap.fill();
        TextureRegionDrawable drawable = new TextureRegionDrawable(new TextureRegion(new Texture(pixmap)));
        this.textures.add(drawable.getRegion().getTexture());
        pixmap.dispose();
        return drawable;
    }

    /**
     * The up drawable also serves as the checked state, so only the pressed state looks different.
     */
    private final Button createButton(String nameUp, String nameDown) {
        Drawable upDrawable = this.loadTextureDrawable(nameUp);
        Drawable downDrawable = this.loadTextureDrawable(nameDown);
        Button.ButtonStyle style = new Button.ButtonStyle(upDrawable, downDrawable, upDrawable);
        return new Button(style);
    }

    /**
     * Loads data/textures/<name>.png with linear filtering both ways, so icons scale smoothly to
     * the computed bar size.
     */
    private final Drawable loadTextureDrawable(String name) {
        Texture texture = new Texture(Gdx.files.internal("data/textures/" + name + ".png"));
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        this.textures.add(texture);
        return new TextureRegionDrawable(new TextureRegion(texture));
    }

    /**
     * The handle sits in the cell after the slider table, so it stays at the drawer's right edge
     * and remains visible when the drawer slides off to the left. Its starting icon follows
     * startHidden: the open icon when the drawer starts hidden, the close icon when it starts
     * shown.
     */
    private final void setupDrawerHandle() {
        NinePatchDrawable closeStateDrawable = this.loadNinePatch("handle_close");
        NinePatchDrawable openStateDrawable = this.loadNinePatch("handle_open");
        Button.ButtonStyle openStateButtonStyle = new Button.ButtonStyle(openStateDrawable, openStateDrawable, openStateDrawable);
        Button.ButtonStyle closeStateButtonStyle = new Button.ButtonStyle(closeStateDrawable, closeStateDrawable, closeStateDrawable);
        Button.ButtonStyle startState = this.startHidden ? openStateButtonStyle : closeStateButtonStyle;
        Button handle = new Button(startState);
        this.getTableSliders().add(handle);
        handle.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A non-empty action list means a slide is still running, so the click is dropped;
                // this prevents a second move from being queued before the first one ends.
                Array actions = UiRenderer.this.getTableSliders().getActions();
                // Ignore clicks while the drawer is still sliding
                if (actions == null || actions.size == 0) {
                    // A negative x means the drawer is off screen, so this click opens it. For
                    // example, with a drawer width of 1009.8 and x at -1009.8, it moves to x 0,
                    // the handle switches to the close icon, and the callback receives false.
                    boolean shouldBeVisible = UiRenderer.this.getTableSliders().getX() < 0.0F;
                    // The y target stays at topBarHeight, so the drawer only slides sideways and
                    // keeps resting on top of the bar.
                    UiRenderer.this.getTableSliders().addAction(Actions.moveTo(shouldBeVisible ? 0.0F : -UiRenderer.this.sliderDrawerWidth, UiRenderer.this.topBarHeight, animationDuration));
                    if (shouldBeVisible && handle.getStyle().equals(openStateButtonStyle)) {
                        handle.setStyle(closeStateButtonStyle);
                    } else if (!shouldBeVisible && handle.getStyle().equals(closeStateButtonStyle)) {
                        handle.setStyle(openStateButtonStyle);
                    }

                    // The callback's argument is true when the drawer is being hidden and false
                    // when it is being shown.
                    UiRenderer.this.getOnSliderDrawerStateChanged().invoke(!shouldBeVisible);
                }
            }
        });
    }

    /**
     * The outer 2 pixels on each side of the image keep their size while the middle stretches, so
     * the handle's edges stay sharp at any size.
     */
    private final NinePatchDrawable loadNinePatch(String name) {
        Texture texture = new Texture(Gdx.files.internal("data/textures/" + name + ".png"));
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        this.textures.add(texture);
        NinePatch ninePatch = new NinePatch(texture, 2, 2, 2, 2);
        return new NinePatchDrawable(ninePatch);
    }

    /**
     * Reading this before setI18NBundle runs throws IllegalStateException from the not-null
     * delegate; the same holds for getTable and getTableSliders.
     */
    private final I18NBundle getI18NBundle() {
        return (I18NBundle) this.i18NBundleDelegate.getValue(this, propertyDelegates[2]);
    }

    private final Table getTable() {
        return (Table) this.tableDelegate.getValue(this, propertyDelegates[0]);
    }

    private final Table getTableSliders() {
        return (Table) this.tableSlidersDelegate.getValue(this, propertyDelegates[1]);
    }

    /**
     * The stage's own listener sees clicks that bubble up from widgets as well, so hit is used to
     * act only when no touchable actor lies under the point. Clicks on buttons or sliders do not
     * toggle the overlay.
     */
    private final void setupStageClickListener() {
        this.stage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Clicks on empty space toggle the controls
                if (UiRenderer.this.stage.hit(x, y, false) == null) {
                    UiRenderer.this.toggleDrawer();
                }
            }
        });
    }

    /**
     * The bar keeps the default position of 0,0, so it spans the bottom of the screen, with a
     * translucent white background at 0.3 alpha. Each of the three buttons gets a square cell as
     * tall as the bar, laid out as previous, play/pause, next.
     */
    private final void setupTopBar() {
        this.topBar.setHeight(this.topBarHeight);
        this.topBar.setWidth(Gdx.graphics.getWidth());
        this.topBar.setBackground(this.createColorDrawable(new Color(1.0F, 1.0F, 1.0F, 0.3F)));
        this.stage.addActor(this.topBar);
        Button prevButton = this.createButton("ic_prev", "ic_prev_down");
        Button nextButton = this.createButton("ic_next", "ic_next_down");
        Button playPauseButton = this.createButton("ic_playpause", "ic_playpause_down");
        this.topBar.defaults().width(this.topBarHeight).height(this.topBarHeight);
        this.topBar.add(prevButton, playPauseButton, nextButton);
        prevButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                UiRenderer.this.getOnPreviousTrackPressed().invoke();
            }
        });
        nextButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                UiRenderer.this.getOnNextTrackPressed().invoke();
            }
        });
        playPauseButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                UiRenderer.this.getOnPlayPausePressed().invoke();
            }
        });
    }

    /**
     * Nests the slider table inside tableSliders, the outer sliding container, then adds the
     * handle, a black background at 0.4 alpha, and a y of topBarHeight so the drawer sits just
     * above the bar. When startHidden is set, x is minus the drawer width, which places the drawer
     * fully past the left edge.
     */
    private final void setupDrawer() {
        this.setTable(new Table(this.skin));
        this.getTable().left().bottom();
        this.setTableSliders(new Table());
        this.getTableSliders().setWidth(this.sliderDrawerWidth);
        this.getTableSliders().setHeight(this.sliderDrawerHeight);
        this.getTableSliders().defaults().height(this.sliderDrawerHeight);
        this.getTableSliders().left().bottom().padLeft(this.margin);
        this.getTableSliders().setX(this.startHidden ? -this.sliderDrawerWidth : 0.0F);
        this.getTableSliders().add(this.getTable());
        this.setupDrawerHandle();
        this.getTableSliders().setBackground(this.createColorDrawable(new Color(0.0F, 0.0F, 0.0F, 0.4F)));
        this.getTableSliders().setY(this.topBarHeight);
    }

    /**
     * Every size comes from the shorter screen side, so the layout looks the same in portrait and
     * landscape. For 1920 by 1080: sliderWidth 540, margin 21.6, buttonWidth 135, sliderHeight,
     * buttonHeight and labelHeight about 77.14, labelWidth 270, fontScale about 1.84, drawer
     * height about 481.4, drawer width 1009.8, and bar height about 192.9.
     */
    private final void computeLayout() {
        float screenWidth = Gdx.graphics.getWidth() < Gdx.graphics.getHeight() ? Gdx.graphics.getWidth() : Gdx.graphics.getHeight();
        this.sliderWidth = screenWidth / 2.0F;
        this.margin = this.sliderWidth / 25.0F;
        this.buttonWidth = this.sliderWidth / 4.0F;
        this.sliderHeight = this.sliderWidth / 7.0F;
        this.buttonHeight = this.sliderHeight;
        this.labelHeight = this.sliderHeight;
        this.labelWidth = screenWidth / 4.0F;
        this.fontScale = this.sliderHeight / 1.75F / 24.0F;
        this.sliderDrawerHeight = this.sliderHeight * 4.0F + this.margin * 8.0F;
        // The drawer width covers one slider row (reset button, slider and label) plus three
        // margins.
        this.sliderDrawerWidth = this.sliderWidth + this.buttonWidth + this.labelWidth + this.margin * 3.0F;
        this.topBarHeight = this.sliderHeight * 2.5F;
    }

    private final void setI18NBundle(I18NBundle bundle) {
        this.i18NBundleDelegate.setValue(this, propertyDelegates[2], bundle);
    }

    private final void setTable(Table table) {
        this.tableDelegate.setValue(this, propertyDelegates[0], table);
    }

    private final void setTableSliders(Table table) {
        this.tableSlidersDelegate.setValue(this, propertyDelegates[1], table);
    }

    /**
     * Separate from the handle's sideways slide: this moves the bar below the bottom edge or back,
     * and fades the drawer without moving it, so the drawer can be slid out and faded out at the
     * same time.
     */
    private final void toggleDrawer() {
        this.drawerVisible = !this.drawerVisible;
        this.topBar.addAction(Actions.moveTo(0.0F, this.drawerVisible ? 0.0F : -this.topBarHeight, animationDuration));
        this.getTableSliders().addAction(this.drawerVisible ? Actions.fadeIn(animationDuration) : Actions.fadeOut(animationDuration));
    }

    private final void updateFpsLabel() {
        // Runs after stage.draw in render, so the text shown on screen lags the latest count by
        // one frame.
        this.fpsLabel.setText(this.fpsPrefix + Gdx.graphics.getFramesPerSecond());
    }

    /**
     * Has to be called once before render or resize, because those use the stage this method
     * creates. The order matters: the bundle and skin come before any widget, computeLayout comes
     * before the sizes are used, and setupDrawer creates the table that the slider rows are added
     * to. The drawer joins the stage after the bar, so it is drawn on top of it. The stage becomes
     * the input processor, which replaces any processor set earlier.
     */
    public final void initialize() {
        this.stage = new Stage();
        Gdx.input.setInputProcessor(this.stage);
        I18NBundle bundle = I18NBundle.createBundle(Gdx.files.internal("data/i18n/controlsBundle"), this.locale);
        this.setI18NBundle(bundle);
        this.skin = new Skin(Gdx.files.internal("data/ui/uiskin.json"));
        this.computeLayout();
        this.setupDrawer();
        this.setupTopBar();
        // Only one camera control set is built; the perspective flag picks which callbacks and
        // PositionSettings fields the sliders drive.
        if (this.perspective) {
            this.buildPerspectiveCamControls();
        } else {
            this.buildOrthoCamControls();
        }

        this.stage.addActor(this.getTableSliders());
        this.setupStageClickListener();
        if (this.showStats) {
            this.createStatusLabels();
        }
    }

    public final Function0 getOnNextTrackPressed() {
        return this.onNextTrackPressed;
    }

    public final Function0 getOnPlayPausePressed() {
        return this.onPlayPausePressed;
    }

    public final Function0 getOnPreviousTrackPressed() {
        return this.onPreviousTrackPressed;
    }

    public final Function1 getOnSliderDrawerStateChanged() {
        return this.onSliderDrawerStateChanged;
    }

    public final PositionSettings getPositionSettings() {
        return this.positionSettings;
    }

    public final void render() {
        // Running act before draw lets slide, move and fade actions step forward by the frame time
        // before the frame is drawn.
        this.stage.act(Gdx.graphics.getDeltaTime());
        this.stage.draw();
        if (this.showStats) {
            this.updateFpsLabel();
        }
    }

    public final void resize(int width, int height) {
        // The final argument centres the camera, so stage coordinates begin at the bottom-left
        // corner and the bar and drawer positions still hold after a resize.
        this.stage.getViewport().update(width, height, true);
    }

    @Override
    public void dispose() {
        if (this.stage != null) {
            this.stage.dispose();
        }

        if (this.skin != null) {
            this.skin.dispose();
        }

        this.skin = null;
        for (Object element : this.textures) {
            Texture texture = (Texture) element;
            if (texture != null) {
                texture.dispose();
            }
        }
    }

    static {
        // Each descriptor's name and getter signature has to match the delegate that uses its
        // index; a mismatch would only affect Kotlin property metadata and error messages, not
        // which delegate is read.
        propertyDelegates = new KProperty[]{
                Reflection.mutableProperty1(new MutablePropertyReference1Impl(UiRenderer.class, "table", "getTable()Lcom/badlogic/gdx/scenes/scene2d/ui/Table;", 0)),
                Reflection.mutableProperty1(new MutablePropertyReference1Impl(UiRenderer.class, "tableSliders", "getTableSliders()Lcom/badlogic/gdx/scenes/scene2d/ui/Table;", 0)),
                Reflection.mutableProperty1(new MutablePropertyReference1Impl(UiRenderer.class, "i18NBundle", "getI18NBundle()Lcom/badlogic/gdx/utils/I18NBundle;", 0))};
        Companion = new Companion();
    }

    /**
     * Exposes the slider reset defaults, so other code can restore the same values the reset
     * buttons use.
     */
    public static final class Companion {
        public final float getDefaultOrthoXOffset() {
            return UiRenderer.defaultOrthoXOffset;
        }

        public final float getDefaultOrthoYOffset() {
            return UiRenderer.defaultOrthoYOffset;
        }

        public final float getDefaultZoom() {
            return UiRenderer.defaultZoom;
        }

        public final float getDefaultPerspXOffset() {
            return UiRenderer.defaultPerspXOffset;
        }

        public final float getDefaultPerspYOffset() {
            return UiRenderer.defaultPerspYOffset;
        }

        public final float getDefaultPerspZOffset() {
            return UiRenderer.defaultPerspZOffset;
        }

        public final float getAngleDefault() {
            return UiRenderer.defaultAngle;
        }

        private Companion() {
        }
    }
}
