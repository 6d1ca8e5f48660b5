/*
 * Helper functions for colour and camera setup. hsvToArgb turns hue, saturation and value in the
 * 0..1 range into a packed, fully opaque ARGB int. Two functions replace the RGB of every pixel in
 * a Pixmap while keeping its alpha. orientCamera puts an orthographic camera into a fixed
 * orientation and then rolls it by an angle. The functions share no state, and each works only on
 * its arguments.
 */
package ru.evvaro.audiobars.core;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

public final class UtilsKt {
    public static final int hsvToArgb(float hue, float saturation, float value) {
        int red;
        int green;
        int blue;
        if (saturation == 0.0f) {
            // Zero saturation means there is no hue, so all three channels get the value scaled to
            // 0..255, rounded by adding 0.5 before truncating.
            int gray = (int) ((value * 255.0f) + 0.5f);
            red = gray;
            green = gray;
            blue = gray;
        } else {
            double h = hue;
            // Subtracting the floor wraps any hue into [0, 1), so 1.25 acts like 0.25; multiplying
            // by six picks one of six colour sectors, and hue 0.5 gives sector 3.0 with fraction
            // 0.
            double sector = (h - Math.floor(h)) * 6.0f;
            double fraction = sector - Math.floor(sector);
            // p, q and t are the low, falling and rising channel levels; with hue 0.5, saturation
            // 1 and value 1 they are p = 0, q = 1 and t = 0, so sector 3 gives red 0, green 255
            // and blue 255.
            float p = (1.0f - saturation) * value;
            double v = value;
            double one = 1.0f;
            double s = saturation;
            double q = (one - (s * fraction)) * v;
            double t = v * (one - (s * (one - fraction)));
            int sectorIndex = (int) sector;
            if (sectorIndex != 0) {
                if (sectorIndex == 1) {
                    red = (int) ((q * 255.0f) + 0.5f);
                    green = (int) ((value * 255.0f) + 0.5f);
                    blue = (int) ((p * 255.0f) + 0.5f);
                } else if (sectorIndex == 2) {
                    red = (int) ((p * 255.0f) + 0.5f);
                    green = (int) ((value * 255.0f) + 0.5f);
                    blue = (int) ((t * 255.0f) + 0.5f);
                } else if (sectorIndex == 3) {
                    red = (int) ((p * 255.0f) + 0.5f);
                    green = (int) ((q * 255.0f) + 0.5f);
                    blue = (int) ((value * 255.0f) + 0.5f);
                } else if (sectorIndex == 4) {
                    red = (int) ((t * 255.0f) + 0.5f);
                    green = (int) ((p * 255.0f) + 0.5f);
                    blue = (int) ((value * 255.0f) + 0.5f);
                } else if (sectorIndex != 5) {
                    red = 0;
                    green = 0;
                    blue = 0;
                } else {
                    red = (int) ((value * 255.0f) + 0.5f);
                    green = (int) ((p * 255.0f) + 0.5f);
                    blue = (int) ((q * 255.0f) + 0.5f);
                }
            } else {
                red = (int) ((value * 255.0f) + 0.5f);
                green = (int) ((t * 255.0f) + 0.5f);
                blue = (int) ((p * 255.0f) + 0.5f);
            }
        }
        // -16777216 is 0xFF000000, which forces full alpha; red, green and blue go into bits
        // 16-23, 8-15 and 0-7.
        return (red << 16) | (-16777216) | (green << 8) | blue;
    }

    /**
     * Each pixel keeps its own alpha and takes newColor's r, g and b. The returned texture is
     * the same tex, with pixmap drawn into it at dstX, dstY.
     */
    public static final Texture recolorAndDraw(Texture tex, Pixmap pixmap, Color newColor, int dstX, int dstY) {
        // One Color object is reused for every pixel instead of allocating one per pixel.
        Color color = new Color();
        int height = pixmap.getHeight();
        for (int py = 0; py < height; py++) {
            int width = pixmap.getWidth();
            for (int px = 0; px < width; px++) {
                Color.rgba8888ToColor(color, pixmap.getPixel(px, py));
                color.set(newColor.r, newColor.g, newColor.b, color.a);
                pixmap.setColor(color);
                pixmap.fillRectangle(px, py, 1, 1);
            }
        }
        // pixmap is changed in place and is not disposed here, so the caller still owns it.
        tex.draw(pixmap, dstX, dstY);
        return tex;
    }

    public static final Texture recolorTexture(Texture tex, Color newColor) {
        // prepare() runs before consumePixmap() so that the texture data can hand out its pixels.
        tex.getTextureData().prepare();
        Pixmap pixmap = tex.getTextureData().consumePixmap();
        Color color = new Color();
        int height = pixmap.getHeight();
        for (int py = 0; py < height; py++) {
            int width = pixmap.getWidth();
            for (int px = 0; px < width; px++) {
                Color.rgba8888ToColor(color, pixmap.getPixel(px, py));
                color.set(newColor.r, newColor.g, newColor.b, color.a);
                pixmap.setColor(color);
                pixmap.fillRectangle(px, py, 1, 1);
            }
        }
        // The recoloured pixels go into a new Texture; tex is not disposed here, so the caller
        // owns both textures.
        Texture texture = new Texture(pixmap);
        pixmap.dispose();
        return texture;
    }

    /**
     * Both vectors are reset to fixed values before rotate(angle) is called, so their values from
     * earlier calls do not carry over. upsideDown flips the sign of each.
     */
    public static final void orientCamera(OrthographicCamera camera, boolean upsideDown, float angle) {
        if (upsideDown) {
            camera.up.set(0.0f, -1.0f, 0.0f);
            camera.direction.set(0.0f, 0.0f, 1.0f);
        } else {
            camera.up.set(0.0f, 1.0f, 0.0f);
            camera.direction.set(0.0f, 0.0f, -1.0f);
        }
        // rotate(angle) turns the camera about its direction vector, so the view rolls by angle
        // degrees; update() then rebuilds the matrices that combined depends on.
        camera.rotate(angle);
        camera.update();
    }
}
