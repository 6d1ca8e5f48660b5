// Stand-in for com.bitfire.postprocessing.effects.Bloom of libgdx-contribs postprocessing (not served by the
// registries): gdx-vfx's BloomEffect under the old name, with the old setters WaveRenderer calls.
package com.bitfire.postprocessing.effects;

import com.crashinvaders.vfx.effects.BloomEffect;

public final class Bloom extends BloomEffect {
    /**
     * gdx-vfx blurs in the post processor's own buffers, so no blur buffer of the given size is made. Starts from
     * the old library's default settings: blur passes 2, bloom threshold 0.277, base intensity 1, base saturation
     * 0.85, bloom intensity 1.1, bloom saturation 0.85.
     */
    public Bloom(int fboWidth, int fboHeight) {
        super(new Settings(2, 0.277f, 1f, 0.85f, 1.1f, 0.85f));
    }

    public void setBloomIntesity(float intensity) {
        setBloomIntensity(intensity);
    }

    public void setBaseIntesity(float intensity) {
        setBaseIntensity(intensity);
    }
}
