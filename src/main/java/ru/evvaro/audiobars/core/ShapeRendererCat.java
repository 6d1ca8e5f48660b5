/*
 * Draws a spectrum as bars, either standing in a row on a baseline or pointing out from a small
 * circle at the screen centre. updateLayout works out the bar width, the margin and each bar's
 * start point from the screen size. draw stores the bar count and, when per-bar colours are on,
 * builds a rainbow palette. drawFilled and drawLines then read those fields on every frame,
 * together with an FFT array. setVisible switches between the single colour from setColor and the
 * palette, and setAlpha moves the baseline.
 */
package ru.evvaro.audiobars.core;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;

import shapes.GradientShapeRenderer;

public final class ShapeRendererCat implements WaveRenderer.IRenderable2DShape {

    private float barWidth;
    private float[] yPositions;
    private Color[] barColors;
    /**
     * Start x of each bar, and in circular mode the x of each point on the circle. There are
     * always 72 slots, and updateLayout fills all of them whatever the bar count is.
     */
    private final float[] xPositions = new float[72];
    private float baseline;
    private float margin;
    private float height;
    private float width;
    /**
     * Magnitude scale used only in circular mode, where a value of 1 reaches height/14 from the
     * centre.
     */
    private float heightScale = 1.0F;
    private Color color = Color.WHITE;
    private boolean useBarColors;
    /**
     * Fraction of the screen height that one unit of magnitude adds to a bar in row mode.
     */
    private float heightFactor = (float) 0.05;
    private int barCount = 72;
    private boolean circular;

    public static final Companion companion = new Companion();
    private static final Color blueColor = new Color((float)0x1c / 255.0F, (float)0x6D / 255.0F, (float)0xaF / 255.0F, 1.0F);
    private static final Color orangeColor = new Color((float)0xbD / 255.0F, (float)0x34 / 255.0F, 0.0F, 1.0F);

    // Draws each bar outward from its point on the circle laid out in updateLayout.
    private final void drawCircle(ShapeRenderer shapeRenderer, float[] fftArray, float width, float height) {
        int i = 0;
        for(int length = fftArray.length; i < length; ++i) {
            // Spreads the bars evenly over 360 degrees. With 72 bars each step is 5 degrees, so
            // bar 18 points along +y.
            float angle = 360.0F / (float)this.barCount * (float)i;
            float mag = this.heightScale * fftArray[i];
            float x = this.xPositions[i];
            float y = this.yPositions[i];
            // The end point is measured from the screen centre, not from the start point. A bar
            // whose scaled magnitude is smaller than the circle radius is therefore drawn inward.
            float endX = MathUtils.cosDeg(angle) * mag + width / (float)2;
            float endY = height / (float)2 + MathUtils.sinDeg(angle) * mag;
            shapeRenderer.rectLine(x, y, endX, endY, this.barWidth);
        }

    }

    @Override
    public void setAlpha(float alpha) {
        // Zero falls back to the margin from updateLayout. Any other value becomes the y of the
        // bar bottoms.
        this.baseline = alpha == 0.0F ? this.margin : alpha;
    }

    @Override
    public void drawLines(GradientShapeRenderer shapeRenderer, float[] fftArray) {
        // In single-colour mode the colour is set once before the loop. In palette mode each bar
        // sets its own colour instead.
        if (!this.useBarColors) {
            shapeRenderer.setColor(this.color);
        }

        int i = 0;

        // The loop runs up to barCount, so fftArray and the palette need at least that many
        // entries, and xPositions limits it to 72.
        for(int count = this.barCount; i < count; ++i) {
            if (this.useBarColors) {
                shapeRenderer.setColor(this.barColors[i]);
            }

            float xPos = this.xPositions[i];
            float yPos = this.baseline;
            // A bar's height is height * heightFactor * magnitude. For example, height 1000,
            // factor 0.05 and magnitude 4 give a 200-pixel bar above the baseline.
            shapeRenderer.rectLine(xPos, yPos, xPos, this.height * this.heightFactor * fftArray[i] + yPos, this.barWidth);
        }

    }

