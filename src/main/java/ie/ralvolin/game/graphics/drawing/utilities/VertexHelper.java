/*
 * Static helpers that fill interleaved float vertex arrays in place, where each vertex spans width
 * floats and an attribute begins offset floats into it.
 */
package ie.ralvolin.game.graphics.drawing.utilities;

import ie.ralvolin.game.graphics.texturing.TextureRegion;

public class VertexHelper {

	/**
	 * Unpacks an ARGB int, with alpha in bits 24-31 and red in 16-23, into 0-to-1 floats written
	 * as r, g, b, a per vertex; for example, 0xFF800000 gives r = 128/255 ≈ 0.502 and a = 1.
	 */
	public static void colour(float[] vertices, int colour, int offset, int width, int count) {
		float r = ((colour >> 16) & 0xff) / 255.0f;
		float g = ((colour >> 8) & 0xff) / 255.0f;
		float b = (colour  & 0xff) / 255.0f;
		float a = ((colour >> 24) & 0xff) / 255.0f;
		for(int i = offset; i < (count * width) + offset; i+=width) {
			vertices[i] = r;
			vertices[i + 1] = g;
			vertices[i + 2] = b;
			vertices[i + 3] = a;
		}
	}

	/**
	 * Writes the quad's corners as (u1,v1), (u2,v1), (u2,v2), (u1,v2) for each group of four
	 * vertices. A count that is not a multiple of 4 still writes whole quads; for example, count 5
	 * fills 8 vertices.
	 */
	public static void texture(float[] vertices, TextureRegion region, int offset, int width, int count) {
		for(int i = 0; i < count; i += 4) {
			vertices[offset] = region.u1;
			vertices[offset + 1] = region.v1;
			offset += width;
			vertices[offset] = region.u2;
			vertices[offset + 1] = region.v1;
			offset += width;
			vertices[offset] = region.u2;
			vertices[offset + 1] = region.v2;
			offset += width;					
			vertices[offset] = region.u1;
			vertices[offset + 1] = region.v2;
			offset += width;
		}
	}
	
	/**
	 * Same quad walk, with all four UV pairs given explicitly.
	 */
	public static void texture(float[] vertices, float u1, float v1, float u2, float v2, float u3, float v3, float u4, float v4, int offset, int width, int count) {
		for(int i = 0; i < count; i += 4) {
			vertices[offset] = u1;
			vertices[offset + 1] = v1;
			offset += width;
			vertices[offset] = u2;
			vertices[offset + 1] = v2;
			offset += width;
			vertices[offset] = u3;
			vertices[offset + 1] = v3;
			offset += width;					
			vertices[offset] = u4;
			vertices[offset + 1] = v4;
			offset += width;
		}
	}
	
	/**
	 * Copies the whole attributes array into each vertex at offset; entries beyond width minus
	 * offset run into the next vertex's floats.
	 */
	public static void apply(float[] vertices, float[] attributes, int offset, int width, int count) {
		for(int i = offset; i < (count * width) + offset; i+=width) {
			System.arraycopy(attributes, 0, vertices, i, attributes.length);
		}
	}
}
