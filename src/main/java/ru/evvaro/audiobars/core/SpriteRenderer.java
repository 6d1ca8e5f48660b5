/*
 * Draws each bin as a stack of sprite tiles with a falling peak marker, in one of two modes. In
 * single-colour mode every tile uses one recoloured texture. In per-bar mode each bar uses its own
 * rainbow-tinted copy. draw loads the sprite and, in per-bar mode, paints barCount tinted copies
 * into a 512x512 atlas and keeps one region per bar. updateLayout needs the texture from draw to
 * size the tiles, and it precomputes the x origin, x step and fall speed. drawSprite uses these on
 * every frame and keeps the peaks between frames. setVisible picks the mode, which both draw and
 * drawSprite read.
 */
package ru.evvaro.audiobars.core;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.badlogic.gdx.Gdx;

public final class SpriteRenderer implements WaveRenderer.IRenderable2DSprite {

    private float baseline;
    private TextureRegion[] frames;
    private Texture texture;
    private int barCount = 72;
    private float stackTop;
    private float height;
    private float originX;
    private float spriteHeight;
    private float margin;
    /**
     * One peak height per bar, kept across frames. There are 72 slots, so barCount must not be
     * larger.
     */
    private final float[] peaks = new float[72];
    private float verticalGap;
    private float stepX;
    private float stackY;
    private float width;
    private float barWidth;
    private boolean useFrames;
    private Color color = Color.WHITE;
    /**
     * Fraction of the screen height that one unit of magnitude adds to a stack: 0.05 on landscape
     * screens, 0.03 on portrait screens.
     */
    private float falloffRate = 0.05F;
    /**
     * Peak fall speed in pixels per second, set in updateLayout.
     */
    private float falloff;
    private Texture atlasTexture;

    public static final Companion companion = new Companion();
    private static final String spriteTexturePath = "data/textures/sprite2.png";
    private static final String metalTexturePath = "data/textures/sprite_metal.png";
    private static final int spacingFactor = 30;


    @Override
    public void setAlpha(float alpha) {
        if (alpha == 0.0F) {
            alpha = margin;
        }

        baseline = alpha;
    }

    @Override
    public void drawSprite(SpriteBatch spriteBatch, float[] fftArray) {
        for (int i = 0; i < barCount; i++) {
            // Height 1000, rate 0.05 and magnitude 2 put the top of the stack 100 pixels above the
            // baseline.
            float level = height * falloffRate * fftArray[i];
            level += baseline;
            stackTop = level;
            stackY = baseline;

            // The loop leaves stackY at the first step at or above stackTop. A zero level draws no
            // tiles and leaves stackY at the baseline.
            for (; stackY < stackTop; stackY += spriteHeight + verticalGap) {
                if (useFrames) {
                    TextureRegion textureRegion = frames[i];
                    spriteBatch.draw(textureRegion, (float) i * stepX + originX, stackY, barWidth, spriteHeight);
                } else {
                    spriteBatch.draw(texture, (float) i * stepX + originX, stackY, barWidth, spriteHeight);
                }
            }

            // The peak marker jumps up with the level and falls back over time.
            if (peaks[i] <= stackY) {
                peaks[i] = stackY;
            } else {
                peaks[i] -= Gdx.graphics.getDeltaTime() * falloff;
                if (peaks[i] <= stackY) {
                    peaks[i] = stackY;
                }
            }

            if (useFrames) {
                TextureRegion textureRegion = frames[i];
                spriteBatch.draw(textureRegion, (float) i * stepX + originX, peaks[i], barWidth, spriteHeight);
            } else {
                spriteBatch.draw(texture, (float) i * stepX + originX, peaks[i], barWidth, spriteHeight);

            }

        }
    }

    @Override
    public void updateLayout(float width, float height, int barCount) {
        this.width = width;
        this.height = height;
        // With width 1080 and 72 bars, the margin is 108, barDistance is 12, barWidth is 10,
        // verticalGap is 2, originX is 109 and stepX is 12.
        margin = (int) (0.1F * width);
        float barDistance = (width - 2f * margin) / barCount;
        barWidth = (int) (0.9f * barDistance);
        // verticalGap is used both as the space between columns and as the space between stacked
        // tiles.
        verticalGap = (int) (barDistance - barWidth);

        float textureHeight = (float) texture.getHeight();
        spriteHeight = (int) (textureHeight / (float) texture.getWidth() * barWidth);
        falloffRate = width > height ? (float) 0.05 : (float) 0.03;
        originX = margin + verticalGap / 2f;
        stepX = barWidth + verticalGap;
        // Thirty tile steps per second. A 20-pixel tile with a gap of 2 falls at 660 pixels per
        // second.
        falloff = spacingFactor * (spriteHeight + verticalGap);
    }

    @Override
    public void dispose() {
        // Releases both the sprite texture and the atlas built in draw.
        Texture disposable = texture;

        if (disposable != null) {
            disposable.dispose();
        }

        disposable = atlasTexture;
        if (disposable != null) {
            disposable.dispose();
        }

    }

    @Override
    public void setColor(Color color) {
        this.color = color;
    }

    @Override
    public void draw(AssetManager assetManager, int barCount) {
        this.barCount = barCount;
        // Loads only once, so repeated draw calls reuse the texture the manager already holds.
        if (!assetManager.isLoaded(spriteTexturePath, Texture.class)) {
            assetManager.load(spriteTexturePath, Texture.class);
            assetManager.finishLoading();
        }

        Texture texture = (Texture) assetManager.get(spriteTexturePath);
        this.texture = texture;

        Pixmap pixmap;
        if (useFrames) {
            // Paint one tinted copy of the sprite per bar into a shared atlas.
            if (atlasTexture != null) {
                atlasTexture.dispose();
            }
            // A fresh atlas is made on every draw in this mode, after the previous one has been
            // disposed.
            atlasTexture = new Texture(512, 512, Pixmap.Format.RGBA8888);
            frames = new TextureRegion[barCount];

            // Gets a CPU-side pixmap of the sprite to recolour. It is disposed after all the
            // copies are painted.
            this.texture.getTextureData().prepare();
            pixmap = this.texture.getTextureData().consumePixmap();

            // Index of the last bar. When barCount is 0 the loop is skipped.
            int prevX = this.barCount - 1;

            int x = 0;
            int y = 0;

            if (prevX >= 0) {
                int i = 0;
                while (true) {
                    int h = UtilsKt.hsvToArgb((float) i / (float) barCount, 1.0F, 1.0F);
                    Color newColor = new Color();
                    Color.argb8888ToColor(newColor, h);

                    UtilsKt.recolorAndDraw(this.atlasTexture, pixmap, newColor, x, y);
                    this.frames[i] = new TextureRegion(this.atlasTexture, x, y, pixmap.getWidth(), pixmap.getHeight());
                    x += pixmap.getWidth();

                    // Wrap to the next row before running past the atlas edge.
                    if (x + pixmap.getWidth() >= 512) {
                        y += pixmap.getHeight();
                        x = 0;
                    }

                    if (i == prevX) {
                        break;
                    }

                    ++i;
                }
            }
            pixmap.dispose();
        } else {
            // Single-colour mode replaces the texture with a copy tinted by the colour from
            // setColor.
            this.texture = UtilsKt.recolorTexture(texture, color);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        useFrames = visible;
    }

    @Override
    public void setColorValue(int i) {
        WaveRenderer.IRenderable2DSprite.DefaultImpls.setColorValue(this, i);
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
