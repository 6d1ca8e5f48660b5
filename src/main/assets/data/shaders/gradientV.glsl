// One source for two programs: with colorFlag it is a ShapeRenderer shader, with textureFlag a
// SpriteBatch shader. The mirrored pass draws bars standing on 0.4 * height; v_fade makes them
// fainter the higher they reach.
attribute vec4 a_position;
attribute vec4 a_color;
#ifdef textureFlag
attribute vec2 a_texCoord0;
uniform mat4 u_projTrans;
varying vec2 v_texCoords;
#endif
#ifdef colorFlag
uniform mat4 u_projModelView;
#endif
uniform float height;
varying vec4 v_color;
varying float v_fade;

void main() {
    v_color = a_color;
#ifdef textureFlag
    v_color.a = v_color.a * (255.0 / 254.0);
    v_texCoords = a_texCoord0;
    gl_Position = u_projTrans * a_position;
#endif
#ifdef colorFlag
    gl_Position = u_projModelView * a_position;
#endif
    v_fade = 0.6 * clamp(1.0 - (a_position.y - 0.4 * height) / (0.4 * height), 0.0, 1.0);
}
