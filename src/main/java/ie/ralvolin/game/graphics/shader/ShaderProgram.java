/*
 * Owns a GL program object: link builds it from compiled shaders, use makes it current, and unload
 * deletes it. Attributes and uniforms registered through setAttributeLocation and
 * setUniformLocation are kept in lists, so each successful link refreshes their locations by name.
 * Subclasses register them after the first link, and later links, such as a reload on a new
 * surface, reuse the same objects.
 */
package ie.ralvolin.game.graphics.shader;

import android.opengl.GLES20;

import ie.ralvolin.game.asset.Asset;
import ie.ralvolin.game.core.task.GLTaskExecutor;
import ie.ralvolin.game.core.task.Task;

import java.util.ArrayList;
import java.util.List;

/** A linked GL shader program together with its attribute and uniform locations.
 *  Requires GL context.
 */
public class ShaderProgram extends Asset
{
    /**
     * The GL program name, which is 0 while nothing is linked. Subclasses may clear it directly.
     */
    protected int id;
    private boolean linked = false;

    private List<ShaderAttribute> attributes = new ArrayList<ShaderAttribute>();
    private ShaderUniformList uniforms = new ShaderUniformList();

    public void link(List<Shader> shaders) throws ShaderException
    {
        // Relinking deletes the previous program object before a new one is created.
        if(id != 0)
        {
            GLES20.glDeleteProgram(id);
        }

        linked = false;

        id = GLES20.glCreateProgram();

        if (id == 0)
        {
            throw new ShaderException( ShaderException.Type.LINK , "Failed to Create Shader Program" );
        }

        for (Shader shader : shaders)
        {
            // Each shader must report isLoaded; otherwise link throws and linked stays false.
            if(!shader.isLoaded())
            {
                throw new ShaderException( ShaderException.Type.LINK , "Shader not Compiled" );
            }

            GLES20.glAttachShader(id, shader.getShaderID());
        }

        GLES20.glLinkProgram(id);

        int status[] = new int[1];
        GLES20.glGetProgramiv(id, GLES20.GL_LINK_STATUS, status, 0);

        // On failure the log is fetched before the program is deleted, and id returns to 0 so
        // unload finds nothing to delete.
        if (status[0] == 0)
        {
            String log = GLES20.glGetProgramInfoLog(id);
            GLES20.glDeleteProgram(id);
            id = 0;
            throw new ShaderException(ShaderException.Type.LINK, log);
        }

        linked = true;

        // Every registered name is queried again against the new program, and a name it lacks gets
        // -1 here instead of an exception.
        resetAttributeLocations();
        resetUniformLocations();
    }

    public void use()
    { GLES20.glUseProgram(id); }

    public void setAttributes(List<ShaderAttribute> attributes)
    { this.attributes = attributes; }

    public List<ShaderAttribute> getAttributes()
    { return attributes; }

    public void setUniforms(ShaderUniformList uniforms)
    { this.uniforms = uniforms; }

    public ShaderUniformList getUniforms()
    { return uniforms; }

    public void setAttributeLocation(ShaderAttribute attribute) throws ShaderException
    {
        int location = getAttributeLocation(attribute.getName());

        if(location == -1)
        {
            throw new ShaderException(ShaderException.Type.ATTRIBUTE , "Attribute location requested for non-existent attribute '" + attribute.getName() + "'");
        }

        attribute.setLocation(location);

        // Removing first keeps one entry per attribute, as judged by ShaderAttribute.equals, so
        // calling this again for the same attribute moves it to the end instead of listing it
        // twice.
        attributes.remove(attribute);
        attributes.add(attribute);
    }

    public void setAttributeLocations(ShaderAttribute... attributes) throws ShaderException
    {
        for(int ii = 0; ii < attributes.length; ++ii)
        {
            setAttributeLocation(attributes[ii]);
        }
    }

    public int getAttributeLocation(String attribute)
    {
        return GLES20.glGetAttribLocation(id, attribute);
    }

    public void resetAttributeLocations()
    {
        for(ShaderAttribute attribute : attributes)
        {
            attribute.setLocation(getAttributeLocation(attribute.getName()));
        }
    }

    public void setUniformLocation(ShaderUniform uniform) throws ShaderException
    {
        int location = getUniformLocation(uniform.getName());

        if(location == -1)
        {
            throw new ShaderException(ShaderException.Type.UNIFORM , "Uniform location requested for non-existent uniform '" + uniform.getName() + "'");
        }

        uniform.setLocation(location);

        // Uniforms are appended with no duplicate check.
        uniforms.add(uniform);
    }

    public void setUniformLocations(ShaderUniform... uniforms) throws ShaderException
    {
        for(int ii = 0; ii < uniforms.length; ++ii)
        {
            setUniformLocation(uniforms[ii]);
        }
    }

    public int getUniformLocation(String uniform)
    {
        return GLES20.glGetUniformLocation(id, uniform);
    }

    public void resetUniformLocations()
    {
        for(ShaderUniform uniform : uniforms)
        {
            uniform.setLocation(getUniformLocation(uniform.getName()));
        }
    }

    @Override
    public void unload()
    {
        if(id != 0)
        {
            GLES20.glDeleteProgram(id);
            id = 0;
        }

        linked = false;
    }

    @Override
    public void finalize() throws Throwable
    {
        super.finalize();

        // Deletion is done by a Task started on GLTaskExecutor, not by the finalizer itself,
        // because the class needs a GL context for its GL calls.
        new Task(GLTaskExecutor.getInstance())
        {
            @Override
            public void run()
            { ShaderProgram.this.unload(); }
        }.start();
    }

    @Override
    public boolean equals(Object other)
    {
        // Two programs are equal when they hold the same GL id, so any two programs with id 0
        // compare equal.
        if(other instanceof ShaderProgram)
        {
            return id == ((ShaderProgram)other).id;
        }

        return super.equals(other);
    }

    @Override
    public boolean isLoaded()
    { return linked; }
}
