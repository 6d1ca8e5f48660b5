/*
 * Drives a spectrum renderer from an Android Visualizer attached to an audio session, and falls
 * back to a WaveSimulator when needed. attach() starts a Handler loop on the caller's thread that
 * reposts itself every 32 ms. On each tick it reads FFT bytes, judges silence, and hands either
 * smoothed real bands or simulated frames to the WaveRenderer. A single-thread scheduled executor
 * runs delayed start and stop tasks that flip the simulating flag after lasting silence or sound,
 * and the loop reads that flag on its next tick. release() sets the flag that ends the loop and
 * frees the Visualizer; released starts true, so nothing runs before attach().
 */
package app.visualizer;

import app.model.WaveSmoother;

import app.simulation.WaveSimulator;

import app.logging.Logger;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

import android.media.audiofx.Visualizer;
import android.os.Handler;

import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import ru.evvaro.audiobars.core.WaveRenderer;

public final class VisualizerController {
    
    private static final String TAG = VisualizerController.class.getSimpleName();

    public static final Companion companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    private int bandCount;
    private Visualizer visualizer;
    private boolean renderEnabled;
    private boolean fftEnabled;
    private final WaveRenderer renderer;
    private final WaveSmoother smoother;
    private boolean paused;
    /**
     * Written by the start and stop tasks on the executor thread and read by the Handler loop on
     * another thread, hence volatile.
     */
    private volatile boolean simulating;
    private final int fftScale;
    /**
     * Delay between loop ticks; 32 ms gives about 31 frames per second (1000 / 32 = 31.25).
     */
    private final long intervalMs;
    private final int captureSize;
    private boolean released;
    /**
     * Refilled in place by getFft on each tick and read by both the silence check and the
     * smoother; its length equals captureSize.
     */
    private final byte[] fftBuffer;
    private final ScheduledExecutorService executor;
    /**
     * The most recently scheduled start or stop task; null or done means nothing is pending, and
     * the loop only schedules a new task in that case.
     */
    private ScheduledFuture scheduledTask;
    private final int sampleCount;
    private final Lazy uiState$delegate;
    private final Lazy startTask$delegate;
    private final Lazy stopTask$delegate;

    public VisualizerController(int bandCount, boolean renderEnabled, boolean fftEnabled, int sampleCount, WaveRenderer renderer) {
        this.bandCount = bandCount;
        this.renderEnabled = renderEnabled;
        this.fftEnabled = fftEnabled;
        this.sampleCount = sampleCount;
        this.renderer = renderer;
        this.smoother = new WaveSmoother(bandCount);
        this.fftScale = 2;
        this.intervalMs = 32L;
        int[] captureSizeRange = Visualizer.getCaptureSizeRange();
        // getCaptureSizeRange returns the minimum and maximum sizes, so index 1 picks the largest
        // capture.
        this.captureSize = captureSizeRange[1];
        // Starts as true so no loop does any work until attach clears it.
        this.released = true;
        this.fftBuffer = new byte[this.captureSize];
        this.executor = Executors.newScheduledThreadPool(1);
        // Each delegate builds its value on first access and returns that same instance
        // afterwards, so the start and stop tasks are single objects scheduled again and again.
        this.uiState$delegate = LazyKt.lazy(UiStateInitializer.instance);
        this.startTask$delegate = LazyKt.lazy(new StartTaskFactory());
        this.stopTask$delegate = LazyKt.lazy(new StopTaskFactory());
    }

    public final void scheduledTask(ScheduledFuture scheduledFuture) {
        this.scheduledTask = scheduledFuture;
    }

    public final void paused(boolean paused) {
        this.paused = paused;
    }

