package ie.ralvolin.game.graphics.drawing;

import android.opengl.GLES20;
import android.opengl.GLU;

import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.graphics.shader.ShaderAttribute;

import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper for a float array buffer, and convenient
 * methods for adding it to the current opengl context
 * state.
 */
public class VertexArray {

	// Used for keeping track of different attributes held within this array
	private List<Attribute> attributes = new ArrayList<Attribute>();
	/**
	 * glVertexAttribPointer with a client buffer needs a direct buffer in native byte order.
	 */
	private final FloatBuffer buffer;

	public VertexArray(int capacity) {
		// Capacity is counted in floats, not bytes.
		buffer = ByteBuffer.allocateDirect(capacity * 4) // 4 bytes per float, since a float is 32 bits = 4 bytes
				.order(ByteOrder.nativeOrder()) // Use native byte order
				.asFloatBuffer();
	}
	
	/**
	 * Create a new vertex array from an array of Float values
	 * @param values Array of values
	 */
	public VertexArray(float[] values) {
		// Position is left after the last value; setAttributePointer sets the position itself
		// before use.
		buffer = ByteBuffer.allocateDirect(values.length * 4) // 4 bytes per float, since a float is 32 bits = 4 bytes
				.order(ByteOrder.nativeOrder()) // Use native byte order
				.asFloatBuffer()
				.put(values);
	}
	
	/**
	 * Put values into the underlying FloatBuffer
	 * @param values Array of values
	 */
	public void put(float[] values) throws BufferOverflowException {
		
		// Only the length against the limit is checked here; FloatBuffer.put still throws
		// BufferOverflowException when fewer slots remain after the current position.
		if (values.length > buffer.limit()) {
			throw new BufferOverflowException();
		}

		buffer.put(values);
	}

	public void put(float[] values, int offset, int length) throws BufferOverflowException {

		if (length > buffer.limit()) {
			throw new BufferOverflowException();
		}

		buffer.put(values, offset, length);
	}

	public void setAttributePointer(int dataOffset, ShaderAttribute attribute, int stride) {
		setAttributePointer(dataOffset, attribute.getLocation(), attribute.getSize(), stride);
	}

	/**
	 * Pass these vertex array values to the specified attribute location
	 * configuring them to be size number of components per vertex.
	 * 
	 * @param dataOffset
	 * @param location
	 * @param size
	 * @param stride
	 */
	public void setAttributePointer (int dataOffset, int location, int size, int stride) {
		((Buffer) buffer).position(dataOffset); // Start at dataOffset
		// GL reads from the buffer's current position, so dataOffset is in floats while stride is
		// in bytes. GL keeps this pointer until the draw call, so the data must stay unchanged
		// until then.
		GLES20.glVertexAttribPointer(location, size, GLES20.GL_FLOAT, false, stride, buffer);
		GLES20.glEnableVertexAttribArray(location);
		// One glGetError call reports a single error flag after both calls.
		int error = GLES20.glGetError();
		if (error != 0) {
			Logger.error("Vertex Array", "Attribute Pointer Call resulted in error " + GLU.gluErrorString(error));
		}
		((Buffer) buffer).position(0); // Go back to beginning for next time
	}

	public void disableAttribute (int location) {
		GLES20.glDisableVertexAttribArray(location);
	}

	/**
	 * Resets position to 0 and limit to capacity; the stored values remain.
	 */
	public VertexArray clear() {
		((Buffer) buffer).clear();
		return this;
	}
	
	/**
	 * Call after writing so the limit marks the end of the written data and the position returns
	 * to 0.
	 */
	public void flip() {
		((Buffer) buffer).flip();
	}

	public int limit() {

		return buffer.limit();
	}


	public int position() {

		return buffer.position();
	}

	public int capacity() {
		return buffer.capacity();
	}

	/**
	 * Used to keep track of different attributes
	 * and their layout in a buffer.
	 */
	public static class Attribute {

		/**
		 * Location of the attribute in a shader program
		 */
		int location;

		/**
		 * How many floats in the attribute
		 */
		int size;

		/**
		 * How many bytes between occurrences of this attribute
		 */
		int stride;
	}
}
