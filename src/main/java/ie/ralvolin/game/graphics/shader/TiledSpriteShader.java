/*
 * Builds a shader program from two raw resources and describes the vertex layout its drawing code
 * fills: position, colour, texture coordinates and a tile rectangle, plus one 4x4 transform
 * uniform. The component counts 2, 4, 2 and 4 add up to VERTEX_SIZE, and each third constructor
 * argument is the running total of the counts before it (0, 2, 6, 8). The constructor resolves
 * every location at once and turns a ShaderException into an unchecked RuntimeException. The
 * getters hand out these same objects so callers bind buffers and the matrix against resolved
 * locations.
 */
package ie.ralvolin.game.graphics.shader;

import ie.ralvolin.game.GameSuite;
import ie.ralvolin.game.R;

public class TiledSpriteShader extends ResourceShaderProgram
{
    /**
     * Equals 2 + 4 + 2 + 4, the sizes of the four attributes below, so it has to change whenever
     * one of them does.
     */
    public static final int VERTEX_SIZE = 12;

    private static final String POSITION_ATTRIBUTE_NAME = "a_position";
    private static final String UV_ATTRIBUTE_NAME = "a_texCoords";
    private static final String COLOUR_ATTRIBUTE_NAME = "a_colour";
    private static final String TILE_RECT_ATTRIBUTE = "a_tileRect";
    private static final String TRANSFORM_UNIFORM_NAME = "u_mvpMatrix";

    private ShaderAttribute position;
    private ShaderAttribute colour;
    private ShaderAttribute texture;
    private ShaderAttribute tileRect;
    private ShaderUniformMatrix transform;

    public TiledSpriteShader(GameSuite game)
    {
        super(game, R.raw.tiling_vsh, R.raw.tiling_fsh);
        position = new ShaderAttribute(POSITION_ATTRIBUTE_NAME, 2, 0);
        colour = new ShaderAttribute(COLOUR_ATTRIBUTE_NAME, 4, 2);
        texture = new ShaderAttribute(UV_ATTRIBUTE_NAME, 2, 6);
        tileRect = new ShaderAttribute(TILE_RECT_ATTRIBUTE, 4, 8);
        transform = new ShaderUniformMatrix(TRANSFORM_UNIFORM_NAME, ShaderUniformMatrix.Type.FOUR_BY_FOUR);

        try {
            // Locations are looked up once here, so a name missing from the shader sources makes
            // construction itself fail rather than a later draw.
            setAttributeLocations(position, colour, texture, tileRect);
            setUniformLocations(transform);
        }
        catch (ShaderException e)
        {
            throw new RuntimeException(e);
        }
    }

    public ShaderAttribute getColourAttribute()
    {
        return colour;
    }


    public ShaderAttribute getPositionAttribute()
    {
        return position;
    }

    public ShaderAttribute getUVAttribute()
    {
        return texture;
    }

    public ShaderAttribute getTileRectAttribute()
    {
        return tileRect;
    }

    public ShaderUniformMatrix getTransformUniform()
    {
        return transform;
    }
}
