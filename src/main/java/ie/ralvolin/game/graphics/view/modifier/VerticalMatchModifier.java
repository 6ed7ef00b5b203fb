/*
 * Sets the frame's height to fill its parent's inner height, less the frame's own top and bottom
 * padding; children are not used.
 */
package ie.ralvolin.game.graphics.view.modifier;

import ie.ralvolin.game.graphics.view.Frame;

import java.util.List;

public class VerticalMatchModifier extends Modifier {

	public static final int ORDER = 5;
	
	public VerticalMatchModifier() {
		super(ORDER);
	}

	@Override
	public void apply(Frame current, Frame parent, List<? extends Frame> children) {
		
		current.height = parent.getInnerHeight() - current.paddingBottom - current.paddingTop;
		
	}
	
}
