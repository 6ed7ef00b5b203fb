/*
 * Loads the solid vertex and fragment raw resources into a program with a position attribute, a
 * colour attribute and a 4x4 transform uniform, and exposes each one through a getter.
 */
package ie.ralvolin.game.graphics.shader;

import ie.ralvolin.game.GameSuite;
import ie.ralvolin.game.R;

public class SolidShader extends ResourceShaderProgram {
    private static final String COLOUR_ATTRIBUTE_NAME = "a_colour";
    private static final String POSITION_ATTRIBUTE_NAME = "a_position";
    private static final String TRANSFORM_UNIFORM_NAME = "u_mvpMatrix";
    private ShaderAttribute
            position = new ShaderAttribute(POSITION_ATTRIBUTE_NAME , 2 , 0 ),
            colour = new ShaderAttribute( COLOUR_ATTRIBUTE_NAME,4,2 );
    private ShaderUniformMatrix transform = new ShaderUniformMatrix( TRANSFORM_UNIFORM_NAME , ShaderUniformMatrix.Type.FOUR_BY_FOUR);

    public SolidShader( GameSuite suite ) {
        super( suite , R.raw.solid_vsh, R.raw.solid_fsh );
        try
        {
            // Both attributes and the uniform must be active in the linked program. A missing one
            // throws ShaderException, which is rethrown unchecked so construction fails.
            setAttributeLocations(position, colour);
            setUniformLocation(transform);
        }
        catch( ShaderException e )
        {
            throw new RuntimeException( e );
        }
    }

    public  ShaderAttribute getColourAttribute()
    {
        return colour;
    }

    public ShaderAttribute getPositionAttribute()
    {
        return position;
    }

    public ShaderUniformMatrix getTransformUniform() { return transform; }
}
