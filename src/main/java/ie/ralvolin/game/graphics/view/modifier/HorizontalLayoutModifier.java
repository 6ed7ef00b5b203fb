/*
 * Lays the children out in one row across the frame, each child's centre placed after the previous
 * child's total width. apply sums the children's total widths to pick a starting x from the
 * horizontal gravity bits. It then walks the list forward or, when reversed, backward, and
 * configure sets each child's x and y and returns the x where the next child begins.
 */
package ie.ralvolin.game.graphics.view.modifier;

import ie.ralvolin.game.graphics.view.Frame;
import ie.ralvolin.game.graphics.view.LinearLayout;

import java.util.List;

public class HorizontalLayoutModifier extends LayoutModifier {
	
	public static final int ORDER = 4;
	
	public HorizontalLayoutModifier(int gravity, boolean reverse) {
		super(gravity, reverse, ORDER);
		this.gravity = gravity;
		this.reverse = reverse;
	}
	
	@Override
	public void apply(Frame current, Frame parent, List<? extends Frame> children) {
		
		float totalWidth = 0;
		for(int i = 0, size = children.size(); i < size; i++) {
			Frame child = children.get(i);
			totalWidth += child.getTotalWidth();
		}
		
		float x = 0;
		// Example: inner width 300 and children totalling 120 give a centred start of 150 - 60 =
		// 90; RIGHT gives 180, and with neither bit the row starts at 0.
		if((gravity & LinearLayout.Gravity.CENTER_HORIZONTAL.Mask) == LinearLayout.Gravity.CENTER_HORIZONTAL.Mask) {
			x = current.getInnerWidth() / 2 - totalWidth / 2;
		} else if((gravity & LinearLayout.Gravity.RIGHT.Mask) != 0) {
			x = current.getInnerWidth() - totalWidth;
		}
		
		if(this.reverse) {
			for(int i = children.size() - 1; i >= 0; i--) {
				x = configure(x, current, children.get(i));
			}
		} else {
			for(int i = 0, size = children.size(); i < size; i++) {
				x = configure(x, current, children.get(i));
			}
		}
		
	}
	
	private float configure(float x, Frame current, Frame child) {
		child.x = x + child.width / 2;
		
		if((gravity & LinearLayout.Gravity.CENTER_VERTICAL.Mask) == LinearLayout.Gravity.CENTER_VERTICAL.Mask) {
			child.y = current.getInnerHeight() / 2;
		} else if((gravity & LinearLayout.Gravity.TOP.Mask) == LinearLayout.Gravity.TOP.Mask) {
			child.y = current.getInnerHeight() - child.height / 2 - child.marginTop;
		} else if((gravity & LinearLayout.Gravity.BOTTOM.Mask) == LinearLayout.Gravity.BOTTOM.Mask) {
			child.y = child.height / 2 + child.marginBottom;
		}
		
		return x + child.getTotalWidth();
	}
	
}
