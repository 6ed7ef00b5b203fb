/*
 * Shrinks the frame's width to fit its already placed children. It finds the leftmost child edge
 * and the rightmost edge including margins, shifts every child so the leftmost edge sits at x 0,
 * and sets width to that span plus padding.
 */
package ie.ralvolin.game.graphics.view.modifier;

import ie.ralvolin.game.graphics.view.Frame;

import java.util.List;

public class HorizontalWrapModifier extends Modifier {

	public static final int ORDER = 5;
	
	public HorizontalWrapModifier() {
		super(ORDER);
	}

	@Override
	public void apply(Frame current, Frame parent, List<? extends Frame> children) {
		
		// With no children the width is just the horizontal padding.
		if(children == null || children.size() == 0) {
			current.width = current.paddingLeft + current.paddingRight;
			return;
		}
		
		Frame child = children.get(0);
		float left = child.x - child.width / 2;
		float right = child.marginLeft + left + child.width + child.marginRight;
		
		for(int i = 1, size = children.size(); i < size; i++) {
			child = children.get(i);
			
			float newLeft = child.x - child.width / 2;
			float newRight = child.marginLeft + newLeft + child.width + child.marginRight;
			
			if(newLeft < left) {
				left = newLeft;
			}
			
			if(newRight > right) {
				right = newRight;
			}
			
		}
		
		for(int i = 0, size = children.size(); i < size; i++) {
			child = children.get(i);
			child.x -= left;
		}
		
		current.width = current.paddingLeft + current.paddingRight + (right - left);
		
	}
	
}
