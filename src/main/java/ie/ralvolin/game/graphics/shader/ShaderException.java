/*
 * A checked exception for shader failures, tagged with a Type naming the stage that failed:
 * create, compile, attribute, uniform or link.
 */
package ie.ralvolin.game.graphics.shader;

public class ShaderException extends Exception
{
    public enum Type
    { CREATE, COMPILE, ATTRIBUTE, UNIFORM, LINK }
    private Type type;
    
    public ShaderException(Type type, String message)
    {
        super(message);
        this.type = type;
    }
    
    public ShaderException(Type type, String message, Exception inner)
    {
        super(message, inner);
        this.type = type;
    }
}
