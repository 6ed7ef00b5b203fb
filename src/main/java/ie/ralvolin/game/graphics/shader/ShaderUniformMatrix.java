/*
 * Holds a fixed-size float array for a square matrix uniform and uploads it as one matrix in
 * apply. The Type fixes both the array length and which GL upload call is used.
 */
package ie.ralvolin.game.graphics.shader;

import android.opengl.GLES20;

import java.util.Arrays;

/**
 * A square matrix uniform of fixed size, uploaded with the matching glUniformMatrix call.
 */
public class ShaderUniformMatrix extends ShaderUniform
{
    public enum Type
    {
        TWO_BY_TWO(4),
        THREE_BY_THREE(9),
        FOUR_BY_FOUR(16);

        /**
         * The number of floats in the matrix: 2x2=4, 3x3=9, 4x4=16.
         */
        public final int Length;

        Type(int length)
        {
            Length = length;
        }
    }

    private final Type type;
    private float[] matrix;

    /**
     * The location starts at 0, and ShaderProgram.setUniformLocation fills in the real one.
     */
    public ShaderUniformMatrix(String name , Type type)
    {
        this(0, name, type);
    }

    public ShaderUniformMatrix(int location, String name, Type type)
    {
        super(location, name);
        this.type = type;
        matrix = new float[type.Length];
    }

    @Override
    public void apply(ShaderProgram program)
    {
        // glUniform sets the value on the program currently in use, so the owner's use must come
        // first. The program argument is not read, and transpose is false.
        switch(type)
        {
            case TWO_BY_TWO:
            {
                GLES20.glUniformMatrix2fv(getLocation(), 1, false, matrix, 0);
                break;
            }

            case THREE_BY_THREE:
            {
                GLES20.glUniformMatrix3fv(getLocation(), 1, false, matrix, 0);
                break;
            }

            case FOUR_BY_FOUR:
            {
                GLES20.glUniformMatrix4fv(getLocation(), 1, false, matrix, 0);
                break;
            }

            default:
                break;
        }
    }

    /**
     * Copies at most Length values: a 9-float array into a 4x4 fills the first 9 and keeps the
     * other 7, while a 20-float array copies only 16.
     */
    public void setMatrix(float[] matrix)
    { System.arraycopy(matrix, 0, this.matrix, 0, (matrix.length < type.Length ? matrix.length : type.Length)); }

    @Override
    public ShaderUniformMatrix clone()
    { ShaderUniformMatrix copy = new ShaderUniformMatrix(getLocation(), getName(), type); copy.setMatrix(matrix); return copy; }

    @Override
    public boolean equals(Object other)
    {
        if (other instanceof ShaderUniformMatrix)
        { return (type == ((ShaderUniformMatrix) other).type && Arrays.equals(matrix, ((ShaderUniformMatrix) other).matrix)); }

        return super.equals(other);
    }
}
