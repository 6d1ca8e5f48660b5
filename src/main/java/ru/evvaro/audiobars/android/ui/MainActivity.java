/*
 * Shows the main layout and fills its settings container with a VisualizerSettingsFragment through
 * the framework fragment manager.
 */
package ru.evvaro.audiobars.android.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ru.evvaro.audiobars.android.R;

import app.adapters.VisualizerSettingsFragment;

public final class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // replace swaps out any fragment already in the container, so recreating the activity
        // still leaves a single copy.
        getFragmentManager().beginTransaction().replace(R.id.settings, new VisualizerSettingsFragment()).commit();
    }
}
