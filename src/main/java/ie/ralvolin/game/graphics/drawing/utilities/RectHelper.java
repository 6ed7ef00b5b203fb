/*
 * Builds one quad at a time for four shader kinds (solid colour, sprite, tiled sprite, arc
 * segment) and hands it to a batcher. Each drawing method fills a shared static scratch array:
 * rectangle places four corner positions and six indices through quad, which also applies the
 * transform, then VertexHelper writes colour, UVs and any extra per-vertex values at offsets taken
 * from the shader's attributes, and the batcher finally receives the arrays with the shader's
 * uniforms. The scratch arrays are overwritten by the next call of the same kind, so concurrent
 * calls would corrupt each other's data.
 */
package ie.ralvolin.game.graphics.drawing.utilities;

import ie.ralvolin.game.graphics.drawing.batching.IBatcher;
import ie.ralvolin.game.graphics.geometry.Matrix3;
import ie.ralvolin.game.graphics.shader.SegmentShader;
import ie.ralvolin.game.graphics.shader.SolidShader;
import ie.ralvolin.game.graphics.shader.SpriteShader;
import ie.ralvolin.game.graphics.shader.TiledSpriteShader;
import ie.ralvolin.game.graphics.texturing.TextureRegion;

public class RectHelper {

    public static final String TAG = "Rect Helper";

    //sprite
    private static final int SPRITE_VERTEX_COUNT = 4;
    /**
     * Floats per sprite vertex; where each attribute sits inside them comes from the shader's
     * attribute offsets, not from this class.
     */
    private static final int SPRITE_VERTEX_SIZE = 8;

    //tiled sprite
    private static final int TILED_SPRITE_VERTEX_COUNT = 4;
    private static final int TILED_SPRITE_ATTRIBUTE_COUNT = 4;
    /**
     * Four more floats than a sprite vertex, matching TILED_SPRITE_ATTRIBUTE_COUNT.
     */
    private static final int TILED_SPRITE_VERTEX_SIZE = 12;

    //segment sprite
    private static final int SEGMENT_SPRITE_VERTEX_COUNT = 4;
    private static final int SEGMENT_SPRITE_ATTRIBUTE_COUNT = 5;
    /**
     * Five more floats than a sprite vertex, matching SEGMENT_SPRITE_ATTRIBUTE_COUNT.
     */
    private static final int SEGMENT_SPRITE_VERTEX_SIZE = 13;

    //solid
    private static final int SOLID_VERTEX_COUNT = 4;
    private static final int SOLID_VERTEX_SIZE = 6;

    //index count
    private static final int QUAD_INDEX_COUNT = 6;

    //vertices
    private static final float[] solidVertices = new float[SOLID_VERTEX_COUNT * SOLID_VERTEX_SIZE]; //24
    private static final float[] spriteVertices = new float[SPRITE_VERTEX_COUNT * SPRITE_VERTEX_SIZE]; //32
    private static final float[] tiledSpriteVertices = new float[TILED_SPRITE_VERTEX_COUNT * TILED_SPRITE_VERTEX_SIZE]; //48
    private static final float[] segmentVertices = new float[SEGMENT_SPRITE_VERTEX_COUNT * SEGMENT_SPRITE_VERTEX_SIZE]; //52

    //extra per-vertex shader attributes
    private static final float[] tiledSpriteAttributes = new float[TILED_SPRITE_ATTRIBUTE_COUNT];
    /**
     * Values shared by all four vertices of a quad; refilled at the start of each segment or
     * tiledSprite call.
     */
    private static final float[] segmentAttributes = new float[SEGMENT_SPRITE_ATTRIBUTE_COUNT];

    //indices
    private static short[] indices = new short[QUAD_INDEX_COUNT];

    public static void sprite(IBatcher batcher, Matrix3 transformation,
                              SpriteShader shader,
                              TextureRegion spriteSheet,
                              int colour,
                              float cx, float cy, float width, float height) {

        // Writes positions and rewrites the shared indices as 0 to 3, local to this quad; because
        // quad resets them on every call, in-place rebasing such as DrawBuffer.put performs never
        // carries over to the next shape.
        rectangle(spriteVertices, indices, shader.getPositionAttribute().getOffset(), SPRITE_VERTEX_SIZE,
                transformation,
                cx, cy,
                width, height);

        VertexHelper.colour(spriteVertices, colour,
                shader.getColourAttribute().getOffset(),
                SPRITE_VERTEX_SIZE,
                SPRITE_VERTEX_COUNT);


        VertexHelper.texture(spriteVertices, spriteSheet,
                shader.getUVAttribute().getOffset(),
                SPRITE_VERTEX_SIZE,
                SPRITE_VERTEX_COUNT);

        batcher.batch(spriteVertices, indices,
                SPRITE_VERTEX_SIZE,
                spriteSheet.texture,
                shader,
                shader.getUniforms());
    }

