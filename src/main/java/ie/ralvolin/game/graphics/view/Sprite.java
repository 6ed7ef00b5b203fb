/*
 * Draws a texture region stretched, fitted or cropped into the view's width and height. The
 * texture comes either directly from the constructor or from a URI named in layout attributes.
 * regionURI is the link between the two paths: setTexture records a region's first source URI
 * there, and loadContent loads from it synchronously. setTextureURI instead loads asynchronously
 * through loadTextureRegion, but only once the view has already loaded. draw applies the fitting
 * mode and sends the result to the graphics context.
 */
package ie.ralvolin.game.graphics.view;

import ie.ralvolin.game.component.IDrawable;
import ie.ralvolin.game.core.utilities.Result;
import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.layout.LayoutAttributes;
import ie.ralvolin.game.graphics.texturing.TextureRegion;

public class Sprite extends View {

    public static final String TEXTURE_KEY = "texture";
    public static final String FITTING_KEY = "fitting";

    public enum RenderMode { SCALE, FIT, FILL };
    public static final String FIT_MODE = "fit";
    public static final String FILL_MODE = "fill";
    public static final String SCALE_MODE = "scale";
    public static final String DEFAULT_FITTING = SCALE_MODE;

    // -------------------------------------------------------------------------
    // ATTRIBUTES
    // -------------------------------------------------------------------------

    private TextureRegion region;
    private String regionURI;

    private RenderMode renderMode;

    // -------------------------------------------------------------------------
    // CONSTRUCTORS
    // -------------------------------------------------------------------------

    public Sprite(ViewController controller, View parent, TextureRegion region, Frame frame) {
        super(controller, parent, frame);
        // Going through setTexture also records the region's source URI, so a later loadContent
        // reloads the same texture; this constructor leaves renderMode null, which draw treats as
        // scaling.
        setTexture(region);
    }

    public Sprite(ViewController controller,
                  View parent,
                  Frame frame,
                  LayoutAttributes attributes) {
        super(controller, parent, frame, attributes);

        // Get texture URI and load file
        regionURI = attributes.getValue(TEXTURE_KEY, "");

        // Get fitting mode
        String fitting = attributes.getValue(FITTING_KEY, DEFAULT_FITTING);
        // Matching ignores case, and any unrecognised value falls back to SCALE.
        if(fitting.equalsIgnoreCase(FIT_MODE)) {
            renderMode = RenderMode.FIT;
        } else if(fitting.equalsIgnoreCase(FILL_MODE)) {
            renderMode = RenderMode.FILL;
        } else {
            renderMode = RenderMode.SCALE;
        }
    }

    // -------------------------------------------------------------------------
    // LIFECYCLE METHODS
    // -------------------------------------------------------------------------

    @Override
    public void loadContent() {
        super.loadContent();
        // Synchronous load, so the texture is present before the first draw after loading.
        if(regionURI != null) {
            setTexture(getViewController().getAssetContext().load(regionURI, TextureRegion.class));
        }
    }

    @Override
    public void draw() {
        super.draw();

        if(region != null && width > 0 && height > 0) {
            float w = width;
            float h = height;

            // Compares the view's aspect ratio with the texture's: FIT shrinks one side so the
            // whole texture shows, and FILL grows one side so the view is covered. For example,
            // with a 200x100 view and a 100x100 texture, FIT draws 100x100 and FILL draws 200x200,
            // both from the origin.
            float ar1 = width / height;
            float ar2 = region.width / region.height;

            // Perform transform based on fitting mode
            if(renderMode == RenderMode.FIT) {
                if(ar2 >= ar1) {
                    h = width / ar2;
                } else {
                    w = height * ar2;
                }
            } else if(renderMode == RenderMode.FILL) {
                if(ar2 >= ar1) {
                    w = height * ar2;
                } else {
                    h = width / ar2;
                }
            }

            getViewController().getGame().getGraphicsContext().sprite(region, getColour(), 0, 0, w, h);
        }
    }

    // -------------------------------------------------------------------------
    // UTILITY METHODS
    // -------------------------------------------------------------------------

    protected void loadTextureRegion(String uri) {
        if(uri != null && uri.length() > 0) {
            // Asynchronous load; the callback installs the texture, and null or empty URIs are
            // ignored.
            getViewController().getAssetContext().load(uri, TextureRegion.class, new Result<TextureRegion>() {
                @Override
                public void call(TextureRegion textureRegion) {
                    setTexture(textureRegion);
                }
            });
        }
    }

    public void setTexture(TextureRegion region) {
        // A region that is null or has no source URI is not stored, and the previous texture
        // stays, but a render is still requested.
        if(region != null && region.getSourceURIs().size() > 0) {
            regionURI = region.getSourceURIs().iterator().next();
            this.region = region;
        }
        requestRender();
    }

    public void setTextureURI(String uri) {
        regionURI = uri;
        // Before the view has loaded, only the URI is stored, and loadContent picks it up later.
        if(getLoadState() == IDrawable.LoadState.LOADED) {
            loadTextureRegion(uri);
        }
    }

    public TextureRegion getTexture() { return region; }
}
