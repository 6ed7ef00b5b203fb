/*
 * Loads the sprite vertex and fragment raw resources into a program with position, colour and
 * texture-coordinate attributes plus a 4x4 transform uniform, and exposes each one through a
 * getter.
 */
package ie.ralvolin.game.graphics.shader;

import ie.ralvolin.game.GameSuite;
import ie.ralvolin.game.R;

public class SpriteShader extends ResourceShaderProgram
{
    private static final String COLOUR_ATTRIBUTE_NAME = "a_colour";
    private static final String POSITION_ATTRIBUTE_NAME = "a_position";
    private static final String TRANSFORM_UNIFORM_NAME = "u_mvpMatrix";
    private static final String UV_ATTRIBUTE_NAME = "a_texCoords";

    /**
     * The third arguments run 0, 2, 6. Each is the sum of the earlier second arguments, so
     * resizing one attribute shifts the values after it.
     */
    private ShaderAttribute
        position = new ShaderAttribute( POSITION_ATTRIBUTE_NAME, 2, 0 ),
        colour = new ShaderAttribute( COLOUR_ATTRIBUTE_NAME, 4, 2 ),
        texture = new ShaderAttribute( UV_ATTRIBUTE_NAME, 2, 6 );
    private ShaderUniformMatrix transform = new ShaderUniformMatrix(TRANSFORM_UNIFORM_NAME , ShaderUniformMatrix.Type.FOUR_BY_FOUR);

    public SpriteShader( GameSuite suite ) {
        super( suite , R.raw.sprite_vsh, R.raw.sprite_fsh );

        try
        {
            // This runs after the superclass constructor has linked the program. A name the
            // program does not expose throws, and construction fails with a RuntimeException.
            setAttributeLocations( position, colour, texture );
            setUniformLocation(transform);
        }
        catch( ShaderException e )
        {
            throw new RuntimeException( e );
        }
    }

    public ShaderAttribute getColourAttribute() { return colour; }
    public ShaderAttribute getPositionAttribute() { return position; }
    public ShaderAttribute getUVAttribute() { return texture; }
    public ShaderUniformMatrix getTransformUniform() {
        return transform;
    }
}
