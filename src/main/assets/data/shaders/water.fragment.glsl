#ifdef GL_ES
precision mediump float;
#endif
uniform sampler2D u_texture;
uniform sampler2D u_scene;
varying vec4 v_clip;
varying vec2 v_waterCoords;

// The scene is looked up where this fragment lies on screen, mirrored, shifted by the water
// texture's red and green, and tinted with it. The upright 2D scene (flipFlag) is mirrored
// top to bottom; the mirrored camera's 3D scene comes out mirrored left to right.
void main() {
    vec2 screen = v_clip.xy / v_clip.w * 0.5 + 0.5;
#ifdef flipFlag
    screen.y = 1.0 - screen.y;
#else
    screen.x = 1.0 - screen.x;
#endif
    vec4 water = texture2D(u_texture, fract(v_waterCoords));
    vec4 scene = texture2D(u_scene, screen + (water.rg - 0.5) * 0.02);
    gl_FragColor = vec4(mix(scene.rgb, water.rgb, 0.3), 1.0);
}
