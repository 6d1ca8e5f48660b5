/*
 * Hands out 3D shaders for renderables from two pools. In batch mode the shaders are built from
 * GLSL files loaded at construction; otherwise they are plain default shaders, and a shader the
 * renderable already carries comes first. A new shader is compiled and pooled only when no pooled
 * one accepts the renderable, and dispose releases every pooled shader.
 */
package ru.evvaro.audiobars.core;

import kotlin.jvm.internal.Intrinsics;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.utils.Array;

import com.badlogic.gdx.graphics.g3d.Renderable;

import com.badlogic.gdx.graphics.g3d.shaders.DefaultShader;

import com.badlogic.gdx.graphics.g3d.utils.ShaderProvider;

public final class ExtShaderProvider implements ShaderProvider {
    // When set, shaders are built from the bundled GLSL sources
    private boolean batchMode;
    private final String vertexSource;
    private final String fragmentSource;
    private final Array defaultPool;
    private final Array customPool;

    @Override
    public com.badlogic.gdx.graphics.g3d.Shader getShader(Renderable renderable) {
        DefaultShader shader;
        Array array;
        if (this.batchMode) {
            // Batch mode ignores any shader set on the renderable itself and searches only the
            // custom pool.
            Array.ArrayIterator iterator = this.customPool.iterator();
            while (iterator.hasNext()) {
                com.badlogic.gdx.graphics.g3d.Shader shader2 = (com.badlogic.gdx.graphics.g3d.Shader) iterator.next();
                // The first pooled shader whose canRender accepts the renderable is reused, so
                // pool order decides between several that fit.
                if (shader2.canRender(renderable)) {
                    return shader2;
                }
            }
            shader = new DefaultShader(renderable, new DefaultShader.Config(this.vertexSource, this.fragmentSource));
            // init compiles the program; the shader then joins the pool that was searched, so the
            // next matching renderable reuses it.
            shader.init();
            array = this.customPool;
        } else {
            Intrinsics.checkNotNull(renderable);
            com.badlogic.gdx.graphics.g3d.Shader shader3 = renderable.shader;
            // A shader already on the renderable is used if it can render it, and it is returned
            // without being pooled.
            if (shader3 != null && shader3.canRender(renderable)) {
                return renderable.shader;
            }
            Array.ArrayIterator iterator2 = this.defaultPool.iterator();
            while (iterator2.hasNext()) {
                com.badlogic.gdx.graphics.g3d.Shader shader4 = (com.badlogic.gdx.graphics.g3d.Shader) iterator2.next();
                if (shader4.canRender(renderable)) {
                    return shader4;
                }
            }
            shader = new DefaultShader(renderable);
            shader.init();
            array = this.defaultPool;
        }
        array.add(shader);
        return shader;
    }

    /**
     * Switching mode clears neither pool, so each mode keeps its own shaders.
     */
    public final void setBatchMode(boolean z) {
        this.batchMode = z;
    }

    @Override
    public void dispose() {
        // Only pooled shaders are released; a shader that arrived on a renderable and was returned
        // as-is is not touched here.
        Array.ArrayIterator iterator = this.defaultPool.iterator();
        while (iterator.hasNext()) {
            com.badlogic.gdx.graphics.g3d.Shader shader = (com.badlogic.gdx.graphics.g3d.Shader) iterator.next();
            if (shader != null) {
                shader.dispose();
            }
        }
        Array.ArrayIterator iterator2 = this.customPool.iterator();
        while (iterator2.hasNext()) {
            com.badlogic.gdx.graphics.g3d.Shader shader2 = (com.badlogic.gdx.graphics.g3d.Shader) iterator2.next();
            if (shader2 != null) {
                shader2.dispose();
            }
        }
    }

    public ExtShaderProvider() {
        // Both sources are read once at construction, so Gdx.files must already be available.
        this.vertexSource = Gdx.files.internal("data/shaders/default.vertex.glsl").readString();
        this.fragmentSource = Gdx.files.internal("data/shaders/default.fragment.glsl").readString();
        this.defaultPool = new Array();
        this.customPool = new Array();
    }
}
