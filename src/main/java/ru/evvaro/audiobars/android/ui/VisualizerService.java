/*
 * Wires the visualizer into BaseVisualizerService by forwarding each lifecycle hook to a
 * VisualizerController bound to this service. The controller starts after the base onCreate and is
 * torn down before the base onDestroy.
 */
package ru.evvaro.audiobars.android.ui;

import app.adapters.BaseVisualizerService;
import app.adapters.VisualizerController;

public final class VisualizerService extends BaseVisualizerService {
    private final VisualizerController controller = new VisualizerController(this);

    @Override
    public void onCreate() {
        super.onCreate();
        controller.onCreate();
    }

    @Override
    protected void onPause() {
        controller.onPause();
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        controller.onVisibilityChanged(visible);
    }

    @Override
    public void onDestroy() {
        controller.onDestroy();
        super.onDestroy();
    }
}
