package app.simulation;

import java.util.Random;

/**
 * Simulated spectrum for emulation and silence: the 72 band levels the renderer copies, on the
 * scale the smoother gives (0 to about 10). A beat hits every 16 frames (about half a second at
 * the controller's 32 ms) and decays between hits; low bands are louder than high ones and each
 * band moves by its own noise.
 */
public final class WaveSimulator {
    private final float[] levels = new float[72];
    private final Random random = new Random();
    private int frame;
    private float beat;

    /**
     * The same array is returned every time, with the next frame's levels in it.
     */
    public final float[] nextFrame() {
        // Every other beat is weaker, like a kick followed by a snare
        if (frame % 16 == 0) {
            beat = frame % 32 == 0 ? 1.0F : 0.6F;
        } else {
            beat *= 0.85F;
        }
        frame++;
        for (int i = 0; i < levels.length; i++) {
            float tilt = 1.0F - i / 90.0F;
            float target = (1.5F + 8.0F * beat) * tilt * (0.5F + 0.5F * random.nextFloat());
            // Halfway to the target, so the bars glide rather than jump
            levels[i] += (target - levels[i]) * 0.5F;
        }
        return levels;
    }
}
