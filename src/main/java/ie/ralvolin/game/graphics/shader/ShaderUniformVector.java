/*
 * Holds a float vector of one to four components for a uniform and uploads it with the glUniform
 * call that matches its Type. Shorter input fills only a prefix of the vector, and equality looks
 * at type and values.
 */
package ie.ralvolin.game.graphics.shader;

import android.opengl.GLES20;

import java.util.Arrays;

public class ShaderUniformVector extends ShaderUniform
{
    public enum Type
    {
        ONE(1),
        TWO(2),
        THREE(3),
        FOUR(4);

        public final int Length;

        Type(int length)
        {
            Length = length;
        }
    }

    private final Type type;
    private float[] vector;

    /**
     * Location 0 is a placeholder until ShaderProgram.setUniformLocation looks up the real one.
     */
    public ShaderUniformVector(String name , Type type) { this(0, name, type); }

    public ShaderUniformVector(int location, String name, Type type)
    {
        super(location, name);
        this.type = type;
        vector = new float[type.Length];
    }

    @Override
    public void apply(ShaderProgram program)
    {
        // The value goes to whichever program is currently in use, with a count of one vector and
        // no other check on the program argument.
        switch(type)
        {

            case ONE:
            {
                GLES20.glUniform1fv(getLocation(), 1, vector, 0);
                break;
            }

            case TWO:
            {
                GLES20.glUniform2fv(getLocation(), 1, vector, 0);
                break;
            }

            case THREE:
            {
                GLES20.glUniform3fv(getLocation(), 1, vector, 0);
                break;
            }

            case FOUR:
            {
                GLES20.glUniform4fv(getLocation(), 1, vector, 0);
                break;
            }

            default:
                break;
        }
    }

    /**
     * Copies min(input length, Length) values: a 2-float input into a THREE vector sets the first
     * two and keeps the third, and extra input values are ignored.
     */
    public void setVector(float[] matrix)
    {
        System.arraycopy(matrix, 0, this.vector, 0, (matrix.length < type.Length ? matrix.length : type.Length));
    }

    @Override
    public ShaderUniformVector clone()
    {
        ShaderUniformVector copy = new ShaderUniformVector(getLocation(), getName(), type);
        copy.setVector(vector);
        return copy;
    }

    @Override
    public boolean equals(Object other)
    {
        if(other instanceof ShaderUniformVector)
        {
            // Equality compares type and component values, not name or location.
            return (type == ((ShaderUniformVector)other).type && Arrays.equals(vector, ((ShaderUniformVector)other).vector));
        }

        return super.equals(other);
    }
}
