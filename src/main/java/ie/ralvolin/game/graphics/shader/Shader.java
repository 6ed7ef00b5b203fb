/*
 * Wraps one GL shader object: compile creates it, uploads the source and checks the compile
 * status, and unload deletes it. isLoaded reports the compiled flag, which ShaderProgram.link
 * checks before it attaches the shader by its id.
 */
package ie.ralvolin.game.graphics.shader;

import android.opengl.GLES20;

import ie.ralvolin.game.asset.Asset;

/** Compiles a single vertex or fragment shader.
 *
 */
public class Shader extends Asset
{
    /** What sort of shader we are dealing with.
     *  Note:  Vertex and Fragment shaders are required to render something.
     */
    public enum Type
    {VERTEX, FRAGMENT};

    private Type type;
    private int id;
    private boolean compiled = false;

    public Shader(Type type)
    {
        this.type = type;
    }

    public void compile(String code) throws ShaderException
    {
        // Recompiling replaces any earlier shader object instead of leaking it.
        if(id != 0)
        {
            GLES20.glDeleteShader(id);
        }

        compiled = false;

        id = GLES20.glCreateShader(type == Type.VERTEX ? GLES20.GL_VERTEX_SHADER : GLES20.GL_FRAGMENT_SHADER);

        if(id == 0)
        {
            throw new ShaderException(ShaderException.Type.CREATE, "Shader Creation Failed");
        }

        GLES20.glShaderSource(id, code);
        GLES20.glCompileShader(id);

        int status[] = new int[1];
        GLES20.glGetShaderiv(id, GLES20.GL_COMPILE_STATUS, status, 0);

        if (status[0] == 0)
        {
            // The info log is read while the exception is built, before the finally block deletes
            // the shader, so the message still holds the compiler output. The id then goes back to
            // 0 and compiled stays false.
            try
            {
                throw new ShaderException(ShaderException.Type.COMPILE, GLES20.glGetShaderInfoLog(id));
            }
            finally
            {
                GLES20.glDeleteShader(id);
                id = 0;
            }
        }

        compiled = true;
    }

    protected int getShaderID()
    { return id; }

    @Override
    public void unload()
    {
        if(id != 0)
        {
            GLES20.glDeleteShader(id);
            id = 0;
        }

        compiled = false;
    }

    @Override
    public boolean isLoaded()
    { return compiled; }
}
