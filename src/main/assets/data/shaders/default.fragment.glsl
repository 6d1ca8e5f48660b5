#ifdef GL_ES
precision mediump float;
#endif
uniform vec4 u_diffuseColor;
varying float v_light;
varying float v_depth;

void main() {
    float fade = v_depth > 0.0 ? 0.5 * clamp(1.0 - v_depth / 3.0, 0.0, 1.0) : 1.0;
    gl_FragColor = vec4(u_diffuseColor.rgb * v_light, u_diffuseColor.a * fade);
}
