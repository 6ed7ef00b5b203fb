package ie.ralvolin.game.graphics.drawing.batching;

import ie.ralvolin.game.graphics.shader.ShaderProgram;
import ie.ralvolin.game.graphics.shader.ShaderUniformList;
import ie.ralvolin.game.graphics.texturing.Texture;

/**
 * The Batcher interface is designed to help us reduce the number
 * of OpenGL calls we need to make for batchable objects
 * (for example sprites, particles), by accumulating the vertex
 * and index information before calling a full set of glDraw commands.
 *
 * The DrawBuffer class was designed as a help for this purpose
 * and a Batcher could make use of a DrawBuffer (or use its own)
 * in order to store the required information.
 */
public interface IBatcher {
	/**
	 * Adds the relevant vertex, index, etc information to the
	 * DrawBuffer, if the DrawBuffer is full, then it flushes
	 * the buffer first. Since the object which makes the batch
	 * call may not actually require all of the attributes which
	 * the current drawable is using, (for example a
	 * DrawTransformation only uses vertices), we ask the batcher
	 * to keep track of how many floats are used for each vertex
	 */
	void batch(
					float[] vertices,
					short[] indices,
					int vertexSize,
					Texture texture,
					ShaderProgram shader,
					ShaderUniformList uniforms
	);
	/**
	 * Perform the actual opengl draw calls and clear the buffer
	 */
	void flush();
}
