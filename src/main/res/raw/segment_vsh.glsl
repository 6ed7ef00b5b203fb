uniform mat4 u_mvpMatrix;
attribute vec2 a_position;
attribute vec4 a_colour;
attribute vec2 a_texCoords;
attribute vec2 a_segmentCenter;
attribute float a_startAngle;
attribute float a_sweepAngle;
attribute float a_regionRatio;
varying vec4 v_colour;
varying vec2 v_uv;
varying vec2 v_center;
varying float v_start;
varying float v_sweep;
varying float v_ratio;

void main() {
	v_colour = a_colour;
	v_uv = a_texCoords;
	v_center = a_segmentCenter;
	v_start = a_startAngle;
	v_sweep = a_sweepAngle;
	v_ratio = a_regionRatio;
	gl_Position = u_mvpMatrix * vec4(a_position, 0.0, 1.0);
}