    public final void attach(int audioSessionId) {
        released = false;
        try {
            visualizer = new Visualizer(audioSessionId);
        } catch (Exception exc) {
            // On failure the error is only logged and visualizer keeps its earlier value, null on
            // first use or after release, which selects the simulation-only branch below.
            Logger.error(TAG, exc.getMessage(), exc);
        }
        Handler handler;
        Runnable runnable;
        if (visualizer != null) {
            // The capture size may only be changed while the Visualizer is disabled, so it is set
            // before enabling and skipped if the Visualizer is already enabled.
            if (!visualizer.getEnabled()) {
                visualizer.setCaptureSize(captureSize);
                visualizer.setEnabled(true);
            }
            // new Handler() binds to the calling thread's Looper, so attach must run on a thread
            // that has one, and the loop runs on that thread.
            handler = new Handler();
            final Handler poster = handler;
            runnable = new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    if (getVisualizer() == null || getReleased()) {
                        return;
                    }
                    // Real FFT data is read unless both rendering and the fft flag are on; paused
                    // then tracks whether this capture is silent. With both flags on, paused keeps
                    // its last value.
                    if (!getRenderEnabled() || !getFftEnabled()) {
                        Visualizer visualizer = getVisualizer();
                        visualizer.getFft(getFftBuffer());
                        paused(isBufferSilent(getFftBuffer()));
                    }

                    // Switches to the simulation after a silence and back once sound returns
                    if (getRenderEnabled() && !getFftEnabled()) {
                        if (!getSimulating()) {
                            if (!getPaused()) {
                                if (getScheduledTask() != null && !getScheduledTask().isDone()) {
                                    cancelPendingTask();
                                }
                            } else if (getScheduledTask() == null || getScheduledTask().isDone()) {
                                // Example: sound stops, paused becomes true and the start task is
                                // due in 4 s; if sound returns at 1 s the branch above cancels it,
                                // and simulation never starts.
                                scheduledTask(getExecutor().schedule(getStartTask(), 4L, TimeUnit.SECONDS));
                            }
                        } else if (getPaused()) {
                            if (getScheduledTask() != null && !getScheduledTask().isDone()) {
                                cancelPendingTask();
                            }
                        } else if (getScheduledTask() == null || getScheduledTask().isDone()) {
                            // While simulating, returning sound schedules the stop task in 2 s;
                            // silence during that wait cancels it through the branch above.
                            scheduledTask(getExecutor().schedule(getStopTask(), 2L, TimeUnit.SECONDS));
                        }
                    }

                    // Simulated frames are drawn while simulating or while the fft flag is on.
                    // Otherwise real levels are smoothed while sound plays or while the smoother
                    // is still active, and a silent, settled state draws nothing.
                    if (getRenderEnabled() && (getSimulating() || getFftEnabled())) {
                        getRenderer().setSpectrum(getUiState().nextFrame());
                    } else if (!getPaused() || getSmoother().isActive()) {
                        getSmoother().smooth(getFftBuffer());
                        getRenderer().setSpectrum(getSmoother().getBands());
                    }
                    // Reposting keeps the loop going; the early return at the top is the only way
                    // it stops.
                    poster.postDelayed(this, getIntervalMs());
                }
            };
        } else {
            // Without a Visualizer, real levels cannot be drawn. With rendering off nothing is
            // posted; otherwise only simulated frames are drawn, until release.
            if (!renderEnabled) {
                return;
            }
            handler = new Handler();
            final Handler poster = handler;
            runnable = new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    if (getReleased()) {
                        return;
                    }
                    getRenderer().setSpectrum(getUiState().nextFrame());
                    poster.postDelayed(this, getIntervalMs());
                }
            };
        }
        // The first tick runs one interval after attach.
        handler.postDelayed(runnable, intervalMs);
    }

    public final void release() {
        // Set first so the next tick of either loop returns without reposting.
        released = true;
        Visualizer current = visualizer;
        if (current != null) {
            current.release();
        }
        // Cleared so the loop's null check also stops it and a later attach creates a fresh
        // Visualizer.
        visualizer = null;
    }

    public final void setBandCount(int bandCount) {
        this.bandCount = bandCount;
        // Keeps the smoother's band storage sized to the new count.
        smoother.setSize(bandCount);
    }

    public final void setRenderEnabled(boolean enabled) {
        renderEnabled = enabled;
    }

    public final void setFftEnabled(boolean enabled) {
        fftEnabled = enabled;
    }

    // Counts the buffer as silent when its first five bytes are zero
    private final boolean isBufferSilent(byte[] buffer) {
        for (int i = 0; i < 5; i++) {
            if (buffer[i] != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * cancel(true) also interrupts the task if it is running; cancelling a future that has already
     * finished has no effect.
     */
    private final void cancelPendingTask() {
        Future future = scheduledTask;
        if (future != null) {
            future.cancel(true);
        }
    }

    /**
     * Run by the start task on the executor thread; from the next tick the loop draws simulated
     * frames.
     */
    private final void startSimulation() {
        cancelPendingTask();
        simulating = true;
    }

    /**
     * Run by the stop task; from its next tick the loop returns to smoothed real levels.
     */
    private final void stopSimulation() {
        simulating = false;
        cancelPendingTask();
    }

    /**
     * Used only as a Runnable handed to the scheduled executor; no Timer schedules it in this
     * code.
     */
    private static final class StartSimTask extends TimerTask {
        final VisualizerController controller;

        StartSimTask(VisualizerController visualizerController) {
            this.controller = visualizerController;
        }

        @Override // java.util.TimerTask, java.lang.Runnable
        public void run() {
            Logger.debug("dd", "sim start!");
            controller.startSimulation();
        }
    }

    private static final class StopSimTask extends TimerTask {
        final VisualizerController controller;

        StopSimTask(VisualizerController visualizerController) {
            this.controller = visualizerController;
        }

        @Override // java.util.TimerTask, java.lang.Runnable
        public void run() {
            controller.stopSimulation();
        }
    }

    private static final class UiStateInitializer extends Lambda implements Function0 {
        /**
         * One shared, stateless factory; the WaveSimulator it builds is created on the first
         * getUiState call.
         */
        public static final UiStateInitializer instance = new UiStateInitializer();

        UiStateInitializer() {
            super(0);
        }

        @Override
        public final WaveSimulator invoke() {
            return new WaveSimulator();
        }
    }

    public final boolean getRenderEnabled() { return renderEnabled; }
    public final boolean getFftEnabled() { return fftEnabled; }
    public final byte[] getFftBuffer() { return fftBuffer; }
    public final ScheduledFuture getScheduledTask() { return scheduledTask; }
    public final ScheduledExecutorService getExecutor() { return executor; }
    public final TimerTask getStartTask() { return (TimerTask) startTask$delegate.getValue(); }
    public final boolean getReleased() { return released; }
    public final Visualizer getVisualizer() { return visualizer; }
    public final WaveRenderer getRenderer() { return renderer; }
    public final boolean getPaused() { return paused; }
    public final boolean getSimulating() { return simulating; }
    public final WaveSmoother getSmoother() { return smoother; }
    public final TimerTask getStopTask() { return (TimerTask) stopTask$delegate.getValue(); }
    public final long getIntervalMs() { return intervalMs; }
    public final WaveSimulator getUiState() { return (WaveSimulator) uiState$delegate.getValue(); }

    /**
     * An inner class, so each task it builds is bound to this controller.
     */
    private final class StartTaskFactory extends Lambda implements Function0 {
        StartTaskFactory() {
            super(0);
        }

        @Override
        public final StartSimTask invoke() {
            return new StartSimTask(VisualizerController.this);
        }
    }

    private final class StopTaskFactory extends Lambda implements Function0 {
        StopTaskFactory() {
            super(0);
        }

        @Override
        public final StopSimTask invoke() {
            return new StopSimTask(VisualizerController.this);
        }
    }
}
