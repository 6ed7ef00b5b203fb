precision mediump float;
uniform sampler2D u_texture;
varying vec4 v_colour;
varying vec2 v_uv;

// The glyph atlas is an alpha-only texture.
void main() {
	gl_FragColor = v_colour * texture2D(u_texture, v_uv).a;
}
