// WaterShader: the water quad lies on y = 0; v_clip carries its screen position to the fragment.
attribute vec3 a_position;
uniform mat4 u_projViewTrans;
uniform mat4 u_worldTrans;
varying vec4 v_clip;
varying vec2 v_waterCoords;

void main() {
    vec4 position = u_worldTrans * vec4(a_position, 1.0);
    v_waterCoords = position.xz * 0.05;
    v_clip = u_projViewTrans * position;
    gl_Position = v_clip;
}