    @Override
    public void drawFilled(ShapeRenderer shapeRenderer, float[] fftArray) {
        if (!this.useBarColors) {
            shapeRenderer.setColor(this.color);
        }

        int i;
        // Circular mode ignores the baseline and heightFactor and uses heightScale instead.
        if (this.circular) {
            this.drawCircle(shapeRenderer, fftArray, this.width, this.height);
        } else {
            i = 0;

            for(int count = this.barCount; i < count; ++i) {
                if (this.useBarColors) {
                    shapeRenderer.setColor(this.barColors[i]);
                }

                float xPos = this.xPositions[i];
                float yPos = this.baseline;
                shapeRenderer.rectLine(xPos, yPos, xPos, this.height * this.heightFactor * fftArray[i] + yPos, this.barWidth);
            }
        }

    }

    @Override
    public void updateLayout(float width, float height, int barCount) {
        this.height = height;
        this.width = width;
        this.heightScale = height / (float)14;
        // Example with width 1080 and 72 bars: the margin is 108, barDist is round(864/72) = 12,
        // barWidth is round(10.8) = 11 and the gap is 1.
        this.margin = (float)Math.round((float)0.1 * width);
        float barDist = (float)Math.round((width - 2.0F * this.margin) / (float)barCount);
        this.barWidth = (float)Math.round((float)0.9 * barDist);
        float gap = barDist - this.barWidth;
        // Only the gap is clamped, and barWidth keeps its rounded value. If barDist were 1,
        // barWidth would round to 1 and the gap would go from 0 to 1.
        if (gap < (float)1) {
            gap = (float)1;
        }

        int i;
        int length;
        if (!this.circular) {
            i = 0;
            length = this.xPositions.length;

            for(; i < length; ++i) {
                // Bars start half a gap inside the margin and sit barDist apart. With the numbers
                // above, bar 0 is at 108.5 and bar 71 at 960.5.
                this.xPositions[i] = this.margin + gap / (float)2 + (float)i * barDist;
            }
        } else {
            // The circle radius is height/20, and the bar thickness is a tenth of that, replacing
            // the row-mode width.
            float radius = height / (float)20;
            this.barWidth = radius / (float)10;
            i = 0;
            length = this.xPositions.length;

            for(; i < length; ++i) {
                // The angle uses the barCount argument here, but drawCircle uses the field set by
                // draw. The two counts have to match for the bars to line up with their start
                // points.
                float angle = 360.0F / (float)barCount * (float)i;
                float x = width / (float)2 + MathUtils.cosDeg(angle) * radius;
                float y = height / (float)2 + MathUtils.sinDeg(angle) * radius;
                this.xPositions[i] = x;
                this.yPositions[i] = y;
            }
        }

        // Landscape screens get taller bars (0.05 of the height) than portrait screens (0.03).
        this.heightFactor = width > height ? 0.05F : 0.03F;
    }

    @Override
    public void dispose() {
    }

    @Override
    public void setColor(Color color) {
        this.color = color;
    }

    @Override
    public void draw(AssetManager assetManager, int barCount) {
        // Stores the count used by the draw loops. It builds colours only if the palette is on at
        // this moment, and the asset manager is not used.
        this.barCount = barCount;
        if (this.useBarColors) {
            Color[] colors = new Color[barCount];
            int i = 0;

            for(; i < barCount; ++i) {
                // The hue input runs from 0 up to just below 1 across the bars, at full saturation
                // and value.
                int argb = UtilsKt.hsvToArgb((float)i / (float)barCount, 1.0F, 1.0F);
                Color newColor = new Color();
                // Fills newColor from the packed colour value.
                Color.argb8888ToColor(newColor, argb);
                // Alpha is forced to 1, so the bars are opaque whatever alpha the packed value
                // carries.
                newColor.a = 1.0F;
                colors[i] = newColor;
            }

            this.barColors = colors;
        }

    }

    @Override
    public void setVisible(boolean visible) {
        // Only stores the palette flag. The palette array itself is built in draw.
        this.useBarColors = visible;
    }

    @Override
    public void setColorValue(int i) {
        WaveRenderer.IRenderable2DShape.DefaultImpls.setColorValue(this, i);
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
