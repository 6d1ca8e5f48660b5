/*
 * Base libGDX renderer that keeps the surface size from resize, a base color from a packed ARGB
 * int and a 72-entry spectrum array that subclasses read while drawing. Subclasses also take three
 * strings through setShaderSources.
 */
package ru.evvaro.audiobars.core;

import kotlin.jvm.internal.DefaultConstructorMarker;

import com.badlogic.gdx.ApplicationAdapter;

import com.badlogic.gdx.graphics.Color;

public abstract class AbstractFFTRenderer extends ApplicationAdapter implements AndroidWallpaperListener {
    public static final Companion Companion = new Companion(null);
    private float width;
    private float height;
    private Color color;
    /**
     * Fixed at 72 entries and overwritten in place by setSpectrum, so an array obtained from
     * getSpectrum sees the new values.
     */
    private float[] spectrum = new float[72];

    protected final Color getColor() {
        return this.color;
    }

    protected final float[] getSpectrum() {
        return this.spectrum;
    }

    protected final float getHeight() {
        return this.height;
    }

    public abstract void setShaderSources(String artist, String album, String track);

    @Override
    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    protected final float getWidth() {
        return this.width;
    }

    public void setBaseColor(int i) {
        // color stays null until the first call, and each call makes a new object, so a reference
        // taken earlier keeps the old color.
        this.color = new Color();
        Color.argb8888ToColor(this.color, i);
    }

    public final void setSpectrum(float[] fArr) {
        float[] fArr2 = this.spectrum;
        // Copies exactly 72 values: a shorter input throws IndexOutOfBoundsException and extra
        // values are ignored.
        System.arraycopy(fArr, 0, fArr2, 0, fArr2.length);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
