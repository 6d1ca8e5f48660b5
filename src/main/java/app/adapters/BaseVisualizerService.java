package app.adapters;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;

/**
 * The live wallpaper on libGDX's Android backend. Its engines report visibility and pause to
 * onVisibilityChanged and onPause.
 */
public abstract class BaseVisualizerService extends AndroidLiveWallpaperService {
    private ApplicationListener listener;
    private AndroidApplicationConfiguration config;

    /**
     * The backend's application exists only once the first engine has a surface, so a listener
     * handed over before that is kept until onCreateApplication asks for it.
     */
    @Override
    public void initialize(ApplicationListener listener, AndroidApplicationConfiguration config) {
        if (app == null) {
            this.listener = listener;
            this.config = config;
        } else {
            super.initialize(listener, config);
        }
    }

    @Override
    public void onCreateApplication() {
        super.onCreateApplication();
        super.initialize(listener, config);
    }

    @Override
    public Engine onCreateEngine() {
        return new VisualizerEngine();
    }

    protected void onVisibilityChanged(boolean visible) {
    }

    protected void onPause() {
    }

    private final class VisualizerEngine extends AndroidWallpaperEngine {
        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            BaseVisualizerService.this.onVisibilityChanged(visible);
        }

        /**
         * The backend pauses the engine once no engine is visible.
         */
        @Override
        public void onPause() {
            super.onPause();
            BaseVisualizerService.this.onPause();
        }
    }
}
