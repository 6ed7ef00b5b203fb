/*
 * Builds a program from the segment vertex and fragment raw resources, then looks up seven
 * attributes and one 4x4 transform uniform by name and exposes them through getters for drawing
 * code. The locations are looked up once here, and later relinks on a new surface refresh them
 * through the lists that the base program keeps.
 */
package ie.ralvolin.game.graphics.shader;

import ie.ralvolin.game.GameSuite;
import ie.ralvolin.game.R;

public class SegmentShader extends ResourceShaderProgram {

    private static final String CENTER_ATTRIBUTE_NAME = "a_segmentCenter";
    private static final String COLOUR_ATTRIBUTE_NAME = "a_colour";
    private static final String POSITION_ATTRIBUTE_NAME = "a_position";
    
    private static final String REGION_RATIO_ATTRIBUTE_NAME = "a_regionRatio";
    private static final String START_ANGLE_ATTRIBUTE_NAME = "a_startAngle";
    private static final String SWEEP_ANGLE_ATTRIBUTE_NAME = "a_sweepAngle";
    private static final String TRANSFORM_UNIFORM_NAME = "u_mvpMatrix";
    private static final String UV_ATTRIBUTE_NAME = "a_texCoords";

    /**
     * Each third argument is the sum of the second arguments before it: 0, 0+2=2, 2+4=6, 6+2=8,
     * 8+2=10, 10+1=11, 11+1=12. Changing one size therefore means shifting every later value.
     */
    private ShaderAttribute
        position = new ShaderAttribute( POSITION_ATTRIBUTE_NAME, 2, 0 ),
        colour = new ShaderAttribute( COLOUR_ATTRIBUTE_NAME, 4, 2 ),
        texture = new ShaderAttribute( UV_ATTRIBUTE_NAME, 2, 6 ),
        center = new ShaderAttribute( CENTER_ATTRIBUTE_NAME, 2, 8 ),
        start = new ShaderAttribute( START_ANGLE_ATTRIBUTE_NAME, 1, 10 ),
        sweep = new ShaderAttribute( SWEEP_ANGLE_ATTRIBUTE_NAME, 1, 11 ),
        regionRatio = new ShaderAttribute( REGION_RATIO_ATTRIBUTE_NAME, 1, 12 );
    private ShaderUniformMatrix transform = new ShaderUniformMatrix(TRANSFORM_UNIFORM_NAME , ShaderUniformMatrix.Type.FOUR_BY_FOUR);

    public SegmentShader( GameSuite suite ) {
        super( suite , R.raw.segment_vsh, R.raw.segment_fsh );
        try
        {
            // This runs after super() has linked the program, because these fields are only
            // initialised once the superclass constructor returns. A name the linked program lacks
            // or does not use gives -1 and throws.
            setAttributeLocations( position, colour, texture, center, start, sweep, regionRatio );
            setUniformLocation( transform );
        }
        catch( ShaderException e )
        {
            throw new RuntimeException( e );
        }
    }

    public ShaderAttribute getColourAttribute() { return colour; }
    public ShaderAttribute getPositionAttribute() { return position; }
    public ShaderAttribute getUVAttribute() { return texture;}
    public ShaderUniformMatrix getTransformUniform() {
        return transform;
    }
    public ShaderAttribute getCenterAttribute() {
        return center;
    }
    public ShaderAttribute getSweepAngleAttribute() {
        return sweep;
    }
    public ShaderAttribute getStartAngleAttribute() {
        return start;
    }
    public ShaderAttribute getRegionRatioAttribute() {
        return regionRatio;
    }
}
