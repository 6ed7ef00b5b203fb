package ie.ralvolin.game.graphics.view;

import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.layout.LayoutAttributes;

/**
 * A solid is a view that simply renders a block of colour.
 */
public class Solid extends View {

    public Solid(ViewController controller, View parent, Frame frame, int colour) {
        super(controller, parent, frame);
        // The colour is set after the base constructor, so it overrides any colour the base
        // constructor applies.
        setColour(colour);
    }

    /**
     * Constructs a solid object from an XML element.
     * @param controller view controller
     * @param parent     parent view object
     * @param frame      frame rectangle
     * @param attributes layout attribute list
     */
    public Solid(ViewController controller,
                 View parent,
                 Frame frame,
                 LayoutAttributes attributes) {
        super(controller, parent, frame, attributes);
    }

    @Override
    public void draw() {
        super.draw();

        // A fully transparent solid skips the draw call.
        if(getOpacity() > 0) {
            getViewController().getGame().getGraphicsContext().solid(getColour(), 0, 0, width, height);
        }
    }
}
