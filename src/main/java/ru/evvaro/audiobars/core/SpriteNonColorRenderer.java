/*
 * Draws each FFT bin as a column of stacked metal-texture tiles, topped by a peak marker that
 * jumps up at once and then falls at a steady speed. draw loads the texture and has to run before
 * updateLayout, which reads the texture size to get the tile height. drawSprite reads the layout
 * fields on each frame and keeps the peak heights between frames. The fill counters are fields
 * that are reused for every bin.
 */
package ru.evvaro.audiobars.core;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import com.badlogic.gdx.Gdx;

public final class SpriteNonColorRenderer implements WaveRenderer.IRenderable2DSprite {
    private float baseline;
    private int spriteHeight;
    private Texture texture;
    private float fillTarget;
    private int margin;
    private float amplitude;
    private boolean useColor;
    private int fillEnd;
    /**
     * One peak height per bin, kept across frames. There are 72 slots.
     */
    private float[] peaks;
    private int barWidth;
    private int gap;
    private Color color;

    private static final String texturePath = "data/textures/sprite_metal.png";
    private static final int spacingFactor = 30;

    public static final Companion companion = new Companion();

    @Override
    public void setAlpha(float alpha) {
        if (alpha == 0.0F) {
            alpha = this.margin;
        }

        this.baseline = alpha;
    }

    @Override
    public void drawSprite(SpriteBatch spriteBatch, float[] fftArray) {
        int i = 0;
        // Iterates over every entry of fftArray, so the array must not be longer than the 72 peak
        // slots.
        for (int length = fftArray.length; i < length; ++i) {
            // For example, height 1000 and magnitude 3 give 0.05 * 1000 * 3 = 150 pixels above the
            // margin.
            float mag = 0.05F * this.amplitude * fftArray[i];
            mag += (float) this.margin;
            this.fillTarget = mag;

            // Stack sprites from the margin up to the current level.
            for (this.fillEnd = this.margin; (float) this.fillEnd < this.fillTarget; this.fillEnd += this.spriteHeight + this.barWidth) {
                spriteBatch.draw(this.texture,
                        (float) (this.margin + this.barWidth / 2) + (float) i * (float) (this.barWidth + this.gap),
                        (float) this.fillEnd,
                        (float) this.gap,
                        (float) this.spriteHeight);
            }

            // The peak marker jumps up with the level and falls back over time.
            if (this.peaks[i] <= (float) this.fillEnd) {
                // After the loop, fillEnd is the first step at or above the target, so the marker
                // never sits inside the stack.
                this.peaks[i] = (float) this.fillEnd;
            } else {
                float[] peaks = this.peaks;
                // The marker falls 30 tile steps (spriteHeight + barWidth) per second, scaled by
                // the frame time.
                peaks[i] = peaks[i] - Gdx.graphics.getDeltaTime() * (float) spacingFactor * (float) (this.spriteHeight + this.barWidth);
                if (this.peaks[i] <= (float) this.fillEnd) {
                    this.peaks[i] = (float) this.fillEnd;
                }
            }

            spriteBatch.draw(this.texture,
                    (float) (this.margin + this.barWidth / 2) + (float) i * (float) (this.barWidth + this.gap),
                    this.peaks[i],
                    (float) this.gap,
                    (float) this.spriteHeight);

        }

    }

    @Override
    public void updateLayout(float width, float height, int barCount) {
        // With width 1080 and 72 bins, the margin is 108, barDistance is 12, gap is 10 and
        // barWidth is 2.
        this.margin = (int) (0.1F * width);
        float barDistance = (width - (float) (2 * this.margin)) / (float) barCount;
        this.gap = (int) ((float) 0.9 * barDistance);
        this.barWidth = (int) (barDistance - (float) this.gap);
        float textureHeight = (float) this.texture.getHeight();
        // Keeps the texture's aspect ratio at a tile width of gap.
        this.spriteHeight = (int) (textureHeight / (float) this.texture.getWidth() * (float) this.gap);
        this.amplitude = height;
    }

    @Override
    public void dispose() {
        Texture texture = this.texture;
        if (texture != null) {
            texture.dispose();
        }

    }

    @Override
    public void setColor(Color color) {
        this.color = color;
    }

    @Override
    public void draw(AssetManager assetManager, int barCount) {
        assetManager.load(texturePath, Texture.class);
        // Blocks until the texture is loaded, so get can return it straight away.
        assetManager.finishLoading();
        this.texture = (Texture) assetManager.get(texturePath);
    }

    @Override
    public void setVisible(boolean visible) {
        this.useColor = visible;
    }

    @Override
    public void setColorValue(int i) {
        WaveRenderer.IRenderable2DSprite.DefaultImpls.setColorValue(this, i);
    }

    public SpriteNonColorRenderer() {
        this.peaks = new float[72];
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
