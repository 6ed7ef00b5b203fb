uniform mat4 u_mvpMatrix;
attribute vec2 a_position;
attribute vec4 a_colour;
attribute vec2 a_texCoords;
varying vec4 v_colour;
varying vec2 v_uv;

void main() {
	v_colour = a_colour;
	v_uv = a_texCoords;
	gl_Position = u_mvpMatrix * vec4(a_position, 0.0, 1.0);
}
