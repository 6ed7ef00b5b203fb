package ie.ralvolin.game.graphics.view;

import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.layout.LayoutAttributes;
import ie.ralvolin.game.graphics.view.modifier.VerticalLayoutModifier;

public class ListView extends ScrollView {

    /* -------------------------------- */
    /* Static Definitions               */
    /* -------------------------------- */

    private static final String ORIENTATION_KEY     = "orientation";
    private static final String DEFAULT_ORIENTATION = "vertical";

    /* -------------------------------- */
    /* Members                          */
    /* -------------------------------- */

    private View                subView  = null;
    private LinearLayout.Orientation orientation = LinearLayout.Orientation.VERTICAL;

    /* -------------------------------- */
    /* Constructor                      */
    /* -------------------------------- */

    /**
     * Constructs a list view
     * 
     * @param viewController
     *            the view controller
     * @param parent
     *            the parent of this view
     * @param frame
     *            the frame of this view relative to its parent
     * @param attributes
     *            the attributes assigned to this view
     */
    public ListView(final ViewController viewController,
            final View parent,
            final Frame frame,
            final LayoutAttributes attributes) {
        super(viewController, parent, frame, attributes);
        // The orientation attribute defaults to "vertical", and an unrecognised value also falls
        // back to VERTICAL.
        orientation = LinearLayout.Orientation.translate(attributes.getValue(ORIENTATION_KEY,
                DEFAULT_ORIENTATION),
                LinearLayout.Orientation.VERTICAL);
    }

    /* -------------------------------- */
    /* View Overrides                   */
    /* -------------------------------- */

    /*
     * (non-Javadoc)
     * @see ie.ralvolin.game.graphics.view.ScrollView#loadContent()
     */
    @Override
    public void loadContent() {
        super.loadContent();

        // create the container view, if non-existent
        if (subView == null) {
            // The container is created only once, so repeated loadContent calls reuse it.
            subView = new View(getViewController(), this);
            if (orientation == LinearLayout.Orientation.VERTICAL) {
                // TOP is passed as a raw mask rather than through Gravity.translate, so no
                // horizontal default is added to it.
                subView.addModifier(new VerticalLayoutModifier(LinearLayout.Gravity.TOP.Mask, false));
            }
        }
    }
}
