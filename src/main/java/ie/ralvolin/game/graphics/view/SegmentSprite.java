package ie.ralvolin.game.graphics.view;

import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.layout.LayoutAttributes;
import ie.ralvolin.game.graphics.texturing.TextureRegion;

/**
 * A SEGMENT SPRITE is a segment of a sprite, specifically a ring that will draw a specified proportion of
 * the texture.
 */
public class SegmentSprite extends View {

    public static final String TEXTURE_KEY = "texture";
    public static final String START_ANGLE_KEY = "startAngle";
    public static final String SWEEP_ANGLE_KEY = "sweepAngle";

    private TextureRegion region;
    private String regionURI;

    /**
     * Angles are in degrees. With the defaults of 0 and 360, the full ring is drawn.
     */
    private float start, sweep;

    // -------------------------------------------------------------------------
    // CONSTRUCTORS
    // -------------------------------------------------------------------------

    public SegmentSprite(ViewController controller, View parent, TextureRegion region, Frame frame) {
        // loadContent only loads region from regionURI when one is set, so the region passed in
        // here is kept.
        super(controller, parent, frame);
        this.region = region;
        this.sweep = 360f;
    }

    public SegmentSprite(ViewController controller,
                         View parent,
                         Frame frame,
                         LayoutAttributes attributes) {
        super(controller, parent, frame, attributes);

        // Get texture URI and load file
        regionURI = attributes.getValue(TEXTURE_KEY, "");

        // Get segment start and sweep angles
        start = attributes.getValue(START_ANGLE_KEY, 0f);
        sweep = attributes.getValue(SWEEP_ANGLE_KEY, 360f);
    }

    // -------------------------------------------------------------------------
    // LIFECYCLE METHODS
    // -------------------------------------------------------------------------

    @Override
    public void draw() {
        super.draw();

        // Nothing is drawn until a region is available.
        if(region != null) {
            getViewController().getGame().getGraphicsContext().segment(region, getColour(), 0, 0, width, height, start, sweep);
        }
    }

    @Override
    public void loadContent() {
        super.loadContent();
        if(regionURI != null) {
            region = getViewController().getAssetContext().load(regionURI, TextureRegion.class);
        }
    }

    // -------------------------------------------------------------------------
    // UTILITY METHODS
    // -------------------------------------------------------------------------

    /**
     * Will set the segment to be rendered.
     * @param startAngle start angle (relative to -y)
     * @param sweepAngle segment angle
     */
    public void setSegment(float startAngle, float sweepAngle) {
        this.start = startAngle;
        this.sweep = sweepAngle;
        // Requests a render so the new angles appear even if nothing else changes.
        requestRender();
    }
}
