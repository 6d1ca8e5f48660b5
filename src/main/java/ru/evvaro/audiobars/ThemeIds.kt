package ru.evvaro.audiobars

/**
 * Visualizer type ids as WaveRenderer.selectRenderer maps them to renderers.
 */
object ThemeIds {
    const val FLAT_SOLID_2D = 2456
    const val TEXTURED_SOLID_2D = 9872
    const val CIRCLE_BARS_3D = 405
    const val SOUND_WALL = 34250
}
