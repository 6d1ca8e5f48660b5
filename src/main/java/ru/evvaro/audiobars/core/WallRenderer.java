/*
 * Shows an image read from the local file named wall as a full-screen background. layout compares
 * the file's modification time with the last one seen; on a change it rereads the image and cuts
 * it into square GPU textures, stored as columns of tiles. updateLayout picks one scale that
 * covers the whole screen and centres the overflow, and drawWall draws every tile with that scale
 * and offset. Until updateLayout runs, tiles are drawn at scale 1 with no offset.
 */
package ru.evvaro.audiobars.core;

import com.badlogic.gdx.assets.AssetManager;

import com.badlogic.gdx.files.FileHandle;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.nio.IntBuffer;
import java.util.Iterator;

public final class WallRenderer implements WaveRenderer.IRenderable2DWall {
    public static final Companion Companion = new Companion();
    private long lastModified;
    private float wallHeight;
    private float wallWidth;
    private int tileX = 0;
    private int tileY = 0;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private float offsetX = 0.0f;
    private float offsetY = 0.0f;
    /**
     * The outer array holds columns from left to right; each inner array holds that column's tiles
     * from the bottom of the image upward.
     */
    private final Array<Array<Texture>> tiles = new Array<>();
    private int tileSize = 1024;

    private final void loadTiles(FileHandle file) {
        dispose();
        this.tiles.clear();
        this.tileSize = readMaxTextureSize();
        try {
            Pixmap wallPixmap = new Pixmap(file);
            this.wallWidth = wallPixmap.getWidth();
            this.wallHeight = wallPixmap.getHeight();
            // Cut the wall image into square tiles, column by column
            for (int left = 0; left < this.wallWidth; left += this.tileSize) {
                int bottom = this.tileSize;
                Array<Texture> column = new Array<>();
                int visibleHeight = this.tileSize;
                // This runs ceil(height / tileSize) times: for a 3000-pixel-high image and
                // 2048-pixel tiles, bottom takes the values 2048 and 4096, giving two rows.
                while (bottom < this.wallHeight + this.tileSize) {
                    Pixmap tile = new Pixmap(this.tileSize, this.tileSize, wallPixmap.getFormat());
                    // Pixmap rows count down from the top, so top is where the strip ending bottom
                    // pixels above the image's lower edge begins; in the 3000-high example the
                    // first tile copies rows 952 to 2999.
                    int top = wallPixmap.getHeight() - bottom;
                    if (top < 0) {
                        // In the last row the strip would start above the image, so only the
                        // remaining 952 rows are copied, placed at the tile's bottom so they line
                        // up with the row below.
                        visibleHeight = this.tileSize + top;
                        top = 0;
                    }
                    tile.drawPixmap(wallPixmap, 0, this.tileSize - visibleHeight, left, top, this.tileSize, visibleHeight);
                    column.add(new Texture(tile));
                    tile.dispose();
                    bottom += this.tileSize;
                }
                this.tiles.add(column);
            }
            wallPixmap.dispose();
        } catch (GdxRuntimeException e) {
            // A failure is logged under the class name, with an empty string when the exception
            // has no message.
            Application application = Gdx.app;
            String simpleName = WallRenderer.class.getSimpleName();
            String message = e.getMessage();
            if (message == null) {
                message = "";
            }
            application.error(simpleName, message, e);
        }
    }

    private final int readMaxTextureSize() {
        IntBuffer buffer = BufferUtils.newIntBuffer(16);
        // 3379 is GL_MAX_TEXTURE_SIZE
        Gdx.gl20.glGetIntegerv(3379, buffer);
        int maxSize = buffer.get();
        // Only the first of the 16 ints is read, and the result is capped at 2048 even when the
        // GPU allows larger textures.
        return maxSize > 2048 ? 2048 : maxSize;
    }

    private final void reloadIfModified() {
        FileHandle file = Gdx.files.local("wall");
        // java.io.File.lastModified() returns 0 for a missing file, which equals the field's
        // starting value, so no load is tried until the file exists.
        long lastModified = file.file().lastModified();
        if (lastModified != this.lastModified) {
            this.lastModified = lastModified;
            loadTiles(file);
        }
    }

    @Override
    public void layout(AssetManager assetManager) {
        reloadIfModified();
    }

    @Override
    public void drawWall(com.badlogic.gdx.graphics.g2d.SpriteBatch spriteBatch, float width, float height) {
        // Each tile is placed at its index times its size, both scaled, plus the offset. Row 0
        // sits at y = offsetY, the bottom of the image, because SpriteBatch y grows upward. The
        // row count comes from the first column, since every column is cut from the same height.
        this.tileX = 0;
        while (this.tileX < this.tiles.size) {
            this.tileY = 0;
            while (this.tileY < this.tiles.get(0).size) {
                Texture tile = this.tiles.get(this.tileX).get(this.tileY);
                spriteBatch.draw(tile, (this.tileX * this.tiles.get(this.tileX).get(this.tileY).getWidth() * this.scaleX) + this.offsetX, (this.tileY * this.tiles.get(this.tileX).get(this.tileY).getHeight() * this.scaleY) + this.offsetY, this.tiles.get(this.tileX).get(this.tileY).getWidth() * this.scaleX, this.tiles.get(this.tileX).get(this.tileY).getHeight() * this.scaleY);
                this.tileY++;
            }
            this.tileX++;
        }
    }

    @Override
    public void updateLayout(float width, float height, int orientation) {
        // Cover scaling uses the larger of the two ratios for both axes, so the image fills the
        // screen and the excess is cropped. A 2000 x 1000 wall on a 1000 x 1000 screen gives
        // ratios 0.5 and 1.0, so the scale is 1.0 and offsetX is -1000, halved below to -500 to
        // centre the image.
        float widthScale = width / this.wallWidth;
        this.scaleX = widthScale;
        float wallHeight = this.wallHeight;
        float heightScale = height / wallHeight;
        this.scaleY = heightScale;
        if (widthScale > heightScale) {
            this.offsetX = 0.0f;
            this.scaleY = widthScale;
            this.offsetY = -((wallHeight * widthScale) - height);
        } else {
            this.offsetY = 0.0f;
            this.scaleX = heightScale;
            this.offsetX = -((this.wallWidth * heightScale) - width);
        }
        float divisor = 2;
        this.offsetY /= divisor;
        this.offsetX /= divisor;
    }

    @Override
    public void dispose() {
        // Only the textures are disposed; the arrays keep their entries, and loadTiles clears them
        // right after calling this.
        for (Array<Texture> column : this.tiles) {
            Iterator<Texture> it = column.iterator();
            while (it.hasNext()) {
                it.next().dispose();
            }
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
