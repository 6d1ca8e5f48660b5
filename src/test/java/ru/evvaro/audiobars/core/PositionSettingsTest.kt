/*
 * Checks that PositionSettings goes through kotlinx JSON with its generated serializer, writing
 * only fields that differ from defaults and restoring the defaults when reading.
 */
package ru.evvaro.audiobars.core

import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test

class PositionSettingsTest {
    @Suppress("UNCHECKED_CAST")
    private val serializer = PositionSettings.`$serializer`.INSTANCE as KSerializer<PositionSettings>

    // Values equal to UiRenderer's defaults are left out when stored and come back from them
    @Test
    fun storedWithoutDefaultsAndReadBackWithThem() {
        assertEquals("{}", Json.encodeToString(serializer, PositionSettings()))
        val moved = PositionSettings().apply { orthoZoom = 2f; perspectiveRotation = 30f }
        val text = Json.encodeToString(serializer, moved)
        assertEquals("""{"orthoZoom":2.0,"perspectiveRotation":30.0}""", text)
        // The decoded object equals the original, so the omitted fields came back as defaults.
        assertEquals(moved, Json.decodeFromString(serializer, text))
        // An empty object decodes to the all-defaults instance, whose fourth value is 1.
        assertEquals(PositionSettings(0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f), Json.decodeFromString(serializer, "{}"))
    }
}