    public static void solid(IBatcher batcher, Matrix3 transformation,
                             SolidShader shader,
                             int colour,
                             float cx, float cy, float width, float height) {

        RectHelper.rectangle(solidVertices, indices, shader.getPositionAttribute().getOffset(), SOLID_VERTEX_SIZE,
                transformation,
                cx, cy,
                width, height);

        VertexHelper.colour(solidVertices, colour,
                shader.getColourAttribute().getOffset(),
                SOLID_VERTEX_SIZE,
                SOLID_VERTEX_COUNT);

        // A solid quad gets no UVs, so no texture is passed.
        batcher.batch(solidVertices, indices,
                SOLID_VERTEX_SIZE,
                null,
                shader,
                shader.getUniforms());
    }

    public static void segment(IBatcher batcher, Matrix3 transformation,
                               SegmentShader shader,
                               TextureRegion spriteSheet,
                               int colour,
                               float cx, float cy,
                               float width, float height,
                               float start, float sweepAngle) {
        // Centre of the region in UV space: u from 0.25 to 0.75 gives 0.5.
        segmentAttributes[0] = spriteSheet.u1 + (spriteSheet.u2 - spriteSheet.u1) / 2;
        segmentAttributes[1] = spriteSheet.v1 + (spriteSheet.v2 - spriteSheet.v1) / 2;
        // Start angle in radians, shifted by pi: a start of 90 degrees gives pi/2 - pi = -pi/2.
        segmentAttributes[2] = (float)(Math.toRadians(start) - Math.PI);
        segmentAttributes[3] = (float)Math.toRadians(sweepAngle);
        // Height-to-width ratio of the region in UV units; a region with u1 equal to u2 makes this
        // float division yield Infinity or NaN rather than throw.
        segmentAttributes[4] = (spriteSheet.v2 - spriteSheet.v1) / (spriteSheet.u2 - spriteSheet.u1);

        RectHelper.rectangle(segmentVertices, indices, shader.getPositionAttribute().getOffset(), SEGMENT_SPRITE_VERTEX_SIZE,
                transformation,
                cx, cy,
                width, height);

        VertexHelper.colour(segmentVertices, colour,
                shader.getColourAttribute().getOffset(),
                SEGMENT_SPRITE_VERTEX_SIZE,
                SEGMENT_SPRITE_VERTEX_COUNT);

        VertexHelper.texture(segmentVertices, spriteSheet,
                shader.getUVAttribute().getOffset(),
                SEGMENT_SPRITE_VERTEX_SIZE,
                SEGMENT_SPRITE_VERTEX_COUNT);

        // Passes the five shared values with the centre attribute's offset, using the same stride
        // and vertex count as the colour and UV calls.
        VertexHelper.apply(segmentVertices, segmentAttributes,
                shader.getCenterAttribute().getOffset(),
                SEGMENT_SPRITE_VERTEX_SIZE,
                SEGMENT_SPRITE_VERTEX_COUNT
        );


        batcher.batch(segmentVertices, indices,
                SEGMENT_SPRITE_VERTEX_SIZE,
                spriteSheet.texture,
                shader,
                shader.getUniforms());
    }

