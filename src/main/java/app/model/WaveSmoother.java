/*
 * Keeps a fixed bank of 72 float bands that follows the magnitudes of signed byte wave samples and
 * is smoothed in place by a small moving window. Each smooth call updates bands 0 to size-1. It
 * reads samples one-to-one when size is at least 72 and through the fixed scale factor otherwise.
 * getBands exposes the live array, and isActive looks only at band 0.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

public final class WaveSmoother {
    private final float[] bands;
    private int count;
    private final int divisor;
    private final float scale;
    private int size;
    private float sum;
    private final float threshold;
    private final int windowRadius;

    public WaveSmoother(int initialSize) {
        this.size = initialSize;
        this.bands = new float[72];
        this.divisor = 6;
        this.windowRadius = 3;
        this.threshold = 72.0F;
        // Fixed at construction from initialSize; setSize leaves it unchanged. Example:
        // initialSize 36 gives 2.0, so band 5 reads sample 10.
        this.scale = 72.0F / initialSize;
    }

    public final float[] getBands() {
        return this.bands;
    }

    public final boolean isActive() {
        return this.bands[0] > 0.01F;
    }

    public final void setSize(int size) {
        this.size = size;
    }

    public final void smooth(byte[] waveArray) {
        Intrinsics.checkNotNullParameter(waveArray, "waveArray");

        // size must not exceed 72, the length of bands, and waveArray must hold every sample index
        // read.
        for (int i = 0; i < this.size; ++i) {
            if ((float) this.size >= this.threshold) {
                // Example: a previous band of 6 and a sample of -30 give (30 - 6) / 6 = 4.
                this.bands[i] = (Math.abs((float) waveArray[i]) - this.bands[i]) / (float) this.divisor;
            } else {
                // fewer bands than samples: pick a sample spread over the wave
                int sampleIndex = (int) ((float) i * this.scale);
                this.bands[i] = (Math.abs((float) waveArray[sampleIndex]) - this.bands[i]) / (float) this.divisor;
            }

            this.count = 0;
            this.sum = 0.0F;

            // average over the neighbouring bands
            int j;
            // Takes up to three bands back (i, i-1, i-2), already updated in this pass, and up to
            // two ahead (i+1, i+2), still holding the last pass's values. Band i is always
            // counted, so count is at least 1 and the division below never divides by zero.
            for (j = i; j > i - this.windowRadius; --j) {
                if (0 <= j) {
                    this.sum += this.bands[j];
                    ++this.count;
                }
            }

            for (j = i + 1; j < this.windowRadius + i; ++j) {
                if (j < this.size) {
                    this.sum += this.bands[j];
                    ++this.count;
                }
            }

            this.bands[i] = this.sum / (float) this.count;
        }

    }
}
