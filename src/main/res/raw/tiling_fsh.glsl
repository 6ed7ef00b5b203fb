precision mediump float;
uniform sampler2D u_texture;
varying vec4 v_colour;
varying vec2 v_uv;
varying vec4 v_tile;

// v_uv counts tiles; v_tile is the region's (u, v, width, height) in the texture.
void main() {
	vec2 uv = v_tile.xy + fract(v_uv) * v_tile.zw;
	gl_FragColor = texture2D(u_texture, uv) * v_colour;
}
