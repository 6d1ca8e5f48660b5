package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Test-host stand-in for the platform's native EGL binding, which Robolectric can't load: every call
 * succeeds and hands back plain objects, so the libGDX Android backend can set up its GL surface under
 * Robolectric. No GL context exists behind it; nothing of it ships in the app.
 */
public class EGLImpl implements EGL10 {
  private static final EGLDisplay DISPLAY = new EGLDisplay() { };
  private static final EGLConfig CONFIG = new EGLConfig() { };

  public boolean eglChooseConfig(EGLDisplay display, int[] attribs, EGLConfig[] configs, int size, int[] count) {
    if (configs != null && size > 0) {
      configs[0] = CONFIG;
    }
    count[0] = 1;
    return true;
  }

  public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object pixmap) {
    return true;
  }

  public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attribs) {
    return new EGLContextImpl();
  }

  public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribs) {
    return new EGLSurface() { };
  }

  public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap, int[] attribs) {
    return new EGLSurface() { };
  }

  public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attribs) {
    return new EGLSurface() { };
  }

  public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
    return true;
  }

  public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
    return true;
  }

  public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
    // 8 bits for colours, 16 for depth: what the backend's chooser asks for.
    value[0] = attribute == EGL_DEPTH_SIZE ? 16 : attribute == EGL_STENCIL_SIZE ? 0 : 8;
    return true;
  }

  public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] count) {
    return eglChooseConfig(display, null, configs, size, count);
  }

  public EGLContext eglGetCurrentContext() {
    return EGL_NO_CONTEXT;
  }

  public EGLDisplay eglGetCurrentDisplay() {
    return DISPLAY;
  }

  public EGLSurface eglGetCurrentSurface(int readdraw) {
    return EGL_NO_SURFACE;
  }

  public EGLDisplay eglGetDisplay(Object nativeDisplay) {
    return DISPLAY;
  }

  public int eglGetError() {
    return EGL_SUCCESS;
  }

  public boolean eglInitialize(EGLDisplay display, int[] version) {
    if (version != null) {
      version[0] = 1;
      version[1] = 4;
    }
    return true;
  }

  public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
    return true;
  }

  public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
    return true;
  }

  public String eglQueryString(EGLDisplay display, int name) {
    return "";
  }

  public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
    return true;
  }

  public boolean eglReleaseThread() {
    return true;
  }

  public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
    return true;
  }

  public boolean eglTerminate(EGLDisplay display) {
    return true;
  }

  public boolean eglWaitGL() {
    return true;
  }

  public boolean eglWaitNative(int engine, Object bindTarget) {
    return true;
  }
}
