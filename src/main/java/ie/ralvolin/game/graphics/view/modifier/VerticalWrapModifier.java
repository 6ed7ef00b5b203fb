/*
 * Shrinks the frame's height to fit its already placed children. It finds the lowest child edge
 * and the highest edge including margins, shifts every child so the lowest edge sits at y 0, and
 * sets height to that span plus padding.
 */
package ie.ralvolin.game.graphics.view.modifier;

import ie.ralvolin.game.graphics.view.Frame;

import java.util.List;

public class VerticalWrapModifier extends Modifier {

	public static final int ORDER = 5;
	
	public VerticalWrapModifier() {
		super(ORDER);
	}

	@Override
	public void apply(Frame current, Frame parent, List<? extends Frame> children) {
		
		// With no children the height is just the vertical padding.
		if(children == null || children.size() == 0) {
			current.height = current.paddingBottom + current.paddingTop;
			return;
		}
		
		Frame child = children.get(0);
		float bottom = child.y - child.height / 2;
		float top = child.marginBottom + bottom + child.height + child.marginTop;
		
		for(int i = 1, size = children.size(); i < size; i++) {
			child = children.get(i);
			
			float newBottom = child.y - child.height / 2;
			float newTop = child.marginBottom + newBottom + child.height + child.marginTop;
			
			if(newBottom < bottom) {
				bottom = newBottom;
			}
			
			if(newTop > top) {
				top = newTop;
			}
			
		}
		
		for(int i = 0, size = children.size(); i < size; i++) {
			child = children.get(i);
			child.y -= bottom;
		}
		
		current.height = current.paddingBottom + current.paddingTop + (top - bottom);
		
	}
	
}
