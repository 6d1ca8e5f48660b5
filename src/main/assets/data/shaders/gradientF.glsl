#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying float v_fade;
#ifdef textureFlag
uniform sampler2D u_texture;
varying vec2 v_texCoords;
#endif

void main() {
#ifdef textureFlag
    vec4 color = v_color * texture2D(u_texture, v_texCoords);
#else
    vec4 color = v_color;
#endif
    gl_FragColor = vec4(color.rgb, color.a * v_fade);
}
