// Stand-in for com.bitfire.utils.ShaderLoader of libgdx-contribs (not served by the registries): only BasePath, the
// asset folder that library read its shaders from. The gdx-vfx effects behind the stand-ins carry their own shaders.
package com.bitfire.utils;

public final class ShaderLoader {
    public static String BasePath = "";
}
