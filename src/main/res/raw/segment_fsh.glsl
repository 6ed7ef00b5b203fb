precision mediump float;
uniform sampler2D u_texture;
varying vec4 v_colour;
varying vec2 v_uv;
varying vec2 v_center;
varying float v_start;
varying float v_sweep;
varying float v_ratio;

// Draws only the sector that starts at v_start (measured from -y, shifted by half a turn) and
// sweeps v_sweep radians around the region's centre.
void main() {
	vec2 d = v_uv - v_center;
	d.y /= v_ratio;
	float a = atan(d.x, -d.y);
	if (mod(a - v_start, 6.2831853) > v_sweep) {
		discard;
	}
	gl_FragColor = texture2D(u_texture, v_uv) * v_colour;
}
