// Stand-in for com.bitfire.postprocessing.PostProcessor of libgdx-contribs postprocessing (not served by the
// registries): only the members WaveRenderer calls. The capture, effect chain and blit are gdx-vfx's VfxManager.
package com.bitfire.postprocessing;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Disposable;
import com.crashinvaders.vfx.VfxManager;
import com.crashinvaders.vfx.effects.ChainVfxEffect;

public final class PostProcessor implements Disposable {
    private final VfxManager manager;
    private final Color clearColor = new Color(Color.CLEAR);
    private final Rectangle viewport;

    /** The buffers have the back buffer's size and no depth attachment (gdx-vfx has none), whatever useDepth says. */
    public PostProcessor(boolean useDepth, boolean useAlphaChannel, boolean use32Bits) {
        Pixmap.Format format = useAlphaChannel
                ? (use32Bits ? Pixmap.Format.RGBA8888 : Pixmap.Format.RGBA4444)
                : (use32Bits ? Pixmap.Format.RGB888 : Pixmap.Format.RGB565);
        int width = Gdx.graphics.getBackBufferWidth();
        int height = Gdx.graphics.getBackBufferHeight();
        manager = new VfxManager(format, width, height);
        viewport = new Rectangle(0, 0, width, height);
    }

    public void addEffect(ChainVfxEffect effect) {
        manager.addEffect(effect);
    }

    public void setClearColor(Color color) {
        if (color != null) clearColor.set(color);
    }

    public void setViewport(Rectangle viewport) {
        this.viewport.set(viewport);
    }

    /** What is drawn from here to render() goes into the buffer, cleared to the clear colour first. */
    public void capture() {
        if (manager.isCapturing()) return;
        manager.cleanUpBuffers(clearColor);
        manager.beginInputCapture();
    }

    /** Applies the effects to what was captured and draws the result into the viewport on screen. */
    public void render() {
        if (!manager.isCapturing()) return;
        manager.endInputCapture();
        manager.applyEffects();
        manager.renderToScreen((int) viewport.x, (int) viewport.y, (int) viewport.width, (int) viewport.height);
    }

    public void rebind() {
        manager.rebind();
    }

    @Override
    public void dispose() {
        manager.dispose();
    }
}
