/*
 * Collects the vertices and indices of successive batch calls in one DrawBuffer and draws them
 * with a single glDrawElements in flush, using the stored shader, texture, attributes and
 * uniforms. Pending geometry is flushed first when the buffer lacks room, when the vertex size or
 * uniform list changes, or when the context reports a new frame, a clip frame, or a shader or
 * texture other than the stored one.
 */
package ie.ralvolin.game.graphics.drawing.batching;

import android.opengl.GLES20;

import ie.ralvolin.game.GameSuite;
import ie.ralvolin.game.graphics.GraphicsContext;
import ie.ralvolin.game.graphics.drawing.VertexArray;
import ie.ralvolin.game.graphics.drawing.utilities.DrawBuffer;
import ie.ralvolin.game.graphics.geometry.Rectangle;
import ie.ralvolin.game.graphics.shader.ShaderAttribute;
import ie.ralvolin.game.graphics.shader.ShaderProgram;
import ie.ralvolin.game.graphics.shader.ShaderUniformList;
import ie.ralvolin.game.graphics.texturing.Texture;

import java.nio.ShortBuffer;
import java.util.List;

/**
 * Implementation class for IBatcher, stores its own instance
 * of DrawBuffer and so can batch any vertex, index and attribute
 * information as necessary.
 */
public class Batcher implements
		GraphicsContext.ContextChangeListener,
		IBatcher
{

	private GraphicsContext context;
	private DrawBuffer buffer;
	private ShaderProgram shader;
	private List<ShaderAttribute> attributes;
	private Texture texture;

	// Fixed pre-allocated buffer sizes
	private static final int VERTEX_ARRAY_SIZE = 16384;
	private static final int INDEX_ARRAY_SIZE = 3072;

	public Batcher(GraphicsContext context) {
		this.context = context;
		// Registering lets the listener methods below flush pending geometry when the context's
		// state changes.
		this.context.getContextChangePublisher().registerListener(this);
		buffer = new DrawBuffer(
				VERTEX_ARRAY_SIZE,
				INDEX_ARRAY_SIZE,
				1
		);
	}

	@Override
	public void flush() {

		// Nothing to draw without a shader, its attributes and some vertices
		if (shader == null || attributes == null || attributes.size() <= 0 || buffer.getVertexCount() <= 0) {
			return;
		}

		VertexArray vertexBuffer = buffer.toVertexArray();
		ShortBuffer indexBuffer = buffer.toIndexArray();

		if (vertexBuffer.limit() <= 0 ||  shader == null) {
			return;
		}

		getContext().use(getShader());
		getContext().bind(getTexture());

		// Each attribute offset becomes the float position where setAttributePointer starts
		// reading; e.g. a vertex size of 4 gives a 16-byte stride.
		for (int i=0; i < attributes.size(); i++) {
			ShaderAttribute attribute = attributes.get(i);
			// Stride in bytes: floats per vertex times 4 bytes per float
			vertexBuffer.setAttributePointer(
					attribute.getOffset(),
					attribute,
					buffer.getVertexSize() * 4
			);
		}

		for (int i=0; i < uniforms.size(); i++) {
			uniforms.get(i).apply(shader);
		}

		GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexBuffer.limit(), GLES20.GL_UNSIGNED_SHORT, indexBuffer);

		// Attributes are disabled again after drawing so they stay enabled only for this batch's
		// draw.
		for (int i=0; i < attributes.size(); i++) {
			ShaderAttribute attribute = attributes.get(i);
			vertexBuffer.disableAttribute(attribute.getLocation());
		}

		// Emptying the buffer keeps its current vertex size for the next batch.
		buffer.reset(buffer.getVertexSize());
	}

	private ShaderUniformList uniforms;

	@Override
	public void batch(float[] vertices, short[] indices, int vertexSize, Texture texture, ShaderProgram shader, ShaderUniformList uniforms) {

		setShader(shader);

		if (texture != null) {
			setTexture(texture);
		}

		// Geometry already batched is drawn before new data would overflow the buffer or mix
		// vertex sizes; the reset then adopts the new size.
		if (!buffer.canContain(vertices.length, indices.length) || vertexSize != buffer.getVertexSize()) {
			flush();
			buffer.reset(vertexSize);
		}

		setUniforms(uniforms);

		this.attributes = shader.getAttributes();

		buffer.put(vertices, 0, vertices.length, indices, 0, indices.length);
	}


	public void setUniforms(ShaderUniformList uniforms) {

		// Any other list instance flushes first, so pending geometry is drawn with the uniforms it
		// was batched with.
		if (this.uniforms != uniforms ||
				this.uniforms != null && !this.uniforms.equals(uniforms)
				) {
			flush();
		}

		this.uniforms = uniforms;
	}

	public ShaderProgram getShader() {
		return shader;
	}

	public GraphicsContext getContext() {
		return context;
	}

	public void setShader(ShaderProgram shader) {
		// The field is written only after use(), so a shader-change notification raised during
		// that call still compares against the pending batch's shader and flushes it.
		getContext().use(shader);
		this.shader = shader;
	}

	public Texture getTexture() {
		return texture;
	}

	public void setTexture(Texture texture) {
		getContext().bind(texture);
		this.texture = texture;
	}

	@Override
	public void onSurfaceCreated(GraphicsContext context, GameSuite suite) {
	}

	@Override
	public void onClipFrameChange(GraphicsContext context, Rectangle current, Rectangle incoming) {
		flush();
	}

	@Override
	public void onTextureChange(GraphicsContext context, Texture current, Texture incoming) {
		// Only a switch away from the batched texture forces a draw; rebinding the same one does
		// not.
		if (incoming != texture) {
			flush();
		}
	}

	@Override
	public void onShaderChange(GraphicsContext context, ShaderProgram current, ShaderProgram incoming) {
		if (incoming != shader) {
			flush();
		}
	}

	@Override
	public void onFrameChange(GraphicsContext context) {
		flush();
	}
}
