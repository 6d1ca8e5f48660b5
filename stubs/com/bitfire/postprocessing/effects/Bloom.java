// Stand-in for com.bitfire.postprocessing.effects.Bloom of libgdx-contribs postprocessing (not served by the
// registries): gdx-vfx's BloomEffect under the old name, with the old setters WaveRenderer calls.
package com.bitfire.postprocessing.effects;

import com.crashinvaders.vfx.effects.BloomEffect;

public final class Bloom extends BloomEffect {
    /** gdx-vfx blurs in the post processor's own buffers, so no blur buffer of the given size is made. */
    public Bloom(int fboWidth, int fboHeight) {
        super();
    }

    public void setBloomIntesity(float intensity) {
        setBloomIntensity(intensity);
    }

    public void setBaseIntesity(float intensity) {
        setBaseIntensity(intensity);
    }
}
