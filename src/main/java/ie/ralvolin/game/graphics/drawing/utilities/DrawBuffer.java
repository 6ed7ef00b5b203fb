/*
 * Collects interleaved float vertex data and short indices from successive put calls into
 * fixed-size arrays, then copies the filled part into a VertexArray and a ShortBuffer for drawing.
 * The two offsets count filled slots (floats and shorts), and vertexSize turns the float offset
 * into whole vertices. reset rewinds both offsets and both output buffers and may switch the
 * vertex layout between batches.
 */
package ie.ralvolin.game.graphics.drawing.utilities;

import ie.ralvolin.game.graphics.drawing.VertexArray;

import java.nio.Buffer;
import java.nio.ShortBuffer;

public class DrawBuffer {

    /**
     * Floats per vertex; every vertex-count method divides by it, so it must be non-zero.
     */
    public int vertexSize;

    public float[] vertexBuffer;
    public int vertexBufferOffset;

    public short[] indexBuffer;
    public int indexBufferOffset;

    private VertexArray vertexArray;
    private ShortBuffer indexArray;

    public DrawBuffer(int vertexBufferInitialAttributeCapacity,
                      int indexBufferInitialCapacity,
                      int vertexAttributeCountPerVertex)
    {

        this.vertexSize = vertexAttributeCountPerVertex;

        vertexBuffer = new float[vertexBufferInitialAttributeCapacity];
        vertexBufferOffset = 0;

        indexBuffer = new short[indexBufferInitialCapacity];
        indexBufferOffset = 0;

        vertexArray = new VertexArray(vertexBufferInitialAttributeCapacity);
        indexArray = ShortBuffer.allocate(indexBufferInitialCapacity);

    }

    public int getVertexCapacity() {
        // Integer division drops a partial vertex: 100 floats at 8 per vertex gives 12.
        return vertexBuffer.length / vertexSize;
    }

    public int getIndexCapacity() {
        return indexBuffer.length;
    }

    public int getVertexSize() {return vertexSize;}

    public boolean canContain(int vertices, int indices) {
        return (vertexBuffer.length - vertexBufferOffset >= vertices) &&
                (indexBuffer.length - indexBufferOffset >= indices);
    }

    public void reset(int newVertexSize) {
        vertexBufferOffset = 0;
        indexBufferOffset = 0;

        vertexArray.clear();
        ((Buffer) indexArray).clear();

        vertexSize = newVertexSize;
    }

    public void put(float[] newVertices, int newVertexOffset, int newVertexCount, short[] newIndices, int newIndexOffset, int newIndexCount) {
        // New indices are local to their shape and are shifted by the vertices already stored:
        // with vertexSize 8 and 32 floats filled, 0,1,2 become 4,5,6. This rewrites the caller's
        // array, and the compound add narrows back to short, wrapping past 32767.
        int vertexCount = vertexBufferOffset / vertexSize;

        for (int i = newIndexOffset; i < newIndexOffset + newIndexCount; i++) {
            newIndices[i] += vertexCount;
        }

        // newVertexCount is a float count; no capacity check runs here, so overflowing input
        // throws from arraycopy after the indices were already shifted.
        System.arraycopy(newVertices, newVertexOffset, vertexBuffer, vertexBufferOffset, newVertexCount);
        System.arraycopy(newIndices, newIndexOffset, indexBuffer, indexBufferOffset, newIndexCount);

        vertexBufferOffset += newVertexCount;
        indexBufferOffset += newIndexCount;
    }

    public int getVertexCount() {
        return vertexBufferOffset / vertexSize;
    }

    public VertexArray toVertexArray() {
        vertexArray.clear();

        vertexArray.put(vertexBuffer, 0, vertexBufferOffset);
        // Flipping limits the reader to the floats put so far, starting from zero.
        vertexArray.flip();

        return vertexArray;
    }

    public ShortBuffer toIndexArray() {
        ((Buffer) indexArray).clear();

        indexArray.put(indexBuffer, 0, indexBufferOffset);
        ((Buffer) indexArray).flip();

        return indexArray;
    }

}
