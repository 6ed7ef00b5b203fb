package ie.ralvolin.game.graphics.view;

import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.animation.Animation;
import ie.ralvolin.game.graphics.animation.SpinAnimation;
import ie.ralvolin.game.graphics.animation.curves.LinearCurve;
import ie.ralvolin.game.graphics.layout.LayoutAttributes;
import ie.ralvolin.game.graphics.texturing.TextureRegion;

/**
 * A SPINNER is a sprite that will do a continuous rotation.
 */
public class Spinner extends Sprite {

    /** Defines how long it takes for the spinner to do 1 full rotation (in seconds). */
    public static final String DURATION_KEY = "duration";
    /** Defines the direction of spin (true = clockwise, false = anticlockwise). */
    public static final String DIRECTION_KEY = "clockwise";
    /** Angle by which the spinner will rotate (for stepping function). */
    public static final String STEP_KEY = "step";

    public static final float DEFAULT_DURATION = 1.5f;
    public static final float DEFAULT_STEP = 30f;
    public static final boolean DEFAULT_DIRECTION = true;

    // -------------------------------------------------------------------------
    // ATTRIBUTES
    // -------------------------------------------------------------------------

    protected Animation animation;

    // -------------------------------------------------------------------------
    // CONSTRUCTORS
    // -------------------------------------------------------------------------

    /**
     * Constructs the spinner from a texture region object,
     * @param parent parent view object
     * @param region spinner texture
     * @param spinDuration spinner spin time per spin (in seconds)
     * @param step step angle (for stepping spin function)
     * @param clockwise define the direction of spin
     */
    public Spinner(View parent, TextureRegion region, float spinDuration, boolean clockwise, float step) {
        // The spinner starts by filling its parent. setupFrame then shrinks it to fit the texture.
        super(parent.getViewController(), parent, region, Frame.fill(parent));

        // Setup animation
        animation = new SpinAnimation(this,
                localTransform, new LinearCurve(),
                spinDuration,
                (clockwise) ? 0 : 360,
                (!clockwise) ? 0 : 360, step, true);
        // Clockwise runs the angle from 0 to 360, and anticlockwise from 360 to 0. The animation
        // starts as soon as the spinner is constructed.
        animation.start();
        // setupFrame needs the texture, which the base constructor has already set.
        setupFrame();
        loadContent();
    }

    /**
     * Constructs the spinner from a texture region object,
     * @param parent parent view object
     * @param region spinner texture
     */
    public Spinner(View parent, TextureRegion region) {
        this(parent, region, DEFAULT_DURATION, DEFAULT_DIRECTION, DEFAULT_STEP);
    }

    public Spinner(View parent, String textureLocation) {
        this(parent, parent.getViewController().getAssetContext().load(textureLocation, TextureRegion.class));
    }

    /**
     * Constructs the spinner from an Xml element.
     * @param controller view controller
     * @param parent     parent view object
     * @param frame frame rectangle
     * @param attributes layout attribute list
     */
    public Spinner(ViewController controller,
                   View parent,
                   Frame frame,
                   LayoutAttributes attributes) {
        super(controller, parent, frame, attributes);

        // Get spinner parameters from Xml element
        float duration = attributes.getValue(DURATION_KEY, DEFAULT_DURATION);
        boolean direction = attributes.getValue(DIRECTION_KEY, DEFAULT_DIRECTION);
        // The layout default step is 0, which differs from DEFAULT_STEP of 30 that the code
        // constructors use.
        float step = attributes.getValue(STEP_KEY, 0f);

        // Setup animation
        animation = new SpinAnimation(this,
                localTransform, new LinearCurve(),
                duration,
                (direction) ? 0 : 360,
                (!direction) ? 0 : 360, step, true);
        animation.start();
    }

    // -------------------------------------------------------------------------
    // UTILITY METHODS
    // -------------------------------------------------------------------------

    protected void setupFrame() {
        // Without a texture or a parent, the frame is left as it was.
        if(getTexture() != null && getParent() != null) {
            setPadding(0, 0, 0, 0);
            setMargin(0, 0, 0, 0);

            // Place spinner in the center
            centerIn(getParent());

            // Determine size of the spinner, based on the texture
            float parentWidth = getParent().width;
            float parentHeight = getParent().height;

            // Determine inner rectangle dimensions
            float textureWidth = getTexture().width;
            float textureHeight = getTexture().height;
            // This is the texture's diagonal. The spinner is sized so this diagonal equals the
            // shorter side of the parent, which keeps every rotation inside the parent.
            float d1 = (float) Math.sqrt(Math.pow(textureWidth, 2) + Math.pow(textureHeight, 2));

            float d2 = Math.min(parentWidth, parentHeight);

            // Setup spinner frame
            float w = (textureWidth / d1) * parentWidth * (d2 / parentWidth);
            float h = (textureHeight / d1) * parentHeight * (d2 / parentHeight);
            width = w;
            height = h;
        }
    }
}
