/*
 * Runs the visualizer as a full-screen libGDX preview that keeps the screen on and forwards its
 * lifecycle to a VisualizerController built with this activity. On pause and destroy the
 * controller is told before the base class; on resume the view is reported visible before the base
 * class resumes.
 */
package ru.evvaro.audiobars.android.ui;

import android.os.Bundle;

import app.adapters.VisualizerController;

import com.badlogic.gdx.backends.android.AndroidApplication;

public final class PreviewActivity extends AndroidApplication {
    /**
     * Built during field initialization, before onCreate; its own onCreate runs only after the
     * base class has set up.
     */
    private final VisualizerController controller = new VisualizerController(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keep the screen on while the preview is shown
        getWindow().addFlags(128);
        controller.onCreate();
    }

    @Override
    protected void onDestroy() {
        controller.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        controller.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        controller.onVisibilityChanged(true);
        super.onResume();
    }
}
