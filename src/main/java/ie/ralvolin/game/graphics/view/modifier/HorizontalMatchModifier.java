/*
 * Sets the frame's width to fill its parent's inner width, less the frame's own left and right
 * padding; children are not used.
 */
package ie.ralvolin.game.graphics.view.modifier;

import ie.ralvolin.game.graphics.view.Frame;

import java.util.List;

public class HorizontalMatchModifier extends Modifier {

	public static final int ORDER = 5;
	
	public HorizontalMatchModifier() {
		super(ORDER);
	}

	@Override
	public void apply(Frame current, Frame parent, List<? extends Frame> children) {
		
		current.width = parent.getInnerWidth() - current.paddingLeft - current.paddingRight;
		
	}
	
}
