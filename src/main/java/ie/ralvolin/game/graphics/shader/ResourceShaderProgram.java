package ie.ralvolin.game.graphics.shader;

import ie.ralvolin.game.GameSuite;
import ie.ralvolin.game.graphics.GraphicsContext;
import ie.ralvolin.game.graphics.geometry.Rectangle;
import ie.ralvolin.game.graphics.texturing.Texture;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.commons.io.IOUtils;

/** A shader program whose vertex and fragment shaders are read from raw resources.
 *  It is reloaded whenever the graphics surface is created.
 */
public class ResourceShaderProgram extends ShaderProgram implements GraphicsContext.ContextChangeListener {

    /**
     * The resource IDs are kept so that onSurfaceCreated can compile the same sources again.
     */
    private int fragmentShaderID;
    private int vertexShaderID;

    /**
     * Loading runs first, so a compile or link failure throws before this object is registered as
     * a listener. GLES20 calls need a current GL context on the calling thread.
     */
    public ResourceShaderProgram( GameSuite suite , int vertexShaderID, int fragmentShaderID )
    {
        load(suite , vertexShaderID , fragmentShaderID);
        GraphicsContext context = suite.getGraphicsContext();
        context.getContextChangePublisher().registerListener( this );
    }

    /**
     * Compiles both shaders, then links them. link deletes any previous program and looks up every
     * registered attribute and uniform location again. Read and compile errors are rethrown
     * unchecked.
     */
    public void load( GameSuite suite , int vertexShaderID, int fragmentShaderID )
    {
        this.vertexShaderID = vertexShaderID;
        this.fragmentShaderID = fragmentShaderID;

        Shader vertexShader = new Shader( Shader.Type.VERTEX );
        Shader fragmentShader = new Shader( Shader.Type.FRAGMENT );

        InputStream vertexStream = null;
        InputStream fragmentStream = null;
        try
        {
            vertexStream = suite.getResources().openRawResource( vertexShaderID );
            vertexShader.compile( IOUtils.toString( vertexStream ) );
            fragmentStream = suite.getResources().openRawResource( fragmentShaderID );
            fragmentShader.compile( IOUtils.toString( fragmentStream ) );
            link( Arrays.asList(vertexShader, fragmentShader) );
        }
        catch( IOException ioe )
        {
            throw new RuntimeException( "Unable to Read Shader" , ioe );
        }
        catch( ShaderException se )
        {
            throw new RuntimeException( "Unable to Compile Shader" , se );
        }
        finally
        {
            IOUtils.closeQuietly( vertexStream );
            IOUtils.closeQuietly( fragmentStream );
        }
    }

    /**
     * Only surface creation needs a response. The other context changes are ignored.
     */
    @Override
    public void onClipFrameChange(GraphicsContext context, Rectangle current, Rectangle incoming) { }
    @Override
    public void onTextureChange(GraphicsContext context, Texture current, Texture incoming) { }
    @Override
    public void onShaderChange(GraphicsContext context, ShaderProgram current, ShaderProgram incoming) { }
    @Override
    public void onFrameChange(GraphicsContext context) { }
    /**
     * GL objects do not survive a new surface, so the program is rebuilt from the stored resource
     * IDs. The old id belongs to the lost context and may name another program in the new one, so
     * it is dropped, not deleted.
     */
    @Override
    public void onSurfaceCreated(GraphicsContext context, GameSuite suite) {
        id = 0;
        load( suite , vertexShaderID , fragmentShaderID );
    }
}
