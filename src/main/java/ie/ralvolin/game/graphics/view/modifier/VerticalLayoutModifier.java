/*
 * Stacks the children in a column from the top of the frame down, with y growing upward, so each
 * child's centre sits below the previous child's total height. apply sums total heights to choose
 * the starting y from the vertical gravity bits. It then walks the children forward or, when
 * reversed, backward, and configure sets each child's y and x and returns the y where the next
 * child begins.
 */
package ie.ralvolin.game.graphics.view.modifier;

import ie.ralvolin.game.graphics.view.Frame;
import ie.ralvolin.game.graphics.view.LinearLayout;

import java.util.List;

public class VerticalLayoutModifier extends LayoutModifier {
	
	public static final int ORDER = 4;
	
	public VerticalLayoutModifier(int gravity, boolean reverse) {
		super(gravity, reverse, ORDER);
		this.gravity = gravity;
		this.reverse = reverse;
	}
	
	@Override
	public void apply(Frame current, Frame parent, List<? extends Frame> children) {
		
		float totalHeight = 0;
		for(int i = 0, size = children.size(); i < size; i++) {
			Frame child = children.get(i);
			totalHeight += child.getTotalHeight();
		}
		
		// Example: inner height 400 gives a top start of 400; BOTTOM with children totalling 150
		// starts at 150, so the stack ends at 0.
		float y = current.getInnerHeight();
		if((this.gravity & LinearLayout.Gravity.CENTER_VERTICAL.Mask) == LinearLayout.Gravity.CENTER_VERTICAL.Mask) {
			y = current.height / 2 + totalHeight / 2 - current.paddingTop;
		} else if((this.gravity & LinearLayout.Gravity.BOTTOM.Mask) != 0) {
			y = totalHeight;
		}
		
		if(this.reverse) {
			for(int i = children.size() - 1; i >= 0; i--) {
				y = configure(y, current, children.get(i));
			}
		} else {
			for(int i = 0, size = children.size(); i < size; i++) {
				y = configure(y, current, children.get(i));
			}
		}
		
	}
	
	private float configure(float y, Frame current, Frame child) {
		child.y = y - child.height / 2 - child.marginTop - child.marginBottom;
		
		if((gravity & LinearLayout.Gravity.CENTER_HORIZONTAL.Mask) == LinearLayout.Gravity.CENTER_HORIZONTAL.Mask) {
			child.x = current.getInnerWidth() / 2;
		} else if((gravity & LinearLayout.Gravity.LEFT.Mask) != 0) {
			child.x = child.marginLeft + child.width / 2;
		} else if((gravity & LinearLayout.Gravity.RIGHT.Mask) != 0) {
			child.x = current.getInnerWidth() - child.marginRight - child.width / 2;
		}
		
		return y - child.getTotalHeight();
	}
	
}
