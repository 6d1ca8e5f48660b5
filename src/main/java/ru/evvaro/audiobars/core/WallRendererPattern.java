/*
 * Fills the drawing area with one texture repeated at its native size, starting from the origin.
 * The use methods only record a requested asset path. layout loads that path when nothing is
 * loaded or the path has changed, and disposes the previous texture first, so a new choice shows
 * from the next layout call on. dispose frees the texture and clears the reference, so the next
 * layout loads it again.
 */
package ru.evvaro.audiobars.core;

import com.badlogic.gdx.assets.AssetManager;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.graphics.Texture;

public final class WallRendererPattern implements WaveRenderer.IRenderable2DWall {
    public static final Companion Companion = new Companion();
    private Texture texture = null;
    private float cursorX = 0.0f;
    private float cursorY = 0.0f;
    private String requestedPath = "data/textures/carbon_fiber_tex.png";
    private String texturePath = "data/textures/carbon_fiber_tex.png";
    private float tileWidth = 1000.0f;
    private float tileHeight = 1000.0f;

    @Override
    public void layout(AssetManager assetManager) {
        if (this.texture == null || !this.texturePath.equals(this.requestedPath)) {
            this.texturePath = this.requestedPath;
            Texture oldTexture = this.texture;
            if (oldTexture != null) {
                oldTexture.dispose();
            }
            // The tile step comes from the loaded image and replaces the default of 1000.
            this.texture = new Texture(Gdx.files.internal(this.texturePath));
            Texture widthSource = this.texture;
            this.tileWidth = widthSource.getWidth();
            Texture heightSource = this.texture;
            this.tileHeight = heightSource.getHeight();
        }
    }

    @Override
    public void drawWall(com.badlogic.gdx.graphics.g2d.SpriteBatch spriteBatch, float width, float height) {
        // Columns and rows advance by the texture size until they pass width and height, so the
        // last ones may overrun the edge: a 1920-wide area with 512-wide tiles is drawn at x = 0,
        // 512, 1024 and 1536.
        this.cursorX = 0.0f;
        while (this.cursorX < width) {
            this.cursorY = 0.0f;
            while (this.cursorY < height) {
                spriteBatch.draw(this.texture, this.cursorX, this.cursorY);
                this.cursorY += this.tileHeight;
            }
            this.cursorX += this.tileWidth;
        }
    }

    @Override
    public void updateLayout(float width, float height, int orientation) {
    }

    @Override
    public void dispose() {
        Texture oldTexture = this.texture;
        if (oldTexture != null) {
            oldTexture.dispose();
        }
        this.texture = null;
    }

    public final void useCarbonFiberTexture() {
        this.requestedPath = "data/textures/carbon_fiber_tex.png";
    }

    public final void useHoneycombTexture() {
        this.requestedPath = "data/textures/dark_honeycomb_s2.png";
    }

    public final void usePlaidTexture() {
        this.requestedPath = "data/textures/plaid_1_green.png";
    }

    public final void useRobotTexture() {
        this.requestedPath = "data/textures/robot_512.png";
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