    public static void tiledSprite(IBatcher batcher, Matrix3 transformation,
                                   TiledSpriteShader shader,
                                   TextureRegion spriteSheet,
                                   int colour,
                                   float cx, float cy,
                                   float width, float height,
                                   float xTiles, float yTiles)
    {
        // The region's real bounds are saved because its fields are overwritten below and must be
        // put back before batching.
        float u1 = spriteSheet.u1;
        float v1 = spriteSheet.v1;
        float u2 = spriteSheet.u2;
        float v2 = spriteSheet.v2;

        // Tile rectangle stored as origin plus size: a region spanning u 0.5 to 0.75 stores 0.5
        // and 0.25.
        tiledSpriteAttributes[0] = u1;
        tiledSpriteAttributes[1] = v1;
        tiledSpriteAttributes[2] = u2 - u1;
        tiledSpriteAttributes[3] = v2 - v1;

        // Temporarily makes the region span 0..xTiles and 0..yTiles so VertexHelper.texture emits
        // tile-space coordinates; with xTiles 3 the u coordinate runs 0 to 3 across the quad. The
        // TextureRegion object itself is changed, so other code reading it during this call sees
        // these values, and an exception before the restore leaves them in place.
        spriteSheet.u1 = 0.0f;
        spriteSheet.v1 = 0.0f;
        spriteSheet.u2 = xTiles;
        spriteSheet.v2 = yTiles;

        RectHelper.rectangle(tiledSpriteVertices, indices, shader.getPositionAttribute().getOffset(), TILED_SPRITE_VERTEX_SIZE,
                transformation,
                cx, cy,
                width, height);

        VertexHelper.colour(tiledSpriteVertices, colour,
                shader.getColourAttribute().getOffset(),
                TILED_SPRITE_VERTEX_SIZE,
                TILED_SPRITE_VERTEX_COUNT);

        VertexHelper.texture(tiledSpriteVertices, spriteSheet,
                shader.getUVAttribute().getOffset(),
                TILED_SPRITE_VERTEX_SIZE,
                TILED_SPRITE_VERTEX_COUNT);

        VertexHelper.apply(tiledSpriteVertices, tiledSpriteAttributes,
                shader.getTileRectAttribute().getOffset(),
                TILED_SPRITE_VERTEX_SIZE,
                TILED_SPRITE_VERTEX_COUNT);

        // Restored before batching so the batcher and later callers see the original region.
        spriteSheet.u1 = u1;
        spriteSheet.v1 = v1;
        spriteSheet.u2 = u2;
        spriteSheet.v2 = v2;

        batcher.batch(tiledSpriteVertices, indices,
                TILED_SPRITE_VERTEX_SIZE,
                spriteSheet.texture,
                shader,
                shader.getUniforms());
    }

    public static void rectangle(float[] vertices, short[] indices,
                                 int attributeOffset, int vertexSize,
                                 Matrix3 transformation,
                                 float cx, float cy, float width, float height) {

        // Corners go top-left, top-right, bottom-right, bottom-left in a y-up space: cx 10, cy 5,
        // width 4, height 2 gives (8,6), (12,6), (12,4), (8,4). A negative width or height mirrors
        // the corners and reverses the winding.
        float halfWidth = width/2;
        float halfHeight = height/2;

        RectHelper.quad(vertices, indices,
                attributeOffset, vertexSize, transformation,
                cx-halfWidth, cy+halfHeight,
                cx+halfWidth, cy+halfHeight,
                cx+halfWidth, cy-halfHeight,
                cx-halfWidth, cy-halfHeight);
    }

    //outputs a Clockwise quad to the vertex/index array and transforms it with the given matrix
    public static void quad(float[] vertices, short[] indices,
                            int attributeOffset, int vertexSize,
                            Matrix3 transformation,
                            float ax, float ay,
                            float bx, float by,
                            float cx, float cy,
                            float dx, float dy) {
        int index = 0;

        // Requires room for four full vertices past the start offset: vertexSize 8 with offset 0
        // needs 32 floats.
        if(vertices.length < vertexSize * 4 + attributeOffset)
            throw new IllegalArgumentException("Vertex Array Insufficient Capacity");

        if(indices.length < QUAD_INDEX_COUNT)
            throw new IllegalArgumentException("Index Array Insufficient Capacity");

        // Two triangles sharing the diagonal from corner 0 to corner 2: (0,1,2) and (2,3,0).
        indices[index++] = 0;
        indices[index++] = 1;
        indices[index++] = 2;
        indices[index++] = 2;
        indices[index++] = 3;
        indices[index++] = 0;

        // Only the two floats at the position offset of each vertex are set; the rest of each
        // vertex slot keeps whatever it held.
        int offset = attributeOffset;
        vertices[offset] = ax;
        vertices[offset + 1] = ay;
        offset += vertexSize;
        vertices[offset] = bx;
        vertices[offset + 1] = by;
        offset += vertexSize;
        vertices[offset] = cx;
        vertices[offset + 1] = cy;
        offset += vertexSize;
        vertices[offset] = dx;
        vertices[offset + 1] = dy;

        // The transform runs only after all four corners are placed, with the position offset as
        // start, vertexSize as stride and a count of 4.
        transformation.mult(vertices, attributeOffset, vertexSize, 4);

    }
}
