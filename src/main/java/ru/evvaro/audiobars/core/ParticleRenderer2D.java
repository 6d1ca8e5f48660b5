/*
 * Plays one of three full-screen 2D particle effects, snow, space or bubbles, chosen by an integer
 * mode. selectEffectPath only records which effect file to use. draw then disposes the current
 * effect and loads that file, tinting bubbles when a colour is set. updateLayout places and
 * restarts the loaded effect for the screen size, and drawParticles advances and renders it each
 * frame. updateLayout picks its layout from effectPath, so it should follow the draw that loaded
 * that same path.
 */
package ru.evvaro.audiobars.core;

import com.badlogic.gdx.assets.AssetManager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;

import com.badlogic.gdx.Gdx;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ParticleRenderer2D implements WaveRenderer.IRenderable2DParticle {
    public static final Companion companion = new Companion(null);
    /**
     * These mode values only act as keys compared in selectEffectPath; any other value selects
     * snow.
     */
    private static final int DEFAULT_MODE = 15616;
    private static final int SPACE_MODE = 55;
    private static final int BUBBLE_MODE = 45096;
    private static final String SNOW_PATH = "data/particles/snow7.p";
    private static final String SPACE_PATH = "data/particles/space3.p";
    private static final String BUBBLES_PATH = "data/particles/bubbles1.p";
    private ParticleEffect effect = new ParticleEffect();
    private String effectPath = SNOW_PATH;

    private int size = DEFAULT_SIZE;
    private Color color;

    private static final int DEFAULT_SIZE = 320;

    public static final int getBubbleMode() {
        return BUBBLE_MODE;
    }

    public static final int getSpaceMode() {
        return SPACE_MODE;
    }

    public static final int getDefaultMode() {
        return DEFAULT_MODE;
    }

    @Override
    public void updateLayout(float denshW, float denshH, int i) {
        String str = this.effectPath;
        String str2 = SNOW_PATH;
        // Snow and bubbles span the full width starting from the left edge. Any other path is the
        // space effect, which is centred instead.
        if (Intrinsics.areEqual(str, str2) || Intrinsics.areEqual(this.effectPath, BUBBLES_PATH)) {
            ParticleEffect effect = this.effect;
            boolean areEqual = Intrinsics.areEqual(this.effectPath, str2);
            // snow starts at the top edge, bubbles at the bottom
            effect.setPosition(0.0f, areEqual ? denshH : 0.0f);
            Array.ArrayIterator iterator = this.effect.getEmitters().iterator();
            while (iterator.hasNext()) {
                ParticleEmitter next = (ParticleEmitter) iterator.next();
                // Setting both high bounds to the width makes every emitter spawn across the whole
                // screen, e.g. 1080 units on a 1080-wide layout.
                next.getSpawnWidth().setHighMin(denshW);
                next.getSpawnWidth().setHighMax(denshW);
            }
        } else {
            this.effect.setPosition(denshW / 2.0f, denshH / 2.0f);
        }
        // Restarts emission so the new position and spawn width apply from the first particle.
        this.effect.start();
    }

    @Override
    public void setVisible(boolean visible) {
    }

    @Override
    public void drawParticles(SpriteBatch spriteBatch, float deltaTime) {
        Intrinsics.checkNotNullParameter(spriteBatch, "spriteBatch");
        this.effect.draw(spriteBatch, deltaTime);
    }

    @Override
    public void setColorValue(int i) {
        WaveRenderer.IRenderable2DParticle.DefaultImpls.setColorValue(this, i);
    }

    @Override
    public void draw(AssetManager assetManager, int i) {
        Intrinsics.checkNotNullParameter(assetManager, "assetManager");
        // The previous effect is released before load reads the .p file, whose images are resolved
        // from the data/particles directory.
        this.effect.dispose();
        this.effect.load(Gdx.files.internal(this.effectPath), Gdx.files.internal("data/particles/"));
        // Only the bubbles effect is tinted, and only its first emitter; alpha is dropped because
        // only r, g and b go into the tint.
        if (Intrinsics.areEqual(this.effectPath, BUBBLES_PATH) && this.color != null) {
            Color color = this.color;
            Intrinsics.checkNotNull(color);
            float f1 = color.r;
            Color color2 = this.color;
            Intrinsics.checkNotNull(color2);
            float f2 = color2.g;
            Color color3 = this.color;
            Intrinsics.checkNotNull(color3);
            ((ParticleEmitter) this.effect.getEmitters().get(0)).getTint().setColors(new float[]{f1, f2, color3.b});
        }
    }

    public final void selectEffectPath(int i) {
        if (i == DEFAULT_MODE) {
            this.effectPath = SNOW_PATH;
        } else if (i == SPACE_MODE) {
            this.effectPath = SPACE_PATH;
        } else if (i == BUBBLE_MODE) {
            this.effectPath = BUBBLES_PATH;
        } else {
            // Unknown modes fall back to snow, the same as the initial path.
            this.effectPath = SNOW_PATH;
        }
    }

    @Override
    public void dispose() {
        this.effect.dispose();
    }

    @Override
    public void setColor(Color color) {
        Intrinsics.checkNotNullParameter(color, "color");
        // Kept by reference, not copied, so edits to the caller's Color show at the next draw.
        this.color = color;
    }

    public static final class Companion {
        private Companion() {
        }

        public final int getBubbleMode() {
            return ParticleRenderer2D.getBubbleMode();
        }

        public final int getSpaceMode() {
            return ParticleRenderer2D.getSpaceMode();
        }

        public final int getDefaultMode() {
            return ParticleRenderer2D.getDefaultMode();
        }

        public Companion(DefaultConstructorMarker constructor_marker) {
            this();
        }
    }
}
