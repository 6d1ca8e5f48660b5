package ru.evvaro.audiobars.particles

/**
 * Particle theme ids, the modes of ParticleRenderer2D.
 */
object ParticlesIds {
    const val SNOWFALL = 15616
    const val OUTER_SPACE = 55
    const val BUBBLES = 45096
}
