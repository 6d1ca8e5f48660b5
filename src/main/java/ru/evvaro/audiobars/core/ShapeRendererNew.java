/*
 * Draws a ring of cyan bars around the screen centre, with the inner radius pulsing to the average
 * level of a small band of FFT bins. draw sets the bar count and the band window. updateLayout
 * sets the ring radius, bar thickness and magnitude scale from the screen size. drawFilled
 * combines both on each frame and carries smoothedValue over from one frame to the next. setColor,
 * setVisible and drawLines do nothing.
 */
package ru.evvaro.audiobars.core;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;

import shapes.GradientShapeRenderer;

public final class ShapeRendererNew implements WaveRenderer.IRenderable2DShape {
    private float barWidth;
    private final float[] xPositions = new float[72];
    private float heightFactor = (float)0.05;
    private float baselineValue;
    private int windowOffset;
    private float padding;
    private float width;
    private int windowSize;
    private int barCount = 72;
    /**
     * Divisor in the smoothing step, set to 7 by the constructor.
     */
    private final int segmentCount;
    private float[] yPositions = new float[72];
    /**
     * State kept between frames, starting at 1. It pushes the inner rim of the ring in or out.
     */
    private float smoothedValue;
    private float height;
    private float scaleFactor = 1.0F;
    private Color color = Color.WHITE;
    private float baseline;

    private static final Color blueColor;
    private static final Color orangeColor;
    private static final Color cyanColor;
    private static final float scaleDivisor;

    public static final ShapeRendererNew.Companion companion = new Companion();

    public static final Color getHighlightColor() {
        return cyanColor;
    }

    @Override
    public void setAlpha(float alpha) {
        if (alpha == 0.0F) {
            alpha = this.baseline;
        }

        this.baselineValue = alpha;
    }

    @Override
    public void drawLines(GradientShapeRenderer shapeRenderer, float[] fftArray) {
        // This renderer draws nothing in line mode.
    }

    @Override
    public void drawFilled(ShapeRenderer shapeRenderer, float[] fftArray) {
        shapeRenderer.setColor(cyanColor);
        // With 72 bars, windowSize is 7 and windowOffset is 3, so bins 3 to 10 are summed and the
        // total is divided by 7.
        int i = this.windowOffset;

        int end;
        float sum = 0.0F;
        for(end = this.windowSize + this.windowOffset + 1; i < end; ++i) {
            sum += fftArray[i];
        }

        float average = sum / (float)this.windowSize;
        // The inner ring pulses with the smoothed level of the sampled band.
        this.smoothedValue = (this.smoothedValue - average) / (float)this.segmentCount;
        // A louder band makes smoothedValue more negative, which makes mag and the offset
        // positive. Starting from 1 with an average of 2 gives (1-2)/7 ≈ -0.143 and mag ≈ 0.071,
        // so both rims move out by about 7% of padding.
        float mag = this.smoothedValue * (float)-0.5;
        float offset = this.padding * mag;
        float rim0 = this.padding + offset;
        int count = this.barCount;

        // Reads fftArray[j] for every bar, so the array needs at least barCount entries.
        for(int j = 0; j < count; ++j) {
            float angle = 360.0F / (float)this.barCount * (float)j;
            // The outer rim is the inner rim plus magnitude * scaleFactor. At height 1400,
            // scaleFactor is 1400/56 = 25, so a magnitude of 2 adds 50 pixels.
            float rim1 = fftArray[j] * this.scaleFactor + this.padding + offset;
            float screenCenterX = this.width / (float)2;
            float screenCenterY = this.height / (float)2;
            shapeRenderer.rectLine(
                    MathUtils.cosDeg(angle) * rim0 + screenCenterX,
                    MathUtils.sinDeg(angle) * rim0 + screenCenterY,
                    MathUtils.cosDeg(angle) * rim1 + screenCenterX,
                    MathUtils.sinDeg(angle) * rim1 + screenCenterY,
                    this.barWidth
            );
        }

    }

    @Override
    public void setVisible(boolean visible) {
    }

    @Override
    public void updateLayout(float width, float height, int barCount) {
        this.height = height;
        this.width = width;
        this.scaleFactor = height / (scaleDivisor * 8);
        // The base ring radius is 10% of the height, and the bar thickness is 5% of that. Height
        // 1000 gives a radius of 100 and bars 5 pixels thick.
        this.padding = 0.1F * height;
        this.barWidth = this.padding * (float)0.05;

        int length = this.xPositions.length;

        for (int i = 0; i < length; ++i) {
            float angle = 360.0F / (float)barCount * (float)i;
            this.xPositions[i] = width / (float)2 + MathUtils.cosDeg(angle) * this.padding;
            this.yPositions[i] = height / (float)2 + MathUtils.sinDeg(angle) * this.padding;
        }

        this.heightFactor = width > height ? (float)0.05 : (float)0.03;
    }

    @Override
    public void dispose() {
    }

    @Override
    public void setColor(Color color) {
    }

    @Override
    public void draw(AssetManager assetManager, int barCount) {
        this.barCount = barCount;
        // Integer division: fewer than 10 bars gives a window size of 0, and the average in
        // drawFilled then comes out as infinity or NaN.
        this.windowSize = barCount / 10;
        this.windowOffset = barCount / 20;
    }

    @Override
    public void setColorValue(int i) {
        WaveRenderer.IRenderable2DShape.DefaultImpls.setColorValue(this, i);
    }

    public ShapeRendererNew() {
        this.segmentCount = 7;
        this.smoothedValue = 1.0F;
    }

    public static final class Companion {
        public final Color getHighlightColor() {
            return ShapeRendererNew.getHighlightColor();
        }

        private Companion() {
        }
    }

    static {
        // scaleDivisor times 8 gives the 56 used to derive scaleFactor from the height.
        scaleDivisor = 7.0F;

        blueColor = new Color((float) 0x1c / 255.0F, (float) 0x6D / 255.0F, (float) 0xaF / 255.0F, 1.0F);
        orangeColor = new Color((float) 0xbD / 255.0F, (float) 0x34 / 255.0F, 0.0F, 1.0F);
        cyanColor = new Color((float) 0x78 / 255.0F, (float) 0xe8 / 255.0F, (float) 0xff / 255.0F, 1.0F);
    }
}
