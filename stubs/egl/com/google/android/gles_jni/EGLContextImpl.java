package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/** Test-host stand-in for the platform's native EGL context (see EGLImpl): it has no GL behind it. */
public class EGLContextImpl extends EGLContext {
  public EGLContextImpl() {
  }

  /** EGL10's EGL_NO_CONTEXT is built with this one. */
  public EGLContextImpl(long handle) {
  }

  @Override
  public GL getGL() {
    return null;
  }
}
