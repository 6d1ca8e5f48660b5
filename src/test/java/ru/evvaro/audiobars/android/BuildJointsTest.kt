/*
 * Starts the application and MainActivity under Robolectric. It checks the Application class, the
 * settings fragment placed in R.id.settings, and one string lookup by numeric resource id.
 */
package ru.evvaro.audiobars.android

import app.adapters.VisualizerSettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.evvaro.audiobars.android.ui.MainActivity

/** The build's joints: the manifest's Application class and the launcher start with the app's resources. */
@RunWith(RobolectricTestRunner::class)
class BuildJointsTest {
    @Test
    fun appAndMainActivityStartWithTheAppsResources() {
        assertTrue(RuntimeEnvironment.getApplication() is App)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(activity.fragmentManager.findFragmentById(R.id.settings) is VisualizerSettingsFragment)
        // The id is a literal, so this passes only while the build gives this string that exact
        // numeric id.
        assertEquals("pref_wp_color_extra2", activity.getString(2131558495))
    }
}
