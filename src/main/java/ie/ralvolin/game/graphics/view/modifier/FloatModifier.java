/*
 * Places a frame's centre within its parent's inner area from a gravity bit mask, choosing x and y
 * separately. The centre bits are tested first, so they win over side bits set alongside them, and
 * an axis with no matching bit keeps its old coordinate.
 */
package ie.ralvolin.game.graphics.view.modifier;

import ie.ralvolin.game.graphics.view.Frame;
import ie.ralvolin.game.graphics.view.LinearLayout;

import java.util.List;

public class FloatModifier extends Modifier {

	public static int ORDER = 1;
	
	private int gravity = LinearLayout.Gravity.CENTER.Mask;
	
	public FloatModifier() {
		super(ORDER);
	}
	
	public FloatModifier(int gravity) {
		super(ORDER);
		this.gravity = gravity;
	}
	
	@Override
	public void apply(Frame current, Frame parent, List<? extends Frame> children) {
		
		// With parent inner width 200, frame width 50 and zero margins, RIGHT gives x = 200 - 25 =
		// 175 and LEFT gives 25.
		if((this.gravity & LinearLayout.Gravity.CENTER_HORIZONTAL.Mask) == LinearLayout.Gravity.CENTER_HORIZONTAL.Mask) {
			current.x = parent.getInnerWidth() / 2;
		} else if((this.gravity & LinearLayout.Gravity.LEFT.Mask) == LinearLayout.Gravity.LEFT.Mask) {
			current.x = current.width / 2;
		} else if((this.gravity & LinearLayout.Gravity.RIGHT.Mask) == LinearLayout.Gravity.RIGHT.Mask) {
			current.x = parent.getInnerWidth() - current.marginLeft - current.marginRight - current.width / 2;
		}
		
		if((this.gravity & LinearLayout.Gravity.CENTER_VERTICAL.Mask) == LinearLayout.Gravity.CENTER_VERTICAL.Mask) {
			current.y = parent.getInnerHeight() / 2;
		} else if((this.gravity & LinearLayout.Gravity.TOP.Mask) == LinearLayout.Gravity.TOP.Mask) {
			// TOP yields the larger y, since y grows upward here.
			current.y = parent.getInnerHeight() - current.marginBottom - current.marginTop - current.height / 2;
		} else if((this.gravity & LinearLayout.Gravity.BOTTOM.Mask) == LinearLayout.Gravity.BOTTOM.Mask) {
			current.y = current.height / 2;
		}
		
	}
	
}
