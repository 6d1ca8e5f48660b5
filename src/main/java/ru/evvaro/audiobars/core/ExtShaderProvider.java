package ru.evvaro.audiobars.core;

import U1.Intrinsics;

import V.Gdx;

import com.badlogic.gdx.utils.Array;

import d0.Renderable;

import m0.DefaultShader;

import n0.ShaderProvider;

/**
 * Hands out cached shaders and builds a new one only when no pooled shader accepts the renderable.
 * It owns every shader it builds and disposes them.
 */
public final class ExtShaderProvider implements ShaderProvider {
    // When set, shaders are built from the bundled GLSL sources
    private boolean batchMode;
    private final String vertexSource;
    private final String fragmentSource;
    private final Array defaultPool;
    private final Array customPool;

    @Override
    public d0.Shader getShader(Renderable renderable) {
        DefaultShader shader;
        Array array;
        // Batch mode looks only in the custom pool and builds from the bundled sources on a miss.
        if (this.batchMode) {
            Array.ArrayIterator iterator = this.customPool.iterator();
            while (iterator.hasNext()) {
                d0.Shader shader2 = (d0.Shader) iterator.next();
                if (shader2.t(renderable)) {
                    return shader2;
                }
            }
            shader = new DefaultShader(renderable, new DefaultShader.Config(this.vertexSource, this.fragmentSource));
            shader.m();
            array = this.customPool;
        } else {
            Intrinsics.checkNotNull(renderable);
            d0.Shader shader3 = renderable.f;
            // A shader already attached to the renderable is reused when it still accepts it,
            // before the pool is searched.
            if (shader3 != null && shader3.t(renderable)) {
                return renderable.f;
            }
            Array.ArrayIterator iterator2 = this.defaultPool.iterator();
            while (iterator2.hasNext()) {
                d0.Shader shader4 = (d0.Shader) iterator2.next();
                if (shader4.t(renderable)) {
                    return shader4;
                }
            }
            shader = new DefaultShader(renderable);
            shader.m();
            array = this.defaultPool;
        }
        array.c(shader);
        return shader;
    }

    public final void setBatchMode(boolean z) {
        this.batchMode = z;
    }

    @Override
    public void dispose() {
        // Disposes every shader either pool has received.
        Array.ArrayIterator iterator = this.defaultPool.iterator();
        while (iterator.hasNext()) {
            d0.Shader shader = (d0.Shader) iterator.next();
            if (shader != null) {
                shader.dispose();
            }
        }
        Array.ArrayIterator iterator2 = this.customPool.iterator();
        while (iterator2.hasNext()) {
            d0.Shader shader2 = (d0.Shader) iterator2.next();
            if (shader2 != null) {
                shader2.dispose();
            }
        }
    }

    public ExtShaderProvider() {
        // Both sources are read once at construction, so Gdx.e must already be available.
        this.vertexSource = Gdx.e.b("data/shaders/default.vertex.glsl").r();
        this.fragmentSource = Gdx.e.b("data/shaders/default.fragment.glsl").r();
        this.defaultPool = new Array();
        this.customPool = new Array();
    }
}
