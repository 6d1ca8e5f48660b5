/*
 * Checks that saving settings through SettingsStore and loading them again gives back an equal
 * object, using Robolectric's application context.
 */
package app.settings

import app.model.ColorTheme
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.evvaro.audiobars.core.PositionSettings

/** What the settings screen, the custom colours screen and the wallpaper read back through the written-out serializers. */
@RunWith(RobolectricTestRunner::class)
class SettingsStoreTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun everyFieldComesBackAsSaved() {
        // Loading first gives the type the store returns. The copy then sets every constructor
        // argument explicitly, including a full ColorTheme and PositionSettings, so any field that
        // save or load drops makes the equality fail.
        val settings = SettingsStore.load(app).copy(34250, 24, 1356, "high",
            ColorTheme(0xFF112233.toInt(), true, 0xFF445566.toInt(), "wall", 3, 0xFFFFFFFF.toInt(), 13755),
            true, 55, true, true, 200, false, 30, true, true,
            PositionSettings(1f, 2f, 3f, 4f, 5f, 6f, 7f, 8f))
        SettingsStore.save(app, settings)
        assertEquals(settings, SettingsStore.load(app))
    }
}
