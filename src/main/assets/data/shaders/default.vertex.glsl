// Model shader for ExtShaderProvider's batch mode (the gradient pass of 3D models): lit by one
// fixed light, and the part of a model below y = 0 fades out as a reflection.
attribute vec3 a_position;
attribute vec3 a_normal;
uniform mat4 u_projViewTrans;
uniform mat4 u_worldTrans;
varying float v_light;
varying float v_depth;

void main() {
    vec4 position = u_worldTrans * vec4(a_position, 1.0);
    vec3 normal = normalize((u_worldTrans * vec4(a_normal, 0.0)).xyz);
    v_light = 0.4 + 0.6 * max(0.0, dot(normal, normalize(vec3(0.5, 0.8, 0.0))));
    v_depth = -position.y;
    gl_Position = u_projViewTrans * position;
}
