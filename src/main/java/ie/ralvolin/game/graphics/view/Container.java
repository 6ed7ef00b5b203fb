/*
 * View whose frame fills either the controller's window, when it has no parent, or the parent
 * view's inner area.
 */
package ie.ralvolin.game.graphics.view;

import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.layout.LayoutAttributes;

public class Container extends View {
    public Container(ViewController viewController, View windowFocus) {
        super(viewController, windowFocus, windowFocus == null ? new Frame(viewController.getWindow()) : Frame.fill(windowFocus));
    }
    
    /**
     * The frame comes from the delegated constructor based on windowFocus; visibility defaults to
     * the parent's, or true with no parent, unless the visible attribute sets it.
     */
    public Container(ViewController viewController, View windowFocus, Frame frame, LayoutAttributes attrs){
    	this(viewController, windowFocus);
    	identifier = attrs.getValue("id");
    	
    	final boolean defaultVisibility = windowFocus == null ? true : windowFocus.isVisible();
    	final boolean visible = attrs.getValue("visible", defaultVisibility);
    	this.setVisible(visible);
    }
}
