/*
 * Marker interface with no methods, implemented by AbstractFFTRenderer.
 */
package ru.evvaro.audiobars.core;

public interface AndroidWallpaperListener {
}
