uniform mat4 u_mvpMatrix;
attribute vec2 a_position;
attribute vec4 a_colour;
varying vec4 v_colour;

void main() {
	v_colour = a_colour;
	gl_Position = u_mvpMatrix * vec4(a_position, 0.0, 1.0);
}
