/*
 * Loads a 3D particle effect from the stars file through the supplied AssetManager, after
 * registering the given loader for ParticleEffect assets. Loading is synchronous: finishLoading
 * blocks until the queued asset is ready, so the get call that follows finds it.
 */
package ru.evvaro.audiobars.core;

import com.badlogic.gdx.assets.AssetManager;

import errors.Failure;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.badlogic.gdx.graphics.g3d.particles.ParticleEffect;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffectLoader;
import com.badlogic.gdx.graphics.g3d.particles.ParticleSystem;

public final class ParticleRenderer3D implements WaveRenderer.IRenderable3DParticle {
    public static final Companion companion = new Companion(null);
    private static final String BLUE_STARS_PATH = "data/particles/bluestars7.p";
    private static final String STARS_PATH = "data/particles/stars3d3.p";

    @Override
    public void updateParticles(AssetManager assetManager, ParticleSystem particleSystem, ParticleEffectLoader particleEffectLoader, ParticleEffectLoader.ParticleEffectLoadParameter particleEffectLoadParameter) {
        Intrinsics.checkNotNullParameter(assetManager, "assetManager");
        Intrinsics.checkNotNullParameter(particleSystem, "particleSystem");
        Intrinsics.checkNotNullParameter(particleEffectLoader, "particleEffectLoader");
        Intrinsics.checkNotNullParameter(particleEffectLoadParameter, "particleEffectLoadParameter");

        String str = STARS_PATH;
        Class<ParticleEffect> cls = ParticleEffect.class;

        // Registering the supplied loader before queuing makes the manager use it for this load.
        // The load parameter travels with the queued asset.
        assetManager.setLoader(cls, particleEffectLoader);
        assetManager.load(str, cls, particleEffectLoadParameter);
        // Blocks until every queued asset, this one included, has finished loading, so get below
        // can return it.
        assetManager.finishLoading();
        Object loaded = assetManager.get(str);
        Intrinsics.checkNotNullExpressionValue(loaded, "get(...)");
        Failure.raise(loaded);
        throw null;
    }

    @Override
    public void dispose() {
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructor_marker) {
            this();
        }
    }
}
